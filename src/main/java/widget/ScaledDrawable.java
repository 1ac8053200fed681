package widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Wraps an icon so that it reports width x height as its intrinsic size; it draws scaled to its bounds. */
public class ScaledDrawable extends DrawableWrapper {
    public final int width;
    public final int height;

    public ScaledDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
