/*
 * Runs one of two jobs, fixed by the constructor that built it: the media-key form sends next or
 * previous, and the notification form sets the interruption filter. run checks notificationManager
 * first, so the filter form never touches its null audioManager.
 */
package tasks;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Gesture actions 15 and 16 send the media keys next and previous; action 18 (the NotificationManager
 * form) sets the interruption filter that tas chose for do-not-disturb.
 */
public final class AudioTask implements Runnable {
    public final int code;
    public final AudioManager audioManager;
    public final NotificationManager notificationManager;
    public final int filter;

    public AudioTask(int code, AudioManager audioManager) {
        this.code = code;
        this.audioManager = audioManager;
        this.notificationManager = null;
        this.filter = 0;
    }

    public AudioTask(NotificationManager notificationManager, int filter) {
        this.code = 18;
        this.audioManager = null;
        this.notificationManager = notificationManager;
        this.filter = filter;
    }

    @Override
    public void run() {
        if (notificationManager != null) {
            notificationManager.setInterruptionFilter(filter);
            return;
        }
        // Any code other than 15 sends previous.
        int key = code == 15 ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        // A down then an up event are sent so the player sees one complete key press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
