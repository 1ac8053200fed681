package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.notifications.listener;

/**
 * The broadcast receiver that the services and two screens register at run time; mode names the
 * owner: 1 tas, 2 the listener, 3 SaDynamic (its test notification's actions), 4 SaStyle.
 */
public class ActionReceiver extends BroadcastReceiver {
    public final int mode;
    public final Object owner;

    public ActionReceiver(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 1:
                onTas((tas) owner, intent);
                break;
            case 2:
                onListener((listener) owner, intent);
                break;
            case 3:
                // SaDynamic's test notification: its action buttons do not cancel it, so a tap
                // on one (or on the content) takes it away here.
                ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(713095);
                break;
            case 4:
                // SaStyle's preview (713095) and full (713095999) test notifications, the same way.
                android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(713095);
                manager.cancel(713095999);
                break;
        }
    }

    // Owned by tas's developer.
    private static void onTas(tas service, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            service.handleUnlock();
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            service.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            service.isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            service.batteryFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL;
            service.batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
            if (service.ringView != null) {
                service.ringView.setIsFull(service.batteryFull);
                service.ringView.setLevel(service.batteryLevel);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            service.isCharging = Intent.ACTION_POWER_CONNECTED.equals(action);
            if (service.ringView != null) {
                service.ringView.setisCharging(service.isCharging);
                service.ringView.setLevel(service.batteryLevel);
            }
            if (service.tickerEnabled && service.chargerEnabled) {
                tasTicker(service, 2, service.getString(service.isCharging ? com.gartatra.notifications.R.string.charging
                        : com.gartatra.notifications.R.string.not_charging),
                        service.getString(com.gartatra.notifications.R.string.charging_level) + " "
                                + service.batteryLevel + "%");
            }
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // The broadcast is sticky, so each registration repeats the current mode: only a change
            // shows the ticker.
            int ringerMode = ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            boolean changed = ringerMode != service.ringerMode;
            service.ringerMode = ringerMode;
            if (changed && service.tickerEnabled && service.ringerEnabled) {
                boolean soundOn = ringerMode == AudioManager.RINGER_MODE_NORMAL;
                tasTicker(service, soundOn ? 3 : 4, service.getString(com.gartatra.notifications.R.string.sound_changed),
                        service.getString(soundOn ? com.gartatra.notifications.R.string.sound_on
                                : ringerMode == AudioManager.RINGER_MODE_VIBRATE
                                ? com.gartatra.notifications.R.string.sound_vibrate
                                : com.gartatra.notifications.R.string.sound_off));
            }
        }
    }

    // tas's charger and ringer tickers: shown only while the notch is free, hidden after "timing" s.
    private static void tasTicker(tas service, int type, String title, String text) {
        if (service.notchView != null && service.activeNotifications.isEmpty()) {
            service.notchView.showNotification(0, type, title, text);
            service.showNotch(true);
            service.hideHandler.removeMessages(0);
            service.hideHandler.sendEmptyMessageDelayed(0, service.timingSeconds * 1000L);
        }
    }

    // Owned by the listener's developer.
    private static void onListener(listener service, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            service.handleUserPresent();
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            service.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (service.indicatorRing != null) {
                service.indicatorRing.setIsFull(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
                        == BatteryManager.BATTERY_STATUS_FULL);
                service.indicatorRing.setLevel(service.batteryLevel);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            boolean charging = Intent.ACTION_POWER_CONNECTED.equals(action);
            if (service.indicatorRing != null) {
                service.indicatorRing.setisCharging(charging);
                service.indicatorRing.setLevel(service.batteryLevel);
            }
            if (service.tickerEnabled && service.chargerEnabled) {
                showTicker(service, 2, service.getString(charging ? com.gartatra.notifications.R.string.charging
                        : com.gartatra.notifications.R.string.not_charging),
                        service.getString(com.gartatra.notifications.R.string.charging_level) + " "
                                + service.batteryLevel + "%");
            }
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // The broadcast is sticky, so each registration repeats the current mode: only a change
            // shows the ticker.
            int ringerMode = ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            boolean changed = ringerMode != service.ringerMode;
            service.ringerMode = ringerMode;
            if (changed && service.tickerEnabled && service.ringerEnabled) {
                // Type 3 plays the sound clip forwards (sound on), type 4 backwards (vibrate or silent).
                boolean soundOn = service.ringerMode == AudioManager.RINGER_MODE_NORMAL;
                showTicker(service, soundOn ? 3 : 4, service.getString(com.gartatra.notifications.R.string.sound_changed),
                        service.getString(soundOn ? com.gartatra.notifications.R.string.sound_on
                                : service.ringerMode == AudioManager.RINGER_MODE_VIBRATE
                                ? com.gartatra.notifications.R.string.sound_vibrate
                                : com.gartatra.notifications.R.string.sound_off));
            }
        }
    }

    // The listener's charger and ringer tickers: shown only while the card is free, hidden after "timing" s.
    private static void showTicker(listener service, int type, String title, String text) {
        if (service.notchView != null && service.activeNotifications.isEmpty()) {
            service.notchView.showNotification(0, type, title, text);
            service.showNotch(true);
            service.notchHandler.removeMessages(0);
            service.notchHandler.sendEmptyMessageDelayed(0, service.timing * 1000L);
        }
    }
}
