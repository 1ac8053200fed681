package tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.gartatra.notifications.lock.tas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import prefs.PrefsHelper;

/**
 * Fills tas's app drawer with the apps chosen in the app list ("selectedApps", Ac's
 * "select_app_multi"), in package order, then the cancel item. Icons load on the worker; the views
 * are added on the main thread, each icon as high as the drawer with the given vertical and
 * horizontal margins. An app uninstalled since it was chosen is left out.
 */
public final class AppIconLoadTask implements Runnable {
    public final tas service;
    public final Context context;
    public final PackageManager packageManager;
    public final int verticalMargin;
    public final int horizontalMargin;

    public AppIconLoadTask(tas service, Context context, PackageManager packageManager, int verticalMargin,
            int horizontalMargin) {
        this.service = service;
        this.context = context;
        this.packageManager = packageManager;
        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
    }

    @Override
    public void run() {
        List<IconItem> items = new ArrayList<>();
        for (String pkg : new TreeSet<>(PrefsHelper.getPrefs(context).getStringSet("selectedApps", new HashSet<>()))) {
            try {
                items.add(new IconItem(pkg, packageManager.getApplicationIcon(pkg), false));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        items.add(new IconItem("dismiss", null, true));
        new Handler(Looper.getMainLooper()).post(() -> {
            LinearLayout drawer = service.appDrawerView;
            if (drawer == null) {
                return;
            }
            drawer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            for (IconItem item : items) {
                drawer.addView(service.createIconView(item, params));
            }
        });
    }
}
