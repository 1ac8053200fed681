package com.gartatra.notifications.compat;

import android.app.ActivityOptions;
import android.view.WindowManager;

/** API-34 calls on window parameters and activity options, used only on Android 14 and newer. */
public class ActivityStartHelper {
    /** Overlay windows move without the system's move animation when their layout changes. */
    public static void applyTo(WindowManager.LayoutParams params) {
        params.setCanPlayMoveAnimation(false);
    }

    /**
     * The options the notch card sends a notification's intent with: the PendingIntent may start its
     * activity although the app is in the background.
     */
    public static void prepareOptions(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
