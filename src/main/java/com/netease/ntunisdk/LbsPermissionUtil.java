package com.netease.ntunisdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

/** 定位权限的申请与被拒提示 */
public class LbsPermissionUtil {
	private static final String TAG = "UniSDK LbsPermission";

	public interface OnDenyCallback {
		void onDeny();
	}

	/**
	 * Asks for the permissions on the handler's thread; the answer comes to the activity's
	 * onRequestPermissionsResult with reqCode. Where it can't ask (before API 23, or the activity
	 * is finishing), onDeny is called instead.
	 */
	public static void toReqPermission(final Activity activity, Handler handler, final int reqCode,
			final String[] permissions, final OnDenyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				UniSdkUtils.i(TAG, "toReqPermission: " + Arrays.toString(permissions));
				if (Build.VERSION.SDK_INT < 23 || activity.isFinishing()) {
					callback.onDeny();
				} else {
					ActivityCompat.requestPermissions(activity, permissions, reqCode);
				}
			}
		});
	}

	/** Tells the user that the location permission was refused. */
	public static void showFailureHint(final Activity activity, Handler handler, String channel,
			String[] permissions) {
		UniSdkUtils.w(TAG, channel + " permission refused: " + Arrays.toString(permissions));
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "Location permission was refused. Allow it in Settings to use location.",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
