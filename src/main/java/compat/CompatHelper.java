package compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;

import androidx.core.app.ActivityCompat;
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

    /** Asks for the permission when it is not granted yet; returns whether it was granted already. */
    public static boolean requestPermission(Activity activity, String permission) {
        if (checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }
}
