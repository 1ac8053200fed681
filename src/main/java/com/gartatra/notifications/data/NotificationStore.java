package com.gartatra.notifications.data;

import android.content.Context;

import com.gartatra.notifications.model.NotificationData;

import java.util.LinkedHashMap;

/**
 * The process-wide store that the two services and the settings screens share (both services run
 * in the app's one process). notifications holds the current entries by key, in posting order;
 * currentKey is the key of the playing media post, "" when none plays; progressText is the
 * progress of the running progress post, "" when none runs. The store object is the lock around
 * the two. The signalling methods write a key of the "settingsPref" file with
 * System.nanoTime(); the services listen to that file.
 */
public class NotificationStore {
    private static final NotificationStore INSTANCE = new NotificationStore();
    public final LinkedHashMap<String, NotificationData> notifications = new LinkedHashMap<>();
    public String currentKey = "";
    public String progressText = "";

    public static NotificationStore getInstance() {
        return INSTANCE;
    }

    /** Tells the running services to reload the settings. */
    public static void notifySettingsChanged(Context context) {
        signal(context, "settingschanged");
    }

    /** Tells the listener that the accessibility service started or stopped drawing the notch. */
    public static void setServiceActive(Context context, boolean active) {
        signal(context, "notifyAsEnabled");
    }

    public static void signal(Context context, String key) {
        context.getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                .putLong(key, System.nanoTime()).apply();
    }

    /** Drops an entry that was dismissed in the card or in the shade, and tells the services. */
    public void removeNotification(Context context, String key) {
        notifications.remove(key);
        signal(context, "notichanged");
    }

    /** Flags every entry as seen, once the notch showed them on the lock screen or on AOD. */
    public void markAllShown() {
        for (NotificationData data : notifications.values()) {
            data.seen = true;
        }
    }
}
