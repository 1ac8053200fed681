package com.gartatra.notifications.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/**
 * One notification as the store, the two services and the notch card keep it. type is 0 for a
 * normal post, 1 for media, 2 for the charger ticker, 3 and 4 for the ringer tickers. seen is
 * set once the entry was dismissed or seen in the card.
 */
public class NotificationData {
    public String key;
    public String tag;
    public int smallIconRes;
    public String title;
    public String text;
    public String packageName;
    public PendingIntent contentIntent;
    public int type;
    public Icon largeIcon;
    public long postTime;
    public Notification.Action[] actions;
    public int color;
    public boolean isHeadsUp;
    public boolean seen;
    public Bitmap image;

    public NotificationData() {
    }

    public NotificationData(String key, String tag, int smallIconRes, String title, String text, String packageName,
            PendingIntent contentIntent, int type, Icon largeIcon, long postTime, Notification.Action[] actions,
            int color, boolean isHeadsUp) {
        this.key = key;
        this.tag = tag;
        this.smallIconRes = smallIconRes;
        this.title = title;
        this.text = text;
        this.packageName = packageName;
        this.contentIntent = contentIntent;
        this.type = type;
        this.largeIcon = largeIcon;
        this.postTime = postTime;
        this.actions = actions;
        this.color = color;
        this.isHeadsUp = isHeadsUp;
    }
}
