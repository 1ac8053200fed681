package compat;

import android.content.Context;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

/** Window and permission helpers that the screens share. */
public class CompatHelper {
    /** Lays the window out edge to edge; the screens pad their content by the insets. */
    public static void setupWindow(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
