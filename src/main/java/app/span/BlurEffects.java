package app.span;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

/** Blur effects of the notch card (API 31 and newer; every caller checks the version). */
public final class BlurEffects {
    public static RenderEffect blur(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    /** Hides the icon and texts of a collapsed row on the lock screen. */
    public static RenderEffect createBlur() {
        return blur(8.0f, 8.0f);
    }

    /** Softens the full image behind an expanded card so its texts stay readable. */
    public static RenderEffect iconBlur() {
        return blur(20.0f, 20.0f);
    }

    /** The display's rounded corner at the top left, where the notch geometry starts; null if square. */
    public static RoundedCorner getRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    /** Drops an earlier effect, so a reused view carries only the blur that is set next. */
    public static void prepareView(View view) {
        view.setRenderEffect(null);
    }
}
