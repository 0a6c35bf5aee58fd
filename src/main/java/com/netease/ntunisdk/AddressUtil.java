/*
 * Turns a latitude and longitude into a readable address by asking the platform Geocoder for one
 * match and returning that match's first address line.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.IOException;
import java.util.List;

/** 坐标转地址 */
public class AddressUtil {
	private static final String TAG = "UniSDK Address";

	/** Geocoder's first address line for the point, "" when it has none. */
	public static String getAddress(Context ctx, double lat, double lng) {
		try {
			List<Address> addresses = new Geocoder(ctx).getFromLocation(lat, lng, 1);
			if (null != addresses && !addresses.isEmpty() && null != addresses.get(0).getAddressLine(0)) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// A geocoder or network failure is logged and falls through to the empty result; the
			// "" + prefix turns a null message into the text null.
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		return "";
	}
}
