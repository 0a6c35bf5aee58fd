package com.soldevel.passport.xdsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the host app's settings, and waiting for work that ends on the main looper. */
public class TestSupport {

    /** Sets a manifest meta-data setting of the host app, as the game's AndroidManifest.xml would. */
    public static void setSetting(String key, String value) {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(key, value);
    }

    private static int passportPort;

    /** Starts the passport server once (in this process) and points the txwysdk_host setting at it. */
    public static void usePassportServer() throws java.io.IOException {
        if (passportPort == 0) {
            passportPort = server.PassportServer.start(0);
        }
        setSetting("txwysdk_host", "127.0.0.1:" + passportPort);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
