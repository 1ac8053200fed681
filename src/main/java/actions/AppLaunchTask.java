package actions;

import android.content.Intent;

import com.gartatra.notifications.lock.tas;

/** Gesture action 6: starts the chosen app's launch intent in a new task; mode 1 is tas's. */
public final class AppLaunchTask implements Runnable {
    public final tas service;
    public final int mode;
    public final String packageName;

    public AppLaunchTask(tas service, int mode, String packageName) {
        this.service = service;
        this.mode = mode;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Intent intent = service.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }
}
