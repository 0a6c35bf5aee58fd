// Stand-in of the channel framework's base class (the host side, not served), written from the
// calls of SdkGoogleLocation11: a channel's duties, its features, and extendFuncCall, which hands
// an answer back to the game (logged, and passed to the listener the game sets).
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";

    public interface OnExtendFuncListener {
        void onExtendFuncCall(String json);
    }

    protected Context myCtx;
    private final Map<String, Boolean> mFeatures = new HashMap<>();
    private OnExtendFuncListener mExtendFuncListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setFeature(String name, boolean on) {
        mFeatures.put(name, on);
    }

    public boolean hasFeature(String name) {
        return Boolean.TRUE.equals(mFeatures.get(name));
    }

    /** The game's listener for the answers of extendFunc. */
    public void setExtendFuncListener(OnExtendFuncListener listener) {
        mExtendFuncListener = listener;
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall: " + json);
        if (null != mExtendFuncListener) {
            mExtendFuncListener.onExtendFuncCall(json);
        }
    }

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract String getChannel();

    public abstract void setFloatBtnVisible(boolean bShow);

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void logout();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public void extendFunc(String json) {
    }

    public void exit() {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
