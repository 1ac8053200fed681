/*
 * Builds and tears down a notification view inside this RelativeLayout, with a LinearLayout
 * (contentLayout) holding one inflated layout and a separate container. Callers set the public
 * fields first, then call buildExpandedLayout. That method sizes and pins contentLayout, sets its
 * pivot and rounded background, inflates a layout chosen from autoHide, fontStyle and iconType,
 * attaches it, and wires the buttons to this class. setIsEmpty(true) later stops animations and
 * empties both views. setIsEmpty(false) restarts the frame loop. contentLayout, container, bounds
 * and screenSize must be non-null before these paths run.
 */
package com.gartatra.notifications.ui.v;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartatra.notifications.R;
import com.gartatra.notifications.view.ExpandedImgView;
import com.gartatra.notifications.view.LottieAnimationViewVis;

import listener.GradientStyle;
import theme.Config;
import widget.MixerFlipper;

public class Tv extends RelativeLayout implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener, View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {

    public   boolean  centered2;
    public   boolean collapsing;
    public   boolean       empty;
    public Point screenSize;
    public boolean advancedNotch;
    public int colorMode;
    public int             rowHeight;
    public int             alignment2;
    public int gravityOverride;
    public int iconType;

    public boolean animated;
    /**
     * Records whether the listener was last told it is active; setIsEmpty reports false only once
     * and then clears this.
     */
    public boolean callbackActive;
    public boolean interactive;
    public boolean defaultIcon;
    public int cornerRadiusDp;
    public int cornerRadius;
    public boolean forceVisible;
    public int radiusMode;
    public int minimizeTint;
    public int backgroundColor;
    public Config config;
    public int animMode;
    public GradientStyle callback;
    public RectF bounds;
    public Paint dashPaint;
    public Matrix matrix;
    public LinearLayout contentLayout;
    public String text;
    public RelativeLayout container;
    /**
     * Serves as both dash and gap length in setPhase.
     */
    public float dashLength;
    public int margin;
    public int alignment;
    public boolean isInitial;
    /**
     * Reset to 0 in setIsEmpty(false), then set to 1 through 4 from animKey 21 through 24 when
     * contentGap is 2.
     */
    public int frameCount;
    public int style;
    public boolean active;
    public boolean centered;
    public boolean animated2;
    public boolean clipToOutline;
    /**
     * Set from clipToOutline in buildExpandedLayout and cleared again once the fx layout has been
     * inflated.
     */
    public boolean autoHide;
    public boolean animateIn;
    public int fontStyle;
    public int contentGap;
    public int animKey;

