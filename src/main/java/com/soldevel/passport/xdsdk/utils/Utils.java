/*
 * Checks whether a package is installed by asking PackageManager for its info with no flags. A
 * NameNotFoundException is taken to mean the package is absent.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * 应用是否已安装
     */
    public static boolean isInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
