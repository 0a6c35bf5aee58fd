/*
 * Scales pixel sizes from a 1920x1080 landscape design to the device's system display. Width is
 * measured against the longer screen side and height against the shorter, so portrait and
 * landscape give the same numbers.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 以设计稿尺寸换算屏幕像素
 */
public class TxwyLayout {

    /**
     * 1920x1080 横屏设计稿
     */
    public static class L1080P {
        private static final float BASE_W = 1920f;
        private static final float BASE_H = 1080f;

        public static int w(int px) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // Example: on a 2400x1080 screen, w(100) = round(100 * 2400 / 1920) = 125.
            return Math.round(px * Math.max(dm.widthPixels, dm.heightPixels) / BASE_W);
        }

        public static int h(int px) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            return Math.round(px * Math.min(dm.widthPixels, dm.heightPixels) / BASE_H);
        }

        public static float getFontSize(int px) {
            // Font sizes use the height scale; on a screen whose short side is 1080, h(40) stays
            // 40.
            return h(px);
        }
    }
}
