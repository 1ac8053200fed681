package com.gartatra.notifications.data;

import android.content.Context;

/**
 * The process-wide store that the two services and the settings screens share. Its signalling
 * methods write a key of the "settingsPref" file with System.nanoTime(); the services listen to
 * that file (GAPS.md decision 4).
 */
public class NotificationStore {
    private static final NotificationStore INSTANCE = new NotificationStore();

    public static NotificationStore getInstance() {
        return INSTANCE;
    }

    /** Tells the running services to reload the settings. */
    public static void notifySettingsChanged(Context context) {
        signal(context, "settingschanged");
    }

    public static void signal(Context context, String key) {
        context.getApplicationContext().getSharedPreferences("settingsPref", 0).edit()
                .putLong(key, System.nanoTime()).apply();
    }
}
