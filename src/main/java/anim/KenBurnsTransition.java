package anim;

import android.graphics.RectF;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Ken Burns motion for ExpandedImgView: a slow zoom and pan from one random crop of the image to
 * the next. Each leg lasts durationMs, paced by the interpolator, and starts where the last ended.
 */
public class KenBurnsTransition {
    public final long durationMs;
    public final Interpolator interpolator;
    public final Random random = new Random();
    public RectF from;
    public RectF to;
    public long legStart;

    public KenBurnsTransition(long durationMs, Interpolator interpolator) {
        this.durationMs = durationMs;
        this.interpolator = interpolator;
    }

    /**
     * The crop of an image of imageWidth x imageHeight to show at time now (ms) in a view of
     * viewWidth x viewHeight. A new image size or view shape starts a new pair of crops.
     */
    public RectF cropAt(long now, float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        if (to == null || to.right > imageWidth || to.bottom > imageHeight
                || Math.abs(to.width() / to.height() - viewWidth / viewHeight) > 0.01f) {
            from = randomCrop(imageWidth, imageHeight, viewWidth / viewHeight);
            to = randomCrop(imageWidth, imageHeight, viewWidth / viewHeight);
            legStart = now;
        }
        float t = (now - legStart) / (float) durationMs;
        if (t >= 1.0f) {
            from = to;
            to = randomCrop(imageWidth, imageHeight, viewWidth / viewHeight);
            legStart = now;
            t = 0.0f;
        }
        float f = interpolator.getInterpolation(Math.max(0.0f, t));
        return new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
    }

    /** The largest crop of the view's shape that fits the image, zoomed in by up to a quarter, at a random place. */
    public RectF randomCrop(float imageWidth, float imageHeight, float aspect) {
        float width = imageWidth;
        float height = imageWidth / aspect;
        if (height > imageHeight) {
            height = imageHeight;
            width = imageHeight * aspect;
        }
        float zoom = 0.75f + random.nextFloat() * 0.25f;
        width *= zoom;
        height *= zoom;
        float left = random.nextFloat() * (imageWidth - width);
        float top = random.nextFloat() * (imageHeight - height);
        return new RectF(left, top, left + width, top + height);
    }
}
