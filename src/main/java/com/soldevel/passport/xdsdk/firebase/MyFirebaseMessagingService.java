/*
 * Receives push messages, decides whether to show each one, and posts a system notification whose
 * tap opens either the app's launcher activity or NotificationActivity with a URL.
 * onMessageReceived takes an optional "xdg_notify_url" from the data payload and keeps it only if
 * "xdg_uid" is absent or equals the current UID. It then checks the display switch and passes
 * title, body and URL to notify1. handleIntent1 rebuilds a RemoteMessage from intent extras and
 * sends it down the same path. The static nId counter is shared by every instance and gives each
 * notification and its PendingIntent their own number.
 */
package com.soldevel.passport.xdsdk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "SDK MyFirebaseMsgService";
    /**
     * Serves as both the notification id and the PendingIntent request code, and is bumped after
     * each post so a new notification does not replace the last one; it restarts at 0 with each
     * process.
     */
    private static int nId = 0;

    boolean isForeground = false;
    /**
     * The same id goes to the NotificationChannel created in notify1 and to
     * NotificationCompat.Builder, so on API 26+ the notification is posted to that channel.
     */
    String channelId = "txwy_channel";
    String channelName="TXWY";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, " 推送服务：MyFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null ) {
            LogUtil.d(TAG, "接收到推送消息--remoteMessage is null !");
            return;
        }
        LogUtil.d(TAG, "接收到推送消息--onMessageReceived");

        // Stays empty unless the data carries a non-empty URL and the uid filter passes; an empty
        // value makes notify1 open the launcher activity instead.
        String openUrl = "";
        if(remoteMessage.getData()!=null){
            LogUtil.d(TAG, "remoteMessage.getData():"+remoteMessage.getData().toString());
            String tmpUrl = remoteMessage.getData().get("xdg_notify_url");
            if(!TextUtils.isEmpty(tmpUrl)){
                // Example: xdg_uid "1234" and SP.getInt returning 1234 give currUid "1234", so the
                // URL is kept; with nothing stored, currUid is "-1", so a targeted URL is dropped
                // but the notification is still shown. An empty xdg_uid is not null, so it is
                // compared and never matches.
                String filterUid = remoteMessage.getData().get("xdg_uid"); //xdg_uid 为空时，全部显示
                String currUid = SP.getInt(MyFirebaseMessagingService.this, Constants.UID, -1)+"";
                if (filterUid == null){
                    openUrl = tmpUrl;
                }else{
                    if(filterUid != null && TextUtils.equals(filterUid, currUid)){
                        openUrl = tmpUrl;
                    }
                }
            }
        }
        LogUtil.d(TAG, "openUrl: "+openUrl);

        isForeground = true;
        // The switch defaults to true, so messages are shown unless it was stored as false;
        // returning here posts nothing even though the URL was already resolved.
        boolean isShow = SP.getBoolean(this, Constants.FIREBASE_MESSAGE_SWITCH, true);
        LogUtil.d(TAG, "是否显示推送："+isShow);
        if(!isShow) {
            return;
        }
        String body="";
        String title="";
        // Data-only messages, including those rebuilt by handleIntent1, have no notification part,
        // so title and body stay as empty strings.
        if (remoteMessage!=null && remoteMessage.getNotification()!=null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        notify1(title,body, openUrl);

    }

    /**
     * Copies every non-null extra, as a string, into the data map of a new RemoteMessage and runs
     * it through onMessageReceived, so the display switch is checked again there. The rebuilt
     * message has no notification part, so any notification it posts has an empty title and body.
     * Exceptions from copying or posting are caught and dropped.
     */
    public void handleIntent1(Intent intent) {
        // 程序在后台
        LogUtil.d(TAG, "程序在后台");

        boolean isShow = SP.getBoolean(this, Constants.FIREBASE_MESSAGE_SWITCH, true);
        LogUtil.d(TAG, "我在后台，是否显示推送："+isShow);
        if(!isShow) {
            return;
        }

        try {
            if (intent.getExtras() != null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    if (value != null) builder.addData(key, value.toString());
                }
                RemoteMessage remoteMessage = builder.build();
                onMessageReceived(remoteMessage);
            }
        } catch (Exception e) {
        }
        LogUtil.d(TAG, "接收到推送消息 handleIntent");
    }



    /**
     * Builds the tap intent, creates the channel on API 26+, picks an icon, posts under the
     * current nId and then increments it.
     */
    public void notify1(String title,String body, String openUrl) {
        LogUtil.d(TAG, "---notify---title: "+title);
        LogUtil.d(TAG, "---notify---body: "+body);

        PackageManager pm = getPackageManager();

        Intent intent = null;
        // An empty URL opens the launcher intent with MAIN/LAUNCHER. Otherwise
        // NotificationActivity gets the URL as the "url" extra. NEW_TASK is needed to start an
        // activity from a service, and CLEAR_TASK replaces whatever task it lands in.
        if(TextUtils.isEmpty(openUrl)){
            LogUtil.d(TAG, "---notify---openUrl is empty");
            intent = pm.getLaunchIntentForPackage(getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }else{
            LogUtil.d(TAG, "---notify---openUrl not empty");
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("url", openUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);// 关键的一步，设置启动模式
        }

        if (intent == null){
            return;
        }

        //获取 NotificationManager 实例, android sdk版本8.0以上需要让发送的通知消息带上通道
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; the per-notification request code
        // keeps each one separate from earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nId,intent, PendingIntent.FLAG_ONE_SHOT);

        // Runs on every notification, and each time it passes the same channel id and settings.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            LogUtil.d(TAG, "---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
            channel.setBypassDnd(true);
            notificationManager.createNotificationChannel(channel);
        }
        // The same resource id is used for the small icon; it comes from manifest meta-data or
        // from the tapped activity's icon.
        int iconRes = getIconResource(pm, intent);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
        notificationBuilder.setSmallIcon(iconRes);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // Visibility, priority and category are set on API 21+; on API 26+ the channel's
        // importance is what the system uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.d(TAG, "---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET).setPriority(Notification.PRIORITY_DEFAULT).setCategory(Notification.CATEGORY_MESSAGE);
        }
        notificationManager.notify(nId, notificationBuilder.build());
        nId += 1;

        LogUtil.d(TAG, "---notify--- end");
    }

    /**
     * Reads the "default_notification_icon" meta-data int and uses -1 when it is missing or the
     * package lookup fails. On -1 it falls back to the icon of the activity the tap intent
     * resolves to, using MATCH_DEFAULT_ONLY, so callers get either the configured icon or the
     * activity icon.
     */
    private int getIconResource(PackageManager pm, Intent intent){
        int iconRes = -1;
        try {
            LogUtil.d(TAG, "start get iconResource");
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                iconRes = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
            LogUtil.d(TAG, "iconResource: "+iconRes);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "get iconResource has exception!");
            e.printStackTrace();
        }

        //无法从AndroidManifest.xml中获取，使用APP Icon这样安全点
        if (iconRes == -1) {
            LogUtil.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            iconRes = resolveInfo.getIconResource();
            LogUtil.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }

        return iconRes;
    }

}
