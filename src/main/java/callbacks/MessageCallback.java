package callbacks;

import android.os.Handler;
import android.os.Message;

import com.gartatra.notifications.data.NotificationStore;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.notifications.listener;

import util.ColorResolver;

/**
 * The services' handler callbacks. For the listener, mode 0 runs its notch handler; for tas, mode 0
 * runs its notch (hide) handler and mode 1 its action handler.
 */
public final class MessageCallback implements Handler.Callback {
    public final int mode;
    public final Object owner;

    public MessageCallback(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (owner instanceof listener) {
            return listenerNotch((listener) owner, msg);
        }
        return mode == 0 ? tasNotch((tas) owner, msg) : tasAction((tas) owner, msg);
    }

    // The listener's notchHandler: messages 3095, 0, -1, -6.
    private static boolean listenerNotch(listener service, Message msg) {
        switch (msg.what) {
            case 3095:
                // A post was stored: the card shows the store's entries and hides after "timing" s.
                service.activeNotifications.clear();
                service.activeNotifications.putAll(
                        NotificationStore.getInstance().notifications);
                if (service.activeNotifications.isEmpty()) {
                    service.clearAllNotifications();
                } else {
                    service.showNotch(false);
                }
                return true;
            case 0:
                // Auto-hide.
                service.clearAllNotifications();
                return true;
            case -1:
                // Expanded timeout: the card collapses and reports onExpandChanged(false, ...).
                if (service.notchView != null) {
                    service.notchView.closeExpanded();
                }
                return true;
            case -6:
                // The card went up on the lock screen 1.5 s ago: if the display is still off, the
                // wake lock is held for 4 s, and handleUserPresent then needs no wake of its own.
                if (service.onLockScreen && !ColorResolver.isInteractive(service)
                        && service.wakeLock != null && !service.wakeLock.isHeld()) {
                    service.wakeLock.acquire(4000L);
                    service.screenWakeRequested = true;
                }
                return true;
        }
        return false;
    }

    // tas's hideHandler: messages 0, -1, -6, 200, 201, 3095.
    private static boolean tasNotch(tas service, Message msg) {
        switch (msg.what) {
            case 3095:
                // A post was stored: with the ticker on, the card shows the store's entries and
                // hides after "timing" s.
                if (service.tickerEnabled) {
                    service.activeNotifications.clear();
                    service.activeNotifications.putAll(
                            NotificationStore.getInstance().notifications);
                    if (!service.activeNotifications.isEmpty()) {
                        service.showNotch(false);
                    }
                }
                return true;
            case 0:
                // Display timeout: the entries leave the notch; the store keeps them.
                service.clearNotifications();
                return true;
            case -1:
                // Expanded timeout: the card collapses and reports onExpandChanged(false, ...).
                if (service.notchView != null) {
                    service.notchView.closeExpanded();
                }
                return true;
            case -6:
                // The card went up on the lock screen 1.5 s ago: if the display is still off, it is
                // woken for 4 s, and handleUnlock then needs no wake of its own.
                if (service.onLockScreen && !ColorResolver.isInteractive(service)
                        && service.displayWakeLock != null && !service.displayWakeLock.isHeld()) {
                    service.displayWakeLock.acquire(4000L);
                    service.screenWakeRequested = true;
                }
                return true;
            case 200:
            case 201:
                // "settingschanged" / "premsettingschanged": every window is rebuilt from the settings.
                service.loadSettings();
                service.buildViews();
                return true;
        }
        return false;
    }

    // tas's actionHandler: message 999.
    private static boolean tasAction(tas service, Message msg) {
        if (msg.what == 999) {
            service.performGlobalAction(msg.arg1);
            return true;
        }
        return false;
    }
}
