/*
 * Pans and zooms an ImageView's drawable by asking the transition, on each frame, for the image
 * crop at the current time and stretching that crop over the padded content area. When released,
 * with no transition or drawable, or with no content size, it draws as a plain ImageView.
 */
package com.gartatra.notifications.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import anim.KenBurnsTransition;

/**
 * The full-image background of the expanded card: an ImageView that slowly pans and zooms its
 * image with the KenBurnsTransition it is given. The card sets released when the image leaves
 * the screen (collapse, dismiss, detach, reload); from then on the image stands still.
 */
public class ExpandedImgView extends ImageView {
    public boolean released;
    public KenBurnsTransition transition;
    /**
     * Rebuilt on every animated frame from the current crop.
     */
    public final Matrix motion = new Matrix();

    public ExpandedImgView(Context context) {
        super(context);
    }

    public ExpandedImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionGenerator(KenBurnsTransition transition) {
        this.transition = transition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (released || transition == null || drawable == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        Rect image = drawable.getBounds();
        if (image.isEmpty()) {
            // A drawable with empty bounds takes its intrinsic size: an 800 by 600 image gets
            // bounds 0,0,800,600. With no intrinsic size either, it draws as a plain ImageView.
            image = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (image.isEmpty()) {
                super.onDraw(canvas);
                return;
            }
            drawable.setBounds(image);
        }
        RectF crop = transition.cropAt(SystemClock.uptimeMillis(), image.width(), image.height(), width, height);
        // The crop starts at zero in image coordinates, so it is shifted by the bounds' origin to
        // line up with where the drawable draws.
        crop.offset(image.left, image.top);
        motion.setRectToRect(crop, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(motion);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
        // Each animated frame schedules the next. The motion stops once a frame takes the
        // plain-draw path.
        postInvalidateOnAnimation();
    }
}
