/*
 * Flips the system auto-rotate setting: run reads ACCELEROMETER_ROTATION through the context's
 * content resolver and writes back its opposite.
 */
package actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/** Gesture action 20 (mode 1): switches auto-rotate on or off (needs WRITE_SETTINGS). */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int mode;

    public ContextTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        ContentResolver resolver = context.getContentResolver();
        // An unset value reads as 0, so it counts as off and gets switched on.
        int rotation = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        // Only 1 becomes 0; any other stored value becomes 1.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, rotation == 1 ? 0 : 1);
    }
}
