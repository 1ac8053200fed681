package tasks;

import android.graphics.drawable.Drawable;

/** One icon of tas's app drawer: an app to launch, or the cancel item that closes the drawer. */
public class IconItem {
    public final String packageName;
    public final Drawable icon;
    public final boolean isCancel;

    public IconItem(String packageName, Drawable icon, boolean isCancel) {
        this.packageName = packageName;
        this.icon = icon;
        this.isCancel = isCancel;
    }
}
