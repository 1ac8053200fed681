/*
 * A notification card view that shows a queue of entries and reacts to gestures. A horizontal
 * swipe dismisses the current entry, a vertical swipe is reported to the callback, and a long
 * press either expands the card or fires the entry's PendingIntent. Entries live in an
 * insertion-ordered map keyed by notification key, and currentKey follows whichever row the
 * flipper is displaying. Layout, visibility and attach events start or stop the Lottie back, icon
 * and led animations and the frame updates. Flags set in one callback, such as actionTaken,
 * frontLocked and hasTimer, are consumed by a later one, so the order of events matters.
 */
package com.gartatra.notifications.ui.v;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.gartatra.notifications.R;
import com.gartatra.notifications.view.ExpandedImgView;
import com.gartatra.notifications.view.LottieAnimationViewVis;

import compat.ActivityStartHelper;

import model.NotificationData;

import config.Config;

import widget.MixerFlipper;
import java.util.LinkedHashMap;

import style.GradientStyle;

import prefs.PrefsHelper;

import store.NotificationStore;

/**
 * Acts as the listener for its own touch events and for long clicks, layout changes and attach and
 * detach of its child views. A child stops getting attach callbacks once it has been detached,
 * because this class unregisters itself from it at that point.
 */
public class Tv extends RelativeLayout 
        implements Choreographer.FrameCallback, 
        View.OnLongClickListener, 
        View.OnClickListener, 
        View.OnLayoutChangeListener, 
        View.OnAttachStateChangeListener {
    public boolean screenOnMode;
    /**
     * Y coordinate of the last ACTION_DOWN, used as the vertical origin of a swipe.
     */
    public float pivotX;
    /**
     * Set during a move once the horizontal distance passes the dismiss threshold; on release it
     * removes the current entry.
     */
    public boolean scrollable;
    public boolean contentVisible;
    /**
     * Set during a move once the vertical distance passes the vertical threshold; on release it
     * may report a vertical swipe.
     */
    public boolean clipped;
    /**
     * Marks a vertical move that went downward and started above the vertical threshold; on
     * release it is only checked while backVisible is set.
     */
    public boolean flipping;
    public boolean interactive;
    /**
     * Marks a vertical move that was not a downward swipe from near the top; it blocks the
     * vertical callback while backVisible is set.
     */
    public boolean ready;
    public int displayMode;
    /**
     * While set, the intercept method claims every touch and the gesture logic is skipped.
     */
    public boolean empty;
    public int cardHeight;
    public boolean defaultIcon;
    public boolean initialScreenOff;
    public boolean autoOnLock;
    public boolean iconOnly;
    public int autoHideMode;
    public int backgroundColor;
    public boolean hasBeenSeen;
    public int animationStyle;
    public int applyLightingColor;
    public boolean hasTitle;
    public Config config;
    public boolean clearNoti;
    public GradientStyle callback;
    /**
     * Set by a long press that expands the card, so that the moves after it cannot become a swipe;
     * cleared when the gesture ends with up or cancel.
     */
    public boolean hasTimer;
    /**
     * Its width gives the horizontal dismiss threshold while backVisible is set; its height is the
     * reference for the collapse check in onLayoutChange.
     */
    public RectF bounds;
    public boolean backVisible;
    /**
     * Its width gives the normal horizontal dismiss and dim thresholds; its height is the
     * reference for the expand check in onLayoutChange.
     */
    public RectF bounds2;
    public int layoutMode;
    public boolean clickPending;
    public boolean keepVisible;
    /**
     * Read by the autoHideMode 1 rule in addLatestEntry and cleared when that rule or any other
     * auto-hide rule matches.
     */
    public boolean dismissable;
    public boolean expanded;
    public int[] lastGradientColors;
    /**
     * Remembers which entry was current when the card was expanded by a long press.
     */
    public String activeKey;
    /**
     * Key of the entry now shown. addLatestEntry sets it to the newest entry, and later flipper
     * layout passes replace it with the displayed row's tag.
     */
    public String currentKey;
    public LinearLayout contentLayout;
    public String groupKey;
    public RelativeLayout container;
    public int screenWidth;
    /**
     * A one-shot flag: the next layout of the tv view shorter than twice bounds2's height runs the
     * expand sequence and clears it.
     */
    public boolean frontLocked;
    /**
     * Set by an expanding long press; the next layout of the tv view taller than half of bounds'
     * height runs the collapse sequence and clears it.
     */
    public boolean actionTaken;
    public int cardWidth;
    public int accentColor;
    public int alignment2;
    public int rightSide;
    public int growthDirection;
    public boolean dimmed;
    /**
     * X coordinate of the last ACTION_DOWN, used as the horizontal origin of a swipe.
     */
    public float cornerScale;
    /**
     * Entries keyed by notification key, with NotificationData values. Insertion order is kept, so
     * the last key is the newest entry.
     */
    public LinkedHashMap entries;
    /**
     * Derived from lightStyle on each visible transition: 21 to 24 map to 1 to 4. Any other value,
     * or a contentGap other than 2, leaves it at 0.
     */
    public int lightVariant;
    public int style;
    public boolean collapsing;
    public boolean centered;
    public boolean animated;
    public boolean autoHide;
    public boolean animateIn;
    public int displayMode2;
    public int iconType;
    public int contentGap;
    public int lightStyle;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw action codes: 0 is down, 1 up, 2 move, 3 cancel and 4 outside.
        int action = ev.getAction();
        // When any of these blocking states is set, the method returns true at the end, so every
        // touch is claimed and children get nothing.
        if (!this.collapsing && !this.centered && !this.animated && !this.defaultIcon && !this.empty) {
            if (action == 0) {
                // Records the gesture origin and clears all swipe flags; returning false lets
                // children still see the press.
                this.cornerScale = ev.getX();
                this.pivotX = ev.getY();
                this.scrollable = false;
                this.clipped = false;
                this.ready = false;
                this.flipping = false;
                this.dimmed = false;
                return false;
            }
            // Up (1) and cancel (3) both skip this block and fall through to the release handling
            // below.
            if (action != 1) {
                if (action == 2) {
                    float x = ev.getX();
                    float y = ev.getY();
                    float absDx = Math.abs(x - this.cornerScale);
                    float absDy = Math.abs(y - this.pivotX);
                    // The horizontal threshold is a quarter of bounds2's width, or a third of
                    // bounds' width when the back is visible. Example: bounds2 width 400 gives a
                    // threshold of 100. dx 120 sets scrollable; dx 80 passes only the sixth-width
                    // dim threshold (about 66.7) and just sets dimmed.
                    float swipeThresholdX = this.bounds2.width() / 4.0F;
                    if (this.backVisible) {
                        swipeThresholdX = this.bounds.width() / 3.0F;
                    }
                    if (absDx > swipeThresholdX) {
                        this.scrollable = true;
                    } else if (absDx > this.bounds2.width() / 6.0F) {
                        this.dimmed = true;
                    }
                    // cardHeight / 8 uses integer division before it is widened: a cardHeight of
                    // 100 gives 12.0, not 12.5. While the back is visible, a vertical swipe must
                    // travel the full card height.
                    float swipeThresholdY = this.cardHeight / 8;
                    if (this.backVisible) {
                        swipeThresholdY = this.cardHeight;
                    }
                    if (absDy > swipeThresholdY) {
                        this.clipped = true;
                        this.dimmed = true;
                        float currentY = ev.getY();
                        float startY = this.pivotX;
                        // A downward move counts as flipping only if it started above the
                        // threshold distance from the top. Any other vertical move, including an
                        // upward one, sets ready.
                        if (startY < currentY && startY < swipeThresholdY) {
                            this.flipping = true;
                        } else {
                            this.ready = true;
                        }
                    }
                    // During a long-press expansion the swipe flags are cleared on every move, so
                    // releasing cannot dismiss or report a swipe.
                    if (this.hasTimer) {
                        this.scrollable = false;
                        this.clipped = false;
                        return false;
                    }
                    // Moves are never intercepted; the flags are only acted on at release.
                    return false;
                }
                // An outside touch (4) goes to the superclass; any other unhandled action is not
                // intercepted.
                if (action != 3) {
                    if (action != 4) {
                        return false;
                    }
                    if (isKeyguardActive()) {
                        return super.onInterceptTouchEvent(ev);
                    }
                    return super.onInterceptTouchEvent(ev);
                }
            }
            // Up or cancel ends the gesture, so the long-press suppression is lifted here.
            this.hasTimer = false;
            if (this.scrollable) {
                // These preference writes read the package name from the current entry, so they
                // must run before the entry is removed below. currentKey is expected to map to an
                // entry here. The nanoTime value makes every write distinct, even for the same
                // package.
                if (this.hasTitle) {
                    NotificationStore.getInstance();
                    getContext().getApplicationContext().getSharedPreferences("settingsPref", 0).edit()
                            .putString("notifyNotiRemovedString", ((NotificationData) this.entries.get(this.currentKey)).packageName)
                            .putLong("notifyNotiRemoved", System.nanoTime())
                            .apply();
                }
                // A separate cleared record is written only when the dismissed card was showing
                // its back and clearNoti is set.
                if (this.backVisible && this.clearNoti) {
                    NotificationStore.getInstance();
                    getContext().getApplicationContext().getSharedPreferences("settingsPref", 0).edit()
                            .putString("notifyNotiClearedString", ((NotificationData) this.entries.get(this.currentKey)).packageName)
                            .putLong("notifyNotiCleared", System.nanoTime())
                            .apply();
                }
                this.backVisible = false;
                if (this.contentLayout != null) {
                    int iconType = this.iconType;
                    // Icon types 0, 1, 9 and 10 may hold an ExpandedImgView icon. Flagging it as
                    // removed happens before the entry disappears.
                    if (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10) {
                        View iconView = this.contentLayout.findViewById(R.id.icon);
                        if (iconView != null && (iconView instanceof ExpandedImgView)) {
                            ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).removedFromWindow = true;
                        }
                    }
                }
                // The entry is dropped both from the local map and from the shared store, so the
                // two stay in step.
                this.entries.remove(this.currentKey);
                NotificationStore.getInstance().removeKey(getContext(), this.currentKey);
                // Callbacks fire only in interactive mode; a null callback is tolerated.
                if (this.interactive) {
                    GradientStyle listener = this.callback;
                    if (listener != null) {
                        listener.onEntryRemoved(this.currentKey);
                    }
                }
                // The card becomes empty when nothing is left or hasUnseen() reports false.
                // Otherwise setData(null) refreshes it for the remaining entries.
                if (this.entries.isEmpty() || !hasUnseen()) {
                    setIsEmpty(true);
                    invalidate();
                    if (this.interactive) {
                        GradientStyle listener = this.callback;
                        if (listener != null) {
                            listener.onAllRemoved();
                        }
                    }
                } else {
                    setData(null);
                }
                this.scrollable = false;
                this.clipped = false;
                // Returning true steals the rest of the gesture from children, so the dismissing
                // swipe is not also taken as a click.
                return true;
            }
            if (this.clipped) {
                // With the back visible, only a downward swipe that started near the top counts.
                // From the front, any vertical swipe counts. Alignments 3, 4, 6 and 7 never report
                // one.
                if (this.backVisible) {
                    if (!this.ready && this.flipping) {
                        int alignment = this.alignment2;
                        if (alignment != 3 && alignment != 4 && alignment != 7 && alignment != 6 && this.interactive) {
                            GradientStyle listener = this.callback;
                            if (listener != null) {
                                listener.onVerticalSwipe();
                            }
                        }
                    }
                } else {
                    int alignment = this.alignment2;
                    if (alignment != 3 && alignment != 4 && alignment != 7 && alignment != 6 && this.interactive) {
                        GradientStyle listener = this.callback;
                        if (listener != null) {
                            listener.onVerticalSwipe();
                        }
                    }
                }
                this.scrollable = false;
                this.clipped = false;
                return true;
            }
            // No swipe was detected, so the release goes to children as a normal tap.
            return false;
        }
        return true;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int id = view.getId();
        // The flipper's listener is added in onViewAttachedToWindow. Each flip re-lays it out, so
        // currentKey follows the displayed row, whose tag addLatestEntry set to the entry key.
        if (id == R.id.mixer_flipper) {
            try {
                MixerFlipper flipper = (MixerFlipper) view;
                this.currentKey = flipper.getCurrentView().getTag().toString();
                NotificationData data = (NotificationData) this.entries.get(this.currentKey);
                if (this.applyLightingColor != 0 && data.type == 0) {
                    applyStyleBackground((LinearLayout) flipper.getChildAt(flipper.getDisplayedChild()), data);
                }
            } catch (Exception ignored) {}
        } else if (id == R.id.root) {
            view.getVisibility();
        } else if (id == R.id.expanded) {
            view.getVisibility();
        } else if (id == R.id.tv && view.getVisibility() == View.VISIBLE) {
            // The expand sequence runs once per frontLocked arm: when the tv view is laid out
            // shorter than twice bounds2's height. Example: bounds2 height 60 means any height
            // under 120 triggers it.
            if (this.frontLocked && this.bounds2 != null && bottom - top < this.bounds2.height() * 2.0f) {
                this.frontLocked = false;
                setCollapsed(false);
                setExpanded(true);
                animateSwitch(false);
                if (this.contentGap == 4) {
                    // A damped side-to-side shake over 800 ms, whose offsets shrink from 20 to 6
                    // before returning to 0; it runs only for contentGap 4.
                    ObjectAnimator.ofFloat(this.container, "translationX", 0.0f, 20.0f, -20.0f, 20.0f, -20.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f).setDuration(800L).start();
                }
                if (this.applyLightingColor != 0 && this.entries != null) {
                    NotificationData data = (NotificationData) this.entries.get(this.currentKey);
                    if (data != null && data.type == 0) {
                        View mainContainerView = findViewById(R.id.main_container);
                        if (mainContainerView != null) {
                            applyStyleBackground((LinearLayout) mainContainerView, data);
                        }
                    }
                }
                // findViewWithTag searches this view's subtree, so each lookup below finds nothing
                // if that Lottie view is absent.
                LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
                if (backView != null) {
                    KeyPath keyPath2 = null;
                    int i = this.style;
                    // Only styles 101 and 104 tint the back animation with backgroundColor, each
                    // through its own layer path. Other styles keep the animation's own colors.
                    if (i == 101) {
                        keyPath2 = new KeyPath("Fill 1", "*");
                    } else if (i == 104) {
                        keyPath2 = new KeyPath("Shape Layer 1", "**");
                    }
                    if (keyPath2 != null) {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        backView.addValueCallback(keyPath2, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                    }
                    if (!backView.isAnimating()) {
                        // The back animation plays once. With defaultIcon it uses -1, Lottie's
                        // infinite repeat count.
                        backView.setRepeatCount(0);
                        if (this.defaultIcon) {
                            backView.setRepeatCount(-1);
                        }
                        backView.playAnimation();
                    }
                }
                LottieAnimationViewVis iconView = (LottieAnimationViewVis) findViewWithTag("icon");
                if (iconView != null && !iconView.isAnimating()) {
                    iconView.setRepeatCount(-1);
                    iconView.playAnimation();
                }
                LottieAnimationViewVis ledView = (LottieAnimationViewVis) findViewWithTag("led");
                if (ledView != null) {
                    // The led is tinted with animationStyle used as a color. Style 97 tints every
                    // layer, and other styles only the named shape layer.
                    KeyPath keyPath3 = new KeyPath("Shape Layer 2", "**");
                    if (this.style == 97) {
                        keyPath3 = new KeyPath("**");
                    }
                    PorterDuffColorFilter filter2 = new PorterDuffColorFilter(this.animationStyle, PorterDuff.Mode.SRC_ATOP);
                    ledView.addValueCallback(keyPath3, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter2));
                    if (!ledView.isAnimating()) {
                        ledView.setRepeatCount(-1);
                        ledView.playAnimation();
                    }
                }
                ViewFlipper flipper2 = (MixerFlipper) this.container.findViewById(R.id.mixer_flipper);
                if (flipper2 != null) {
                    flipper2.startFlipping();
                }
            } else if (this.actionTaken && this.bounds != null && bottom - top > this.bounds.height() / 2.0f) {
                this.actionTaken = false;
                this.container.setVisibility(View.INVISIBLE);
                setExpanded(false);
                setCollapsed(true);
                animateSwitch(true);
                LottieAnimationViewVis backView2 = (LottieAnimationViewVis) findViewWithTag("back");
                if (backView2 != null) {
                    backView2.setRepeatCount(0);
                    backView2.cancelAnimation();
                }
                LottieAnimationViewVis iconView2 = (LottieAnimationViewVis) findViewWithTag("icon");
                if (iconView2 != null) {
                    iconView2.setRepeatCount(0);
                    iconView2.pauseAnimation();
                }
                LottieAnimationViewVis ledView2 = (LottieAnimationViewVis) findViewWithTag("led");
                if (ledView2 != null) {
                    ledView2.setRepeatCount(0);
                    ledView2.pauseAnimation();
                }
                ViewFlipper flipper3 = (MixerFlipper) this.container.findViewById(R.id.mixer_flipper);
                if (flipper3 != null) {
                    flipper3.stopFlipping();
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Long presses are handled only when accentColor is 1 and the view is the root; otherwise
        // the click goes on as usual.
        if (this.accentColor != 1 || view.getId() != R.id.root) {
            return false;
        }
        // Flipping is stopped before any other check, so even a long press that is later rejected
        // freezes the flipper on its current row.
        ViewFlipper flipper = (MixerFlipper) this.container.findViewById(R.id.mixer_flipper);
        if (flipper != null) {
            flipper.stopFlipping();
        }
        if (this.backVisible) {
            return false;
        }
        if (this.entries == null) {
            return false;
        }
        NotificationData data = (NotificationData) this.entries.get(this.currentKey);
        if (data == null) {
            return false;
        }
        int group = data.type;
        // Only entries of type 0 react to a long press.
        if (!(group == 0 && (group == 0 || group == 1))) {
            return false;
        }
        // In non-interactive mode a long press opens the entry's PendingIntent instead of
        // expanding the card. It still returns true even when nothing is sent.
        if (!this.interactive) {
            if (!this.defaultIcon && !this.collapsing) {
                PendingIntent intent = data.pendingIntent;
                if (intent != null) {
                    try {
                        // From API level 34 the send goes through an options bundle that
                        // ActivityStartHelper.allowBackgroundActivityStart has prepared. Older
                        // versions use the plain send.
                        if (Build.VERSION.SDK_INT >= 34) {
                            ActivityOptions options = ActivityOptions.makeBasic();
                            ActivityStartHelper.allowBackgroundActivityStart(options);
                            intent.send(null, 0, null, null, null, null, options.toBundle());
                        } else {
                            intent.send();
                        }
                    } catch (PendingIntent.CanceledException ignored) {}
                }
            }
            return true;
        }
        if (this.contentLayout == null) {
            return true;
        }
        this.activeKey = this.currentKey;
        // Setting hasTimer suppresses swipe detection for the rest of this gesture, as seen in
        // onInterceptTouchEvent.
        this.hasTimer = true;
        applyExpandedLayout();
        applyCardStyle();
        // Arms the collapse branch of onLayoutChange.
        this.actionTaken = true;
        if (this.interactive) {
            GradientStyle listener = this.callback;
            if (listener != null) {
                // clickPending is passed before it is cleared below, so the listener sees the
                // value from before this press.
                listener.onExpandChanged(true, this.clickPending, this.animateIn);
            }
        }
        invalidate();
        this.clickPending = false;
        this.autoHide = false;
        if (this.interactive) {
            GradientStyle listener = this.callback;
            if (listener != null) {
                listener.onEntryExpanded(this.currentKey);
            }
        }
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.collapsing && !this.centered && !this.animated && !this.defaultIcon && !this.empty) {
            // An outside touch while the back is visible is consumed unless isKeyguardActive()
            // reports true; every other touch gets the default handling.
            if (event.getAction() == 4 && this.backVisible) {
                return !isKeyguardActive();
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        if (view.getId() == R.id.lotti_back) {
            LottieAnimationViewVis backView = (LottieAnimationViewVis) view;
            KeyPath keyPath = null;
            int i = this.style;
            if (i == 101) {
                keyPath = new KeyPath("Fill 1", "*");
            } else if (i == 104) {
                keyPath = new KeyPath("Shape Layer 1", "**");
            }
            if (keyPath != null) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
            }
            // Unlike the other play sites, the repeat count here is set before the isAnimating
            // check, so a running back animation also gets its count reset.
            backView.setRepeatCount(0);
            if (this.defaultIcon) {
                backView.setRepeatCount(-1);
            }
            if (!backView.isAnimating()) {
                backView.playAnimation();
            }
        }
        if (view.getId() == R.id.mixer_flipper) {
            ((MixerFlipper) view).addOnLayoutChangeListener(this);
        }
        if (view.getId() == R.id.root) {
            this.entries.isEmpty();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Detached Lottie views lose their filter, their animation and their drawable, so they
        // hold no frames once off screen.
        if (view instanceof LottieAnimationViewVis) {
            LottieAnimationViewVis lottieView = (LottieAnimationViewVis) view;
            lottieView.clearColorFilter();
            lottieView.setRepeatCount(0);
            lottieView.pauseAnimation();
            lottieView.clearAnimation();
            lottieView.setImageDrawable(null);
        }
        if (view instanceof ExpandedImgView) {
            ExpandedImgView imageView = (ExpandedImgView) view;
            // The flag is set before the images are cleared, marking the view as gone from the
            // window.
            imageView.removedFromWindow = true;
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
        }
        ViewGroup contentLayout = this.contentLayout;
        // Emptying and hiding the content layout and the container on detach means a reattached
        // card starts blank until it is repopulated.
        if (view == contentLayout) {
            contentLayout.removeAllViews();
            this.contentLayout.setVisibility(View.INVISIBLE);
        }
        ViewGroup container = this.container;
        if (view == container) {
            container.removeAllViews();
            this.container.setVisibility(View.INVISIBLE);
        }
        if (view.getId() == R.id.mixer_flipper) {
            MixerFlipper flipper = (MixerFlipper) view;
            flipper.removeOnLayoutChangeListener(this);
            flipper.stopFlipping();
            flipper.removeAllViews();
        }
        if (view.getId() == R.id.root && !this.interactive) {
            boolean animatedNow = this.animated;
        }
        // The listener is removed from every detached view, so a view that is attached again needs
        // a new registration to be tracked.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        if (this.interactive) {
            changedView.getId();
        }
        // Only non-interactive cards start or stop frame updates here, and only when the tv view
        // itself changes. Updates start only for contentGap 2, and any non-visible state stops
        // them.
        if (!this.interactive && changedView.getId() == R.id.tv) {
            if (visibility == View.VISIBLE) {
                this.lightVariant = 0;
                if (this.contentGap == 2) {
                    int lightStyle = this.lightStyle;
                    if (lightStyle == 21) {
                        this.lightVariant = 1;
                    } else if (lightStyle == 22) {
                        this.lightVariant = 2;
                    } else if (lightStyle == 23) {
                        this.lightVariant = 3;
                    } else if (lightStyle == 24) {
                        this.lightVariant = 4;
                    }
                    startFrameUpdates();
                }
            } else {
                stopFrameUpdates();
            }
        }
        // The Lottie handling runs for every visibility change reported to this view, whether or
        // not it is interactive. Visible resumes any stopped animation, and anything else pauses
        // it with its repeat count reset.
        LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
        if (backView != null) {
            if (visibility == View.VISIBLE) {
                KeyPath keyPath = null;
                int i = this.style;
                if (i == 101) {
                    keyPath = new KeyPath("Fill 1", "*");
                } else if (i == 104) {
                    keyPath = new KeyPath("Shape Layer 1", "**");
                }
                if (keyPath != null) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                    backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                }
                if (!backView.isAnimating()) {
                    backView.setRepeatCount(0);
                    if (this.defaultIcon) {
                        backView.setRepeatCount(-1);
                    }
                    backView.playAnimation();
                }
            } else {
                backView.setRepeatCount(0);
                backView.pauseAnimation();
            }
        }
        LottieAnimationViewVis iconView = (LottieAnimationViewVis) findViewWithTag("icon");
        if (iconView != null) {
            if (visibility == View.VISIBLE) {
                if (!iconView.isAnimating()) {
                    iconView.setRepeatCount(-1);
                    iconView.playAnimation();
                }
            } else {
                iconView.setRepeatCount(0);
                iconView.pauseAnimation();
            }
        }
        LottieAnimationViewVis ledView = (LottieAnimationViewVis) findViewWithTag("led");
        if (ledView != null) {
            if (visibility == View.VISIBLE) {
                if (!ledView.isAnimating()) {
                    ledView.setRepeatCount(-1);
                    ledView.playAnimation();
                }
            } else {
                ledView.setRepeatCount(0);
                ledView.pauseAnimation();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.interactive) {
            // When an interactive card's window is hidden, its icon is flagged as removed, just as
            // on dismissal.
            if (visibility != View.VISIBLE && this.contentLayout != null) {
                int iconType = this.iconType;
                if (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10) {
                    View iconView = this.contentLayout.findViewById(R.id.icon);
                    if (iconView != null && (iconView instanceof ExpandedImgView)) {
                        ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).removedFromWindow = true;
                    }
                }
            }
        } else {
            // A non-interactive card handles its window visibility the same way as
            // onVisibilityChanged does for the tv view, for both frame updates and Lottie
            // animations.
            if (visibility == View.VISIBLE) {
                this.lightVariant = 0;
                if (this.contentGap == 2) {
                    int lightStyle = this.lightStyle;
                    if (lightStyle == 21) {
                        this.lightVariant = 1;
                    } else if (lightStyle == 22) {
                        this.lightVariant = 2;
                    } else if (lightStyle == 23) {
                        this.lightVariant = 3;
                    } else if (lightStyle == 24) {
                        this.lightVariant = 4;
                    }
                    startFrameUpdates();
                }
            } else {
                stopFrameUpdates();
            }
            LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
            if (backView != null) {
                if (visibility == View.VISIBLE) {
                    KeyPath keyPath = null;
                    int i = this.style;
                    if (i == 101) {
                        keyPath = new KeyPath("Fill 1", "*");
                    } else if (i == 104) {
                        keyPath = new KeyPath("Shape Layer 1", "**");
                    }
                    if (keyPath != null) {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                    }
                    if (!backView.isAnimating()) {
                        backView.setRepeatCount(0);
                        if (this.defaultIcon) {
                            backView.setRepeatCount(-1);
                        }
                        backView.playAnimation();
                    }
                } else {
                    backView.setRepeatCount(0);
                    backView.pauseAnimation();
                }
            }
            LottieAnimationViewVis iconView = (LottieAnimationViewVis) findViewWithTag("icon");
            if (iconView != null) {
                if (visibility == View.VISIBLE) {
                    if (!iconView.isAnimating()) {
                        iconView.setRepeatCount(-1);
                        iconView.playAnimation();
                    }
                } else {
                    iconView.setRepeatCount(0);
                    iconView.pauseAnimation();
                }
            }
            LottieAnimationViewVis ledView = (LottieAnimationViewVis) findViewWithTag("led");
            if (ledView != null) {
                if (visibility == View.VISIBLE) {
                    if (!ledView.isAnimating()) {
                        ledView.setRepeatCount(-1);
                        ledView.playAnimation();
                    }
                } else {
                    ledView.setRepeatCount(0);
                    ledView.pauseAnimation();
                }
            }
        }
        // A second pass for interactive cards that are not in a blocking state: being shown
        // records the seen preference and may start frame updates; being hidden stops them.
        if (!this.collapsing && !this.centered) {
            if (!this.defaultIcon && !this.animated && this.interactive) {
                if (visibility == View.VISIBLE) {
                    // Remember that the card has been shown at least once
                    if (!this.hasBeenSeen && !this.collapsing && !this.defaultIcon) {
                        PrefsHelper.getPreferences(getContext().getApplicationContext()).edit().putBoolean("isseen", true).apply();
                    }
                    this.lightVariant = 0;
                    if (this.contentGap == 2) {
                        int lightStyle = this.lightStyle;
                        if (lightStyle == 21) {
                            this.lightVariant = 1;
                        } else if (lightStyle == 22) {
                            this.lightVariant = 2;
                        } else if (lightStyle == 23) {
                            this.lightVariant = 3;
                        } else if (lightStyle == 24) {
                            this.lightVariant = 4;
                        }
                        startFrameUpdates();
                        return;
                    }
                } else {
                    stopFrameUpdates();
                }
            }
        }
    }

    /**
     * Adds a row for the newest entry and sets the auto-hide and keep-visible state for it.
     * Calling it again with the same map adds another row for the same last entry.
     */
    public final void addLatestEntry() {
        String currentKey = null;
        // The loop walks the whole key set and keeps the last key: in a LinkedHashMap this is the
        // most recently inserted entry. An empty map leaves it null, and nothing is added.
        for (Object key : this.entries.keySet()) {
            currentKey = (String) key;
        }
        if (currentKey == null) {
            return;
        }
        NotificationData currentEntry = (NotificationData) this.entries.get(currentKey);
        if (currentEntry == null) {
            return;
        }
        // The row tag and currentKey use the entry's own key field, not the map key it was found
        // under.
        String entryKey = currentEntry.key;
        // In icon-only mode the style is picked per entry: types 1 to 4 force style 2, and others
        // read ticker_style, which defaults to 2. The layout is rebuilt before the row is built,
        // so the row uses that style.
        if (this.iconOnly) {
            int i = currentEntry.type;
            if (i == 2 || i == 1 || i == 3 || i == 4) {
                this.style = 2;
            } else {
                this.style = PrefsHelper.getPreferences(getContext().getApplicationContext()).getInt("ticker_style", 2);
            }
            buildLayout(getContext());
        }
        View rowView = buildRow(currentEntry);
        // onLayoutChange reads this tag back to find the displayed entry, so it must equal the key
        // the entry is stored under.
        rowView.setTag(entryKey);
        this.currentKey = entryKey;
        this.container.addView(rowView);
        this.keepVisible = false;
        if (this.currentKey != null && this.currentKey.equals("ACTION_INTERACTIVE_LIMIT")) {
            this.groupKey = this.currentKey;
            this.keepVisible = false;
        }
        // Auto-hide is considered when a mode is set in displayMode 0, or when auto-on-lock is set
        // and the screen started off. Example: mode 2 with a clearable, non-ongoing entry sets
        // groupKey to this key and clears dismissable and keepVisible.
        if ((this.autoHideMode != 0 && this.displayMode == 0) || (this.autoOnLock && this.initialScreenOff)) {
            if ((this.autoHideMode == 1 && !currentEntry.ongoing && !this.dismissable) || (this.autoHideMode == 2 && !currentEntry.ongoing && currentEntry.clearable) || (this.autoOnLock && this.initialScreenOff)) {
                this.groupKey = this.currentKey;
                this.dismissable = false;
                this.keepVisible = false;
            }
            // Auto-on-lock with the screen initially off overrides the auto-hide outcome and keeps
            // the card visible.
            if (this.autoOnLock && this.initialScreenOff) {
                this.keepVisible = true;
            }
        }
        // This fixed key always wins last: it sets groupKey and forces keepVisible, whatever the
        // rules above decided.
        if (this.currentKey != null && this.currentKey.equals("713095999")) {
            this.groupKey = this.currentKey;
            this.keepVisible = true;
        }
    }
}
