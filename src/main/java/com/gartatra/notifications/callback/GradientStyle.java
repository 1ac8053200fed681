package com.gartatra.notifications.callback;

/** The notch card's events, which the service that shows the card (tas or the listener) handles. */
public interface GradientStyle {
    /** An entry was swiped away or dismissed in the card. */
    void onNotificationRemoved(String key);

    /** An entry was opened or expanded, so it counts as seen. */
    void onNotificationSeen(String key);

    /** The card's clear-all was used. */
    void onClearAll();

    /** The card needs touches (and the keyboard) while true. */
    void setTouchable(boolean touchable);

    /** The card expanded or collapsed; briefly and timed pick the time it stays open. */
    void onExpandChanged(boolean expand, boolean briefly, boolean timed);

    /** A vertical swipe on the card asks for the system's notification shade. */
    void onOpenNotifications();
}
