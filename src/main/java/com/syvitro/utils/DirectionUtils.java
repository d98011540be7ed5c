package com.syvitro.utils;

import android.app.Activity;
import android.content.Intent;

public class DirectionUtils {

    // Opens the intent with the given transition; the current screen closes when isFinish is set
    public static void changeActivity(Activity activity, int enterAnim, int exitAnim, boolean isFinish, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (isFinish) {
            activity.finish();
        }
    }
}
