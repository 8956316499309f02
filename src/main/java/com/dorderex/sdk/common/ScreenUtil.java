/*
 * Reads the display size in pixels from the context's resources and scales it into a dialog size
 * that keeps the same values across orientation changes.
 */
package com.dorderex.sdk.common;

import android.content.Context;

public class ScreenUtil {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return {shorter side * wRatio, longer side * hRatio} in pixels, the same in either orientation
     */
    public static int[] getSpecifiesDialogSize(Context context, float wRatio, float hRatio) {
        int width = getDeviceWidth(context);
        int height = getDeviceHeight(context);
        // For example, 1080x1920 with ratios 0.9 and 0.5 gives {972, 960}, and the cast drops any
        // fraction.
        return new int[]{(int) (Math.min(width, height) * wRatio), (int) (Math.max(width, height) * hRatio)};
    }
}
