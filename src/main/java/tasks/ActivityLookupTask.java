package tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.gartatra.notifications.lock.tas;

/**
 * Finds the colour of the foreground activity's status bar from its theme (the status bar colour,
 * else colorPrimaryDark, else colorPrimary; the first opaque one), caches it under the class name
 * and, while that activity is still in front, tints tas's strip, ring and drawer with it. -1 (no
 * opaque colour) is what tas draws as its default colour.
 */
public final class ActivityLookupTask implements Runnable {
    // Ascending attribute ids, as obtainStyledAttributes needs them.
    private static final int[] ATTRS = {android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark,
            android.R.attr.statusBarColor};

    public final tas service;
    public final String packageName;
    public final ComponentName component;
    public final String className;

    public ActivityLookupTask(tas service, String packageName, ComponentName component, String className) {
        this.service = service;
        this.packageName = packageName;
        this.component = component;
        this.className = className;
    }

    @Override
    public void run() {
        int color = -1;
        try {
            Context app = service.createPackageContext(packageName, 0);
            app.setTheme(service.getPackageManager().getActivityInfo(component, 0).getThemeResource());
            TypedArray values = app.obtainStyledAttributes(ATTRS);
            for (int i = ATTRS.length - 1; i >= 0 && color == -1; i--) {
                int value = values.getColor(i, 0);
                if (Color.alpha(value) == 255) {
                    color = value;
                }
            }
            values.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            // The app went away meanwhile: the default colour.
        }
        int found = color;
        new Handler(Looper.getMainLooper()).post(() -> {
            service.colorCache.put(className, found);
            if (component.equals(service.currentComponent)) {
                service.notchColor = found;
                service.onForegroundAppChanged(packageName, component, className, service.notchVisible, true);
            }
        });
    }
}
