package callbacks;

import android.app.AppOpsManager;
import android.provider.Settings;

import com.gartatra.notifications.notifications.listener;

/**
 * Watches the listener's overlay permission: the listener draws nothing while it is off, so once it
 * is granted the windows are built again (on the main thread; app-op changes arrive on a binder
 * thread).
 */
public final class OpsWatcher implements AppOpsManager.OnOpChangedListener {
    public final listener service;

    public OpsWatcher(listener service) {
        this.service = service;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        service.mainHandler.post(() -> {
            boolean wasGranted = service.canDrawOverlays;
            service.canDrawOverlays = Settings.canDrawOverlays(service);
            if (service.canDrawOverlays && !wasGranted) {
                service.setupViews();
            }
        });
    }
}
