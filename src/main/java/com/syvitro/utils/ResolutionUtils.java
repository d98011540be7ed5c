/*
 * Full physical display size from getRealMetrics, which unlike getMetrics includes the areas under
 * the system bars.
 */
package com.syvitro.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ResolutionUtils {

    // {width, height} of the display in pixels
    public static int[] getDeviceResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
