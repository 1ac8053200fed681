package util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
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

    public static boolean isInteractive(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