    public void setIsEmpty(boolean z ) {

        // Only notifies when interactive, a listener is set and it was previously marked active.
        if (interactive && callback != null && callbackActive) {
            callback.onActiveChanged(false);
            callbackActive = false;
        }

        // The loop is stopped on both paths, so the non-empty branch always starts it from a
        // stopped state.
        stopFrameLoop();
        empty = z;

        if(empty){



            if (contentLayout!=null){
                // The release flag is set only for icon types 0, 1, 9 and 10, and only when the
                // found icon is an ExpandedImgView.
                if (iconType == 0||iconType == 1||iconType == 9||iconType == 10 ) {

                    View v = contentLayout.findViewById(R.id.icon);
                    if(v!=null){
                        if(v instanceof ExpandedImgView) {
                            ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).released = true;
                        }
                    }
                }
            }

            if(!animated2)
                stopFrameLoop();


            // Tagged views are cast to LottieAnimationViewVis. Each one has its repeat count
            // zeroed before it is paused and cancelled, so it cannot loop again.
            LottieAnimationViewVis v = (LottieAnimationViewVis) findViewWithTag("back");
            if(v!=null){
                v.setRepeatCount(0);
                v.pauseAnimation();
                v.cancelAnimation();
            }
            v = (LottieAnimationViewVis) findViewWithTag("icon");
            if(v!=null){
                v.setRepeatCount(0);
                v.pauseAnimation();
                v.cancelAnimation();
            }
            v = (LottieAnimationViewVis) findViewWithTag("led");
            if(v!=null){
                v.setRepeatCount(0);
                v.pauseAnimation();
                v.cancelAnimation();
            }


            MixerFlipper flip = container.findViewById(R.id.mixer_flipper);
            if(flip!=null){
                flip.stopFlipping();
            }

            // Children are removed and the views hidden but stay attached, so buildExpandedLayout
            // can reuse contentLayout.
            if(contentLayout!=null) {contentLayout.removeAllViews(); contentLayout.setVisibility(INVISIBLE); }
            if(container!=null) {container.removeAllViews();  container.setVisibility(INVISIBLE); }
        }else{
          frameCount=0;

          // Example: animKey 23 gives frameCount 3; any other animKey leaves 0, but the loop still
          // starts.
          if(contentGap==2){
              if(animKey==21)frameCount=1;
              else if(animKey==22)frameCount=2;
              else if(animKey==23)frameCount=3;
              else if(animKey==24)frameCount=4;


              startFrameLoop();
          }
        }
    }

    public void setIsOnLock(boolean lock) {
        // Only stored here; nothing in this class reads it.
        forceVisible = lock;

    }

    public void setOnTvEventListener(GradientStyle listener) {
        callback = listener;

    }

    public void setPhase(float phase) {
        if (contentGap == 2) {
            if (animKey == 23) {
                // Marching-ants dash: the phase shifts the dash offset
                float lineLen = dashLength;
                // Example: dashLength 10 and phase 0.5 give offset 5 on a {10, 10} pattern. A
                // negative phase clamps the offset to 0.
                float offset = phase * lineLen;
                if (offset < 0) offset = 0;
                dashPaint.setPathEffect(new DashPathEffect(new float[]{lineLen, lineLen}, offset));
            }
        }

        invalidate(); // Necesario para que el trazo se actualice
    }

    public void setPlacing(boolean placing) {
        // The flag is stored before loadSettings runs, so the reload can see it.
        isInitial = placing;
        loadSettings(getContext());
    }

    public void setPreview(boolean preview) {

       defaultIcon = preview;

    }

    public void setTvStyle(int style) {this.style = style;}


    public final void buildExpandedLayout(){

        // Flag trace: clipToOutline true forces autoHide and animateIn true. When it is false,
        // animateIn is cleared but becomes true again if autoHide was already set.
        boolean passthrough = clipToOutline;

        if(!passthrough)
            animateIn = false;


        if(passthrough){
            autoHide=true;
        }

        if(autoHide){
            animateIn =true;

        }


        // bounds must be current here because its size and edges drive both the layout params and
        // the pivot.
        updateClipBounds();

        // The float bounds are truncated to int pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) bounds.width(), (int) bounds.height());

        // autoHide uses the full screen size, unless passthrough is set without animated.
        if(autoHide){
            if(!passthrough||animated)
            {
                params.width = screenSize.x;
                params.height = screenSize.y;
            }
        }

        params.topMargin = 0;
        params.leftMargin = 0;
        // -1 equals RelativeLayout.TRUE, pinning contentLayout to the parent's top-left, together
        // with the zero margins and the zero X/Y below.
        params.addRule(ALIGN_PARENT_TOP, -1);
        params.addRule(ALIGN_PARENT_LEFT, -1);


        // A pivot is set only for interactive or animated views with a non-zero animMode. Example:
        // alignment2 7 with bounds 200 wide and bottom 80 gives pivot (100, 80). The y value uses
        // bounds.bottom, so it equals the height only when bounds.top is 0.
        if ((interactive || animated) && animMode != 0) {
            float px = 0, py = 0;
            View animView = contentLayout;


            if (alignment2 == 7) {
                px = 0.5f * bounds.width();
                py = bounds.bottom;
            } else if (alignment2 == 6) {
                px = 0.5f * bounds.width();
                py = 0;
            } else if (alignment2 == 3) {
                px = 0.5f * bounds.width();
                py = 0.5f * bounds.bottom;
            } else if (alignment2 == 4) {
                px = bounds.width();
                py = bounds.bottom;
            } else if (alignment2 == 4) {
                px = 0.9f * bounds.width();
                py = 0;
            } else {
                // Fallback: centered2 with alignment 0 pivots at top centre, -1 at top-left, and
                // any other value at 90% of the width along the top.
                if (centered2) {
                    if (alignment == 0) {
                        px = 0.5f * bounds.width();
                        py = 0;
                    } else if (alignment == -1) {
                        px = 0;
                        py = 0;
                    } else {
                        px = 0.9f * bounds.width();
                        py = 0;
                    }
                } else {
                    px = 0.5f * bounds.width();
                    py = 0;
                }
            }

            animView.setPivotX(px);
            animView.setPivotY(py);
        }

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
                contentLayout.setGravity(Gravity.CENTER);

        // Only alignment 1 with icon type 0 or 9 forces left-to-right; every other case follows
        // the locale.
        if (alignment == 1) {
            if (iconType == 0|| iconType ==9)
                contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            else
                contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else
            contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        GradientDrawable b = new GradientDrawable();
        b.setShape(GradientDrawable.RECTANGLE);
        int radius = 0;
        // radiusMode 0 converts the dp value to pixels; any other mode uses cornerRadius as pixels
        // unchanged.
        if (radiusMode == 0) {
            radius = dipToPxInt(getContext(), cornerRadiusDp);

        } else {
            radius = cornerRadius;
        }
        b.setCornerRadius(radius);
        b.setColor(backgroundColor);
        // Icon type 8 keeps whatever background contentLayout already had.
        if(iconType!=8)
            contentLayout.setBackground(b);

contentLayout.setId(R.id.expanded);

        contentLayout.setClickable(true);
        contentLayout.setFocusable(true);

        contentLayout.setTag("x");

        contentLayout.setX(0);
        contentLayout.setY(0);

        // Earlier children are cleared so repeated builds do not stack layouts.
        contentLayout.removeAllViews();



        // The Config is created once and reused, and serves as the inflation context, so inflated
        // views take its theme.
        if(config == null)
            config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);

        LayoutInflater mInflater = LayoutInflater.from(config);
        View v;

// The fx branch uses fx_simple when clipToOutline and animated are both set, or when fontStyle is
// 2, and fx_clasic otherwise. It then overwrites iconType with 2, which later checks in this class
// see.
if(autoHide) {
    autoHide=false;
    animateIn=true;
    if(clipToOutline&&animated){
            v = mInflater.inflate(R.layout.fx_simple, null);
            contentLayout.addView(v);

    }else
        if(fontStyle==2){
        v = mInflater.inflate(R.layout.fx_simple, null);
        contentLayout.addView(v);

    }else{
        v = mInflater.inflate(R.layout.fx_clasic, null);
        contentLayout.addView(v);
    }

    iconType=2;
    contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


    // The fx buttons are looked up from this view, and a listener is attached only to those found.
    ImageButton m = findViewById(R.id.dismiss);
    if (m != null) {
        m.setOnClickListener(this);
    }
    m = findViewById(R.id.minimzef);
    if (m != null) {
        m.setOnClickListener(this);
    }
    m = findViewById(R.id.openf);
    if (m != null) {
        m.setOnClickListener(this);
    }


} else {

            // Types 2 and 8 and any unlisted value all inflate xclasic.
            if (iconType == 0) {
                v = mInflater.inflate(R.layout.x, null);
                contentLayout.addView(v);

            } else if ((iconType == 9)) {
                v = mInflater.inflate(R.layout.xcardside, null);
                contentLayout.addView(v);
            }
            else if ((iconType == 10)) {
                v = mInflater.inflate(R.layout.xcardtop, null);
                contentLayout.addView(v);
            } else if (iconType == 1) {
                v = mInflater.inflate(R.layout.xblure, null);
                contentLayout.addView(v);
            } else if (iconType == 2) {
                v = mInflater.inflate(R.layout.xclasic, null);
                contentLayout.addView(v);
            }
            else if (iconType == 22) {
                v = mInflater.inflate(R.layout.x_inapp, null);
                contentLayout.addView(v);
            }

            else if (iconType == 7) {

                v = mInflater.inflate(R.layout.xdrop, null);
                contentLayout.addView(v);
            } else if (iconType == 3) {
                v = mInflater.inflate(R.layout.xlottie_shine, null);
                contentLayout.addView(v);
            } else if (iconType == 5) {
                v = mInflater.inflate(R.layout.xlottie_hearts, null);
                contentLayout.addView(v);
            } else if (iconType == 6) {
                v = mInflater.inflate(R.layout.xlottie_grad, null);
                contentLayout.addView(v);
            }else if (iconType == 4) {
                v = mInflater.inflate(R.layout.xlottie_fedral, null);
                contentLayout.addView(v);
            }else if (iconType == 8) {
                v = mInflater.inflate(R.layout.xclasic, null);
                contentLayout.addView(v);
            }else {
                v = mInflater.inflate(R.layout.xclasic, null);
                contentLayout.addView(v);
            }
        }

        // contentLayout is attached only when it has no parent, so a rebuild does not add it
        // twice.
        if (contentLayout != null && contentLayout.getParent() == null) {

            this.addView(contentLayout);
            contentLayout.requestLayout();

        } else {
            if(contentLayout!=null)
                contentLayout.requestLayout();
        }



        // When not centered the content starts invisible. The minimize tint applies only in
        // colorMode 0, and the click listeners are wired only for interactive views.
        if(!centered) {

            contentLayout.setVisibility(INVISIBLE);
            ImageButton minimize = findViewById(R.id.minimze);

            if (colorMode == 0) {
                if (minimize != null) {
                    minimize.setColorFilter(minimizeTint, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }

            }
            ImageButton open = findViewById(R.id.open);
            if (open != null) {

                open.setVisibility(View.VISIBLE);
            }
            if (interactive) {
                if (minimize != null) {
                    minimize.setOnClickListener(this);
                }
                if (open != null) {
                    open.setOnClickListener(this);
                }
            }

        }

    }
}
