package compat;

import android.view.Window;

import androidx.core.view.WindowCompat;

/** Window and permission helpers that the screens share. */
public class CompatHelper {
    /** Lays the window out edge to edge; the screens pad their content by the insets. */
    public static void setupWindow(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
