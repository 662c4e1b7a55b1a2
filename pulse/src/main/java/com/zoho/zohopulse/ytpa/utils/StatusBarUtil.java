/*
 * Hides an activity's status bar by setting the fullscreen system UI flag on its decor view, and
 * logs any exception instead of throwing it.
 */
package com.zoho.zohopulse.ytpa.utils;

import android.app.Activity;
import android.view.View;

import com.zoho.zohopulse.commonUtils.PrintStackTrack;

public class StatusBarUtil {

    public static void hide(Activity activity) {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }
}
