package com.gartatra.notifications.compat;

import android.view.WindowManager;

/** API-34 calls on window parameters and activity options, used only on Android 14 and newer. */
public class ActivityStartHelper {
    /** Overlay windows move without the system's move animation when their layout changes. */
    public static void applyTo(WindowManager.LayoutParams params) {
        params.setCanPlayMoveAnimation(false);
    }
}
