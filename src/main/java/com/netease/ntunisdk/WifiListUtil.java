package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** 周边wifi列表 */
public class WifiListUtil {
	private static final String TAG = "UniSDK WifiList";
	private static JSONArray sArray = new JSONArray();

	/** The WifiManager's scan results ({bssid, ssid, level} each), kept as the last list. */
	public static JSONArray acquireSingleWifiList(Context ctx) {
		JSONArray array = new JSONArray();
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = wm.getScanResults(); // null until the device has a scan list
			for (ScanResult result : null == results ? Collections.<ScanResult>emptyList() : results) {
				JSONObject jWifi = new JSONObject();
				jWifi.put("bssid", result.BSSID);
				jWifi.put("ssid", result.SSID);
				jWifi.put("level", result.level);
				array.put(jWifi);
			}
		} catch (SecurityException | JSONException e) {
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		sArray = array;
		return array;
	}

	/** The last list acquired. */
	public static JSONArray getArray() {
		return sArray;
	}
}
