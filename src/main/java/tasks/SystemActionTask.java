package tasks;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Telephony;
import android.view.KeyEvent;

import com.gartatra.notifications.lock.tas;

/**
 * tas's work on system settings, by mode: 0 gesture action 5 (ringer on or silent), 1 action 2 (the
 * media key play/pause), 2 action 17 (ringer on or vibrate), 3 at connect (the default SMS app,
 * which action 7 opens).
 */
public final class SystemActionTask implements Runnable {
    public final int mode;
    public final tas service;

    public SystemActionTask(int mode, tas service) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void run() {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        switch (mode) {
            case 0:
            case 2:
                // Silent needs notification policy access, which SaTouchSelect asks for with action 5.
                int other = mode == 0 ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE;
                audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                        ? other : AudioManager.RINGER_MODE_NORMAL);
                break;
            case 1:
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                break;
            case 3:
                service.smsPackage = Telephony.Sms.getDefaultSmsPackage(service);
                break;
        }
    }
}
