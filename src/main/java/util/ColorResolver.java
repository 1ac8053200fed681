package util;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;

import androidx.core.content.ContextCompat;

/** Colour and screen-state lookups shared by the services and the screens. */
public class ColorResolver {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** True while the screen shows the always-on display (doze) rather than being on. */
    public static boolean isDozing(Context context) {
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY);
        int state = display.getState();
        return !isInteractive(context) && (state == Display.STATE_DOZE || state == Display.STATE_DOZE_SUSPEND);
    }

    /**
     * Battery optimisation for the app: false asks the user to let the app ignore it, true opens the
     * battery-optimisation settings list (where it can be turned back on).
     */
    public static void setDozeMode(Context context, boolean optimize) {
        Intent intent = optimize ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                : new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean isInteractive(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
