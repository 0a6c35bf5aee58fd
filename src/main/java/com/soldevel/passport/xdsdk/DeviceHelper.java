/*
 * Returns a device id: the system ANDROID_ID when there is one, otherwise a random UUID made once
 * and kept in SP, so later calls get the same value.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

public class DeviceHelper {
    /**
     * SP key for the fallback UUID.
     */
    private static final String DEVICE_ID = "device_id";

    /** ANDROID_ID，取不到时用保存在 SP 中的 UUID */
    public static String getDeviceID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SP.getString(ctx, DEVICE_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SP.putString(ctx, DEVICE_ID, id);
            }
        }
        return id;
    }
}
