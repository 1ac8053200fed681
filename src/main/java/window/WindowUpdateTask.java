package window;

import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

/**
 * Posted to an overlay view to apply new window parameters once the view is laid out; mode names the
 * caller (0 tas, 2 the listener). A view that left its window meanwhile is skipped.
 */
public final class WindowUpdateTask implements Runnable {
    public final View view;
    public final WindowManager.LayoutParams params;
    public final ViewManager windowManager;
    public final int mode;

    public WindowUpdateTask(View view, WindowManager.LayoutParams params, ViewManager windowManager, int mode) {
        this.view = view;
        this.params = params;
        this.windowManager = windowManager;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
        }
    }
}
