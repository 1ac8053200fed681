package tasks;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.gartatra.notifications.lock.tas;

import java.util.List;

/**
 * Gesture action 3 (mode 1): starts the app that handles the camera action in a new task. When the
 * system would ask which app to use (its resolver), the first matching app is taken instead.
 */
public final class IntentResolveTask implements Runnable {
    public final tas service;
    public final String action;
    public final PackageManager packageManager;
    public final int mode;

    public IntentResolveTask(tas service, String action, PackageManager packageManager, int mode) {
        this.service = service;
        this.action = action;
        this.packageManager = packageManager;
        this.mode = mode;
    }

    @Override
    public void run() {
        Intent intent = new Intent(action);
        ResolveInfo resolved = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo activity = resolved == null ? null : resolved.activityInfo;
        if (activity == null || tas.isSystemPackage(activity.packageName)) {
            List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, 0);
            if (matches.isEmpty()) {
                return;
            }
            activity = matches.get(0).activityInfo;
        }
        intent.setClassName(activity.packageName, activity.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
