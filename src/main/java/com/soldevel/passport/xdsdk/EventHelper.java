/*
 * Keeps an in-memory list of event names that have already been reported, so each one-time event
 * is sent only once across app launches. The list is loaded once, as a JSON string array, from SP
 * under the EVENT_TRACKED key when the singleton is first built by getInstance. trackedEvent both
 * checks and records: a name not yet in the list is appended and the whole list is written back to
 * SP. clearTrackedList drops the in-memory list and writes an empty string to SP, and the next
 * trackedEvent call starts a fresh list.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * 注明：此类用于事件工具类，记录已经统计过的事件，避免重复统计
 */
public class EventHelper {
    private static final String TAG = "SDK EventHelper";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EventHelper instance;
    /**
     * Raw list of event name strings; it is null after clearTrackedList removed entries, and
     * trackedEvent recreates it on demand.
     */
    private List trackedEnventList; //已经统计过的事件
    /**
     * SP key under which the list is stored as JSON array text, for example
     * ["fb_mobile_rate","level_5"].
     */
    private String EVENT_TRACKED = "envent_tracked"; //SP 键值
    private Context appCtx;

    private EventHelper(Context ctx) {
        LogUtil.v(TAG, "**--EventHelper()--**");
        // The application context is kept so clearTrackedList can write to SP without a caller
        // context, and the singleton holds no Activity.
        appCtx = ctx.getApplicationContext();
        String p = "EventHelper()>> ";
        //init 已经统计过的事件
        String trackedEventStr = SP.getString(ctx, EVENT_TRACKED, "");
        LogUtil.d(TAG, p + "SP getTrackedEnvent: " + trackedEventStr);
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty string, and malformed text throws and is caught
            // below; both cases leave the list null for the check that follows.
            trackedEnventList = gson.fromJson(trackedEventStr, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "保存已统计事件的json串转换成List时发生异常！");
        }

        // Null and empty both become a new empty list, so the rest of the class sees a usable list
        // until clearTrackedList runs.
        if (null == trackedEnventList || trackedEnventList.size() <= 0) {
            trackedEnventList = new ArrayList();
            LogUtil.d(TAG, p + "SP trackedEnventList is null , 实例化trackedEnventList ");
        } else {
            LogUtil.d(TAG, p + "SP getTrackedEnventList size " + trackedEnventList.size());
        }
    }

    public static EventHelper getInstance(Context ctx) {
        LogUtil.v(TAG, "EventHelper getInstance");
        // Only the context of the first caller is used to build the instance; contexts passed on
        // later calls are ignored.
        if (null == instance) {
            synchronized (EventHelper.class) {
                if (null == instance) {
                    instance = new EventHelper(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * 检测是否已经统计过此事件
     * 注明：在内存中做此类缓存检测事件是否统计事件，减少访问硬盘次数。
     *
     * @param ctx       Context
     * @param eventName 事件名称
     * @return true 已统计，false 未统计
     */
    public boolean trackedEvent(Context ctx, String eventName) {
        LogUtil.v(TAG, "**--hasTrack()--**");
        boolean isTracked = false;
        // indexOf compares with equals, so names must match exactly; a hit returns true without
        // touching SP.
        if (null != trackedEnventList && trackedEnventList.indexOf(eventName) != -1) {
            isTracked = true;
            LogUtil.d(TAG, "已统计，取消执行跟踪事件：" + eventName);
        } else {
            //列表被清除后重新实例化
            if (null == trackedEnventList) {
                trackedEnventList = new ArrayList();
            }
            //添加事件到【已统计列表】
            LogUtil.d(TAG, "trackedEnventList add eventName: " + eventName);
            // The name is recorded during this check itself, so a false return already marks it as
            // tracked for every later call.
            trackedEnventList.add(eventName);
            //保存最新数据到SP
            saveTrackedEnventToSP(ctx);
        }
        return isTracked;
    }

    /**
     * 保存已经统计过的事件到 SP
     *
     * @param ctx Context
     */
    private void saveTrackedEnventToSP(Context ctx) {
        LogUtil.v(TAG, "**--saveTrackedEnventToSP()--**");
        String p = "saveTrackedEnventToSP()>> ";
        // An empty or null list is not written, so the previous SP value stays in place.
        if (null == trackedEnventList || trackedEnventList.size() == 0) {
            LogUtil.d(TAG, p + "trackedEnventList is null, return");
            return;
        }
        // If serialization fails obj stays null and the empty string is saved, which the
        // constructor later reads back as an empty list.
        String trackedEventStr = "";
        Object obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.toJson(trackedEnventList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "保存已统计事件的List对象转换成json串时发生异常");
        }
        try {
            if (null != obj) {
                trackedEventStr = obj.toString();
                LogUtil.d(TAG, p + "trakedEventStr: " + trackedEventStr);
            } else {
                LogUtil.d(TAG, p + "trakedEventList to Object faild! ");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, p + "trakedEventList to String faild! ");
        }
        LogUtil.i(TAG, p + "sp save trackedEventStr: " + trackedEventStr );
        SP.putString(ctx, EVENT_TRACKED, trackedEventStr);
    }

    /**
     * 清除所有的渠道统计列表，将放入到内存中的渠道统计列表 trackedEnventList 置空，并清除 SP 中保存的列表
     */
    public void clearTrackedList() {
        LogUtil.v(TAG, "**--clearTrackedList()--**");
        // The list is set to null only when it had entries; an empty list is kept, and SP is
        // cleared in both cases.
        if (null != trackedEnventList && trackedEnventList.size() > 0) {
            LogUtil.d(TAG, "clearTrackedList()");
            trackedEnventList.clear();
            trackedEnventList = null;
        }
        SP.putString(appCtx, EVENT_TRACKED, "");
    }
}
