/*
 * Routes run-time broadcasts to the service or screen that registered this receiver, picked by
 * mode. A tap on a test notification cancels it, an unlock goes to the owner's handler, battery
 * and power broadcasts update the owner's battery fields and ring, and ringer broadcasts update
 * its stored ringer mode. Charger and ringer events may show a short ticker in the owner's card,
 * which the owner's handler hides after its timeout.
 */
package receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.notifications.listener;

/**
 * The broadcast receiver that the services and two screens register at run time; mode names the
 * owner: 1 tas, 2 the listener, 3 SaDynamic, 4 SaStyle (their test notifications' actions).
 */
public class ActionReceiver extends BroadcastReceiver {
    public final int mode;
    /**
     * Held as Object and cast in each branch by mode, so an owner of the wrong type only fails
     * with a ClassCastException when a broadcast arrives.
     */
    public final Object owner;

    public ActionReceiver(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Modes 3 and 4 never look at the action, so any broadcast they receive cancels the
        // notifications.
        if (mode == 3 || mode == 4) {
            // The test notifications' action buttons do not cancel them, so a tap on one (or on
            // the content) takes them away here: SaDynamic's 713095, SaStyle's also 713095999.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(713095);
            if (mode == 4) {
                manager.cancel(713095999);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (mode == 1) {
                ((tas) owner).handleUnlock();
            } else {
                ((listener) owner).handleUserPresent();
            }
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Multiplying before dividing keeps integer precision: level 37 of scale 50 gives 3700
            // / 50 = 74, where 37 / 50 * 100 would give 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean full = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL;
            if (mode == 1) {
                tas service = (tas) owner;
                service.batteryLevel = level;
                // Any nonzero plug type (AC, USB or wireless) counts as charging.
                service.isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                service.batteryFull = full;
                service.batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
                // The fields are stored even when there is no ring yet, so later power broadcasts
                // can reuse batteryLevel.
                if (service.ringView != null) {
                    service.ringView.setIsFull(full);
                    service.ringView.setLevel(level);
                }
            } else {
                // The listener keeps only the level; charging, full and low are not stored for it.
                listener service = (listener) owner;
                service.batteryLevel = level;
                if (service.indicatorRing != null) {
                    service.indicatorRing.setIsFull(full);
                    service.indicatorRing.setLevel(level);
                }
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // Charging follows the action alone: connected gives true, disconnected gives false.
            boolean charging = Intent.ACTION_POWER_CONNECTED.equals(action);
            if (mode == 1) {
                tas service = (tas) owner;
                service.isCharging = charging;
                if (service.ringView != null) {
                    service.ringView.setisCharging(charging);
                    // The level is reapplied from the last battery broadcast, since power
                    // broadcasts carry none.
                    service.ringView.setLevel(service.batteryLevel);
                }
                if (service.tickerEnabled && service.chargerEnabled) {
                    showTicker(context, 2, charging, service.batteryLevel);
                }
            } else {
                listener service = (listener) owner;
                if (service.indicatorRing != null) {
                    service.indicatorRing.setisCharging(charging);
                    service.indicatorRing.setLevel(service.batteryLevel);
                }
                if (service.tickerEnabled && service.chargerEnabled) {
                    showTicker(context, 2, charging, service.batteryLevel);
                }
            }
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // The broadcast is sticky, so each registration repeats the current mode: only a change
            // shows the ticker.
            int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            boolean changed;
            boolean enabled;
            if (mode == 1) {
                tas service = (tas) owner;
                // The stored mode is replaced even when the ticker is off, so a later change is
                // measured against the current mode.
                changed = ringerMode != service.ringerMode;
                service.ringerMode = ringerMode;
                enabled = service.tickerEnabled && service.ringerEnabled;
            } else {
                listener service = (listener) owner;
                changed = ringerMode != service.ringerMode;
                service.ringerMode = ringerMode;
                enabled = service.tickerEnabled && service.ringerEnabled;
            }
            if (changed && enabled) {
                // Type 3 plays the sound clip forwards (sound on), type 4 backwards (vibrate or silent).
                showTicker(context, ringerMode == AudioManager.RINGER_MODE_NORMAL ? 3 : 4, false, ringerMode);
            }
        }
    }

    /**
     * The charger (type 2) and ringer (types 3 and 4) tickers in the owner's card: shown only while
     * the card holds no notification, hidden after "timing" seconds. value is the battery level for
     * the charger and the ringer mode for the ringer.
     */
    private void showTicker(Context context, int type, boolean charging, int value) {
        String title;
        String text;
        if (type == 2) {
            title = context.getString(charging ? R.string.charging : R.string.not_charging);
            // Level 74 gives the charging_level text followed by " 74%".
            text = context.getString(R.string.charging_level) + " " + value + "%";
        } else {
            title = context.getString(R.string.sound_changed);
            // Type 3 always reads as sound on; otherwise the ringer mode picks vibrate, and silent
            // falls to sound off.
            text = context.getString(type == 3 ? R.string.sound_on
                    : value == AudioManager.RINGER_MODE_VIBRATE ? R.string.sound_vibrate : R.string.sound_off);
        }
        if (mode == 1) {
            tas service = (tas) owner;
            // The ticker is skipped while the card shows a notification, so it never covers one.
            if (service.notchView != null && service.activeNotifications.isEmpty()) {
                service.notchView.showNotification(0, type, title, text);
                service.showNotch(true);
                // Dropping the pending hide message first restarts the countdown, so a second
                // event keeps the card up for the full time after it.
                service.hideHandler.removeMessages(0);
                // Seconds to milliseconds in long arithmetic: a timing of 5 posts the hide after
                // 5000 ms.
                service.hideHandler.sendEmptyMessageDelayed(0, service.timingSeconds * 1000L);
            }
        } else {
            listener service = (listener) owner;
            if (service.notchView != null && service.activeNotifications.isEmpty()) {
                service.notchView.showNotification(0, type, title, text);
                service.showNotch(true);
                service.notchHandler.removeMessages(0);
                // Same countdown as for tas, using the listener's timing field.
                service.notchHandler.sendEmptyMessageDelayed(0, service.timing * 1000L);
            }
        }
    }
}
