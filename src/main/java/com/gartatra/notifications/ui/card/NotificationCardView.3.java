/*
 * Builds the view tree of a notification card from its public fields. buildLayout clears the old
 * children, picks an icon type from the entries map, and sizes and places the container from
 * bounds2 and alignment2. It then sets the pivot for an entrance animation and applies the
 * background. Depending on style it may add a Lottie background view, and when flipperEnabled is
 * set it adds a MixerFlipper. The view registers itself as the attach-state listener on the
 * container and on those added views. It can be called again: children are cleared, listeners are
 * re-registered once, and the container is added only if it has no parent.
 */
package com.gartatra.notifications.ui.card;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import com.gartatra.notifications.R;
import com.gartatra.notifications.view.LottieAnimationViewVis;
import com.google.android.gms.internal.play_billing.s1_2;

import theme.Config;

import widget.MixerFlipper;
import java.util.LinkedHashMap;

/**
 * All configuration is held in public fields, which must be set before buildLayout runs; bounds2,
 * background and container are read without null checks.
 */
public class NotificationCardView extends RelativeLayout
        implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener, View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {

    public Path outlinePath;

    public RectF bounds2;

    public LinearLayout contentLayout;
    public RelativeLayout container;

    public boolean spawn;

    public boolean animated;
    public boolean flipperEnabled;
    public boolean defaultIcon = false;
    public int cornerRadius2;
    public boolean callbackActive;

    public int displayMode2;
    public LinkedHashMap entries;
    public boolean animated2;
    public boolean collapsing;

    public GradientDrawable background;

    public int fontStyle;

    public int layoutMode;

    public boolean interactive;
    public int backgroundColor;

    public int style;

    public int animMode;
    public Config config;
    public int rowHeight;
    public String label;
    public boolean centered;
    public boolean centered2;
    public int alignment;
    public int alignment2;
    public int iconType;

    public final void buildLayout(Context ctx) {
        var entriesLocal = entries;
        // This local holds the field centered. Inside this method the bare name centered2 means
        // this copy, so the pivot code uses this.centered2 to reach the field.
        final var centered2 = centered;
        // Old children are removed so that repeated builds don't stack views. INVISIBLE still
        // reserves layout space while the tree is rebuilt.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.setVisibility(INVISIBLE);
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(INVISIBLE);
        }

        // Keys are checked in order, so "713095" wins when both keys are present. When neither key
        // is present and centered is true, iconType keeps its previous value.
        if (entriesLocal != null && entriesLocal.containsKey("713095")) {
            iconType = s1_2.e(ctx, 2, "xstyle_last");
        } else if (entriesLocal != null && entriesLocal.containsKey("ACTION_INTERACTIVE_LIMIT")) {
            iconType = 22;
        } else {
            if(!centered2) iconType = s1_2.e(ctx, 1, "xstyle");
        }

        applyExpandedLayout();
        applyCardStyle();

        // The float bounds are truncated to whole pixels, so a width of 120.7 gives 120.
        var rlp = new LayoutParams((int) bounds2.width(), (int) bounds2.height());
        // For alignments 3, 4, 6 and 7 the card is centred in the parent and the margins are
        // ignored. Any other alignment pins it to the top, offset by bounds2.top and bounds2.left.
        if (alignment2 == 3 || alignment2 == 4 || alignment2 == 7 ||  alignment2 == 6) {
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rlp.topMargin = (int) bounds2.top;
            rlp.leftMargin = (int) bounds2.left;
        }

        // Removing before adding keeps exactly one registration of this listener when the layout
        // is rebuilt.
        container.removeOnAttachStateChangeListener(this);
        container.addOnAttachStateChangeListener(this);

        // Nothing is pivoted when animMode is 0, or when the card is neither interactive nor
        // animated.
        if (!interactive && !animated || animMode == 0) {
            // no entrance animation
        } else {
            // Pivot as fractions of the card's width and bottom edge.
            var cv = container;
            float px = 0.5f, py = 0.5f;

            switch (alignment2) {
                case 7:
                   break;
                case 3:
                case 6:
                    py = 0f;
                    break;
                case 4:
                    px = 1f;
                    break;
                default:
                    if (!this.centered2) break;{
                        if(alignment == 0){
                        if (alignment2 == 5 ||
                                alignment2 == 6) {
                            if(layoutMode == 1) py = 1f;

                        }else{
                            px = 0f;
                        }
                    }else if(alignment != -1) px = 1f;else px = 0f;}


            }

            // The fractions become pixels by multiplying by the width and by bounds2.bottom. For
            // example, with width 300 and bottom 400, alignment2 4 gives a pivot of (300, 200),
            // while alignment2 3 gives (150, 0), which is the top centre.
            px *= bounds2.width();
            py *= bounds2.bottom;

            cv.setPivotX(px);
            cv.setPivotY(py);
        }


        background.setColor(backgroundColor);

        if (style != 3) container.setBackground(background);
        container.setLayoutParams(rlp);
        container.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        container.setId(R.id.root);
        container.setClickable(true);
        container.setFocusable(true);

        // An interactive animated card starts hidden, and nothing in this method makes it visible
        // again.
        if (animMode != 0 && interactive) container.setVisibility(INVISIBLE);
        else container.setVisibility(VISIBLE);

        // When centered is set, the container is hidden and contentLayout is shown instead,
        // overriding the visibility chosen just above.
        if (centered2) {
            container.setVisibility(INVISIBLE);
            contentLayout.setVisibility(VISIBLE);
        }


        switch (style) {
            case 102:
            case 103:
            case 105:
                // For these styles the gradient drawable replaces the background set earlier, and
                // no Lottie view is added.
                container.setBackground(getContext().getDrawable(R.drawable.grad));
                break;
            default:
                if (style > 100 && !animated2 && !centered2) {

                    var lvlp = new LayoutParams((int) bounds2.width(), (int) bounds2.height());
                    lvlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                    // The Config is created lazily on first use and then reused by later builds.
                    if (config == null)
                        config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
                    var lav = new LottieAnimationViewVis(config);
                    lav.setPrestyle(collapsing);
                    lav.setIsHeavy(collapsing);
                    lav.setId(R.id.lotti_back);
                    lav.setTag("back");
                    lav.setAdjustViewBounds(true);
                    lav.setScaleType(ImageView.ScaleType.FIT_XY);
                    lav.setRenderMode(RenderMode.HARDWARE);
                    lav.setRepeatCount(0);
                    // With defaultIcon the animation loops forever. Otherwise a repeat count of 0
                    // plays it once.
                    if (defaultIcon) lav.setRepeatCount(LottieDrawable.INFINITE);
                    container.addView(lav, lvlp);

                    lav.setScaleType(ImageView.ScaleType.FIT_XY);
                    int raw = R.raw.shine;
                    // Style 101 uses the shine animation with center-crop scaling, and 104 uses
                    // shine with FIT_XY. Any other style falls to the default, which passes 0 as
                    // the resource.
                    switch (style) {
                        case 101:
                            lav.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        case 103:
                            lav.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            raw = R.raw.lb4;
                            break;
                        case 102:
                            raw = R.raw.l69065;
                            break;
                        case 104:
                            break;
                        default:
                            raw = 0;
                            break;

                    }
                    lav.setAnimation(raw);



                    applyLottieBackColor(lav);
                    lav.addOnAttachStateChangeListener(this);
                }

        }
        if (flipperEnabled) {
            var flPrlp = new LayoutParams((int) bounds2.width(), (int) bounds2.height());
            flPrlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            var mf = new MixerFlipper(ctx);
            mf.setId(R.id.mixer_flipper);
            mf.setLayoutParams(flPrlp);
            mf.setBackgroundColor(0);
            // Styles 95 and 97 flip every 1000 ms with fades. Style 2 flips every 2000 ms and
            // every other style every 3000 ms, and all styles other than 95 and 97 use the slide
            // animations.
            if(style == 95 || style == 97) mf.setFlipInterval(1000);
            else if (style == 2) mf.setFlipInterval(2000);
            else   mf.setFlipInterval(3000);

            mf.setAutoStart(true);
            if(style == 95 || style == 97) {
                mf.setInAnimation(getContext(), android.R.anim.fade_in);
                mf.setOutAnimation(getContext(), android.R.anim.fade_out);
            }else{
                mf.setInAnimation(getContext(), R.anim.slide_in_top);
                mf.setOutAnimation(getContext(), R.anim.slide_out_bot);
            }
            mf.addOnAttachStateChangeListener(this);
            container.addView(mf);

        }

        // A container that already has a parent only needs a new layout pass to pick up its new
        // params. Adding it again would fail because it is already attached.
        if (container != null && container.getParent() == null) {
            addView(container);
        } else if (container != null) {
            container.requestLayout();
        }
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

    }

}
