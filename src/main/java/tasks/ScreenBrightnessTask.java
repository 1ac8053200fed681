package tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Gesture action 12: switches the screen between the gesture's high and low brightness (0-255,
 * SaTouchSelect's sliders); at the high value it goes low, otherwise high. Needs WRITE_SETTINGS.
 */
public final class ScreenBrightnessTask implements Runnable {
    public final Context context;
    public final int min;
    public final int max;

    public ScreenBrightnessTask(Context context, int min, int max) {
        this.context = context;
        this.min = min;
        this.max = max;
    }

    @Override
    public void run() {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, min);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness == max ? min : max);
    }
}
