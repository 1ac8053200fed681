/*
 * Renders a notification card as a RelativeLayout holding two pages, a collapsed container and an
 * expanded contentLayout, and swaps their visibility as the card expands or collapses. A
 * Choreographer frame loop animates the border gradient by rotating, sweeping, fading a phase or
 * pulsing a glare, using the mode picked in onAttachedToWindow. onDrawForeground then strokes
 * clipPath, outlinePath or borderPath with dashPaint, depending on which page is showing. Clicks
 * look up a NotificationData in entries by currentKey or groupKey, fire its PendingIntent, remove
 * it from the map and NotificationStore, and report to the GradientStyle callback. initViews must
 * run before attach, draw or click, since those paths use the views and paints it creates.
 */
package com.gartatra.notifications.ui.v;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.notifications.listener;
import com.gartatra.notifications.ui.Intro;
import com.gartatra.notifications.view.ExpandedImgView;
import com.gartatra.notifications.view.LottieAnimationViewVis;

import com.gartatra.notifications.data.NotificationStore;

import com.gartatra.notifications.compat.ActivityStartHelper;

import com.gartatra.notifications.model.NotificationData;

import com.gartatra.notifications.theme.Config;

import com.gartatra.notifications.widget.MixerFlipper;
import com.gartatra.notifications.callback.GradientStyle;
import java.util.Collection;
import java.util.LinkedHashMap;

/*
 * Composite UI component (RelativeLayout) responsible for rendering the
 * dynamic-island style card. Each card owns a collapsed container and an
 * expanded content page (contentLayout).
 */
public class Tv extends RelativeLayout implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
        View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {
    /**
     * Set once a root click expands the card; while true, onDrawForeground no longer strokes
     * clipPath.
     */
    public boolean actionTaken;
    public boolean isInitial;
    /**
     * doFrame re-posts itself only while this stays true and the view is attached.
     */
    public boolean frameLoopActive;
    public boolean hasLastAction;
    /**
     * When true, the stroke style used for contentGap 2 draws in backgroundColor instead of
     * baseColor.
     */
    public boolean glareActive;
    public boolean advancedNotch;
    public boolean animated;
    public boolean effectExpand;
    public boolean interactive;
    public PackageManager packageManager;
    public Handler handler;
    public Config config;
    public LinearGradient gradient;
    public int rowHeight;
    public int gravityOverride;
    public Paint dashPaint;
    public GradientDrawable background;
    public Path outlinePath;
    public Path borderPath;
    public Path clipPath;
    public RectF bounds2;
    public RectF bounds;
    /**
     * When true, suppresses the outlinePath stroke around the expanded page.
     */
    public boolean frontLocked;
    /**
     * True while the contentLayout page is shown (set by setCollapsed(true)); onDrawForeground
     * uses it to choose outlinePath over clipPath.
     */
    public boolean backVisible;
    public boolean frontSuppressed;
    public boolean backSuppressed;
    /**
     * Selects the stroke style in onDrawForeground: 1 draws white and then baseColor, 3 draws
     * baseColor only, 2 draws baseColor or backgroundColor; 0 draws nothing unless animated2 is
     * set.
     */
    public int contentGap;
    public int strokeWidth;
    /**
     * 1 strokes the clip and outline paths of the two pages; 0 strokes borderPath instead.
     */
    public int effectPlacement;
    public int cornerRadius2;
    public int baseColor;
    public int backgroundColor;
    public int lastActionTime;
    /**
     * Nanosecond stamp of the loop's first frame; zero means it is not yet stamped, and doFrame
     * measures elapsed time from it.
     */
    public long lastFrameTime;
    /**
     * Last angle or step applied to the shader matrix, so an unchanged value skips the matrix
     * update and the invalidate.
     */
    public int lastStep;
    public int animKey;
    /**
     * Animation mode used by doFrame (1 rotate, 2 sweep, 3 phase, 4 glare); it is 0 for no effect
     * and is set from animKey on attach.
     */
    public int frameCount;
    public GradientStyle callback;
    public LinearLayout contentLayout;
    public RelativeLayout container;
    public Matrix matrix;
    public int[] gradientColors;
    public int[] lastGradientColors;
    public boolean centered;
    public boolean animateIn;
    public boolean collapsing;
    /**
     * Once this many milliseconds have elapsed, doFrame ends the loop, unless animated2 keeps it
     * running.
     */
    public int durationMs;
    public boolean callbackActive;
    public boolean clickPending;
    public boolean clickPending2;
    public int displayMode;
    public boolean defaultIcon;
    /**
     * Raw map from notification key to NotificationData; the click handlers read entries from it
     * and remove them.
     */
    public LinkedHashMap entries;
    public String currentKey;
    public String activeKey;
    public String groupKey;
    public int accentColor;
    public int style;
    public int iconType;
    public boolean dimmed;
    public int notchAlIGN;
    /**
     * Read as loopForever in doFrame; it also lets strokes draw while the card is empty.
     */
    public boolean animated2;
    public boolean autoHide;
    public boolean hidden;
    public boolean empty;
    public boolean dismissable;

    /**
     * Runs once per display frame while the loop is active; each pass derives the effect from the
     * elapsed time and posts itself again.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        // With animated2 set, the loop ignores durationMs and keeps running even when the card is
        // empty.
        boolean loopForever = animated2;
        if (frameLoopActive && isAttachedToWindow()) {
            if (style == 97) {
                frameLoopActive = false;
                return;
            }
            if (empty && !loopForever) {
                frameLoopActive = false;
                return;
            }
            // The first frame after a reset stamps the start, so elapsedMs is 0 on that frame.
            if (lastFrameTime == 0L) {
                lastFrameTime = frameTimeNanos;
            }
            // Converts nanoseconds to milliseconds; for example, a gap of 1,500,000,000 ns gives
            // 1500 ms.
            long elapsedMs = (frameTimeNanos - lastFrameTime) / 1000000L;
            // The elapsedMs > 0 test keeps a durationMs of 0 from ending the loop on its very
            // first frame.
            if (elapsedMs > 0L && elapsedMs >= durationMs && !loopForever) {
                stopFrameLoop();
                // Modes 3 and 4 leave their effect reset to zero when the time runs out; modes 1
                // and 2 keep their last matrix.
                if (frameCount == 3) {
                    setPhase(0.0F);
                }
                if (frameCount == 4) {
                    setGlare(0.0F);
                    return;
                }
            } else {
                int mode = frameCount;
                if (mode == 1) {
                    // rotate the gradient once per second
                    int angle = (int) (elapsedMs % 1000L * 360L / 1000L);
                    // The angle changes at most 360 times per second, and equal values are
                    // skipped. For example, 1250 ms gives 250 * 360 / 1000 = 90 degrees.
                    if (angle != lastStep) {
                        lastStep = angle;
                        if (matrix != null) {
                            // Rotates about the centre of bounds, so the gradient spins in place
                            // over the card.
                            matrix.setRotate(angle, bounds.width() / 2.0F, bounds.height() / 2.0F);
                            try {
                                Shader shader = gradient;
                                if (shader != null) {
                                    shader.setLocalMatrix(matrix);
                                }
                            } catch (Exception ignored) {
                            }
                            invalidate();
                        }
                    }
                } else if (mode == 2) {
                    // sweep the gradient down and back up, one second each way
                    long cycle = elapsedMs / 1000L;
                    // This is the fraction of the current second; odd seconds reverse it. For
                    // example, 1300 ms gives cycle 1 and progress 0.3, which becomes 0.7, so the
                    // translation is 0.7 of the height.
                    float progress = (float) (elapsedMs % 1000L) / 1000L;
                    if (cycle % 2L != 0L) {
                        progress = 1.0F - progress;
                    }
                    // step serves only for change detection, splitting each one-second sweep into
                    // 360 steps.
                    int step = (int) (360.0F * progress);
                    if (step != lastStep) {
                        lastStep = step;
                        if (matrix != null && bounds != null) {
                            matrix.setTranslate(0.0F, bounds.height() * progress);
                            try {
                                Shader shader = gradient;
                                if (shader != null) {
                                    shader.setLocalMatrix(matrix);
                                }
                            } catch (Exception ignored) {
                            }
                            invalidate();
                        }
                    }
                } else if (mode == 3) {
                    // Phase falls from 1.0 to 0.1 over each second and then jumps back. For
                    // example, 500 ms gives 1 - 0.5 * 0.9 = 0.55.
                    setPhase(1.0F - (float) (elapsedMs % 1000L) / 1000L * 0.9F);
                } else if (mode == 4) {
                    long cycle = elapsedMs / 1000L;
                    float progress = (float) (elapsedMs % 1000L) / 1000L;
                    // Glare rises and falls between 0 and 0.85 over alternate seconds. For
                    // example, 1500 ms gives cycle 1 and progress 0.5, so 0.425, which is passed
                    // on as 7.65.
                    float glare = (cycle % 2L != 0L ? 1.0F - progress : progress) * 0.85F;
                    if (glare < 1.0F) {
                        setGlare(glare * 18.0F);
                    }
                }
                // The loop re-posts only while it is still active and attached, so stopping it or
                // detaching the view ends it after the current frame.
                if (frameLoopActive && isAttachedToWindow()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        }
    }

    /**
     * Deactivates the callback once, with callbackActive guarding against repeats, clears the
     * animateIn and autoHide flags, hides the expanded page and hands off to dismiss().
     */
    public final void closeExpanded() {
        if (interactive && callbackActive && callback != null) {
            callback.setActive(false);
            callbackActive = false;
        }
        animateIn = false;
        autoHide = false;
        contentLayout.setVisibility(View.INVISIBLE);
        dismiss();
    }

    /**
     * With true, shows the collapsed container and starts the frame loop; with false, stops the
     * loop and hides the container. contentLayout is hidden in every case, even when centered
     * returns early.
     */
    public final void setExpanded(boolean z) {
        if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);
        if (centered) return;
        if (container == null || contentLayout == null) return;
        if (!z) {
            stopFrameLoop();
            container.setVisibility(View.INVISIBLE);
            return;
        }
        contentLayout.setVisibility(View.INVISIBLE);
        // For icon types 0, 1, 9 and 10, sets the released field on an ExpandedImgView icon before
        // that page goes away.
        if (contentLayout != null && (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10)) {
            View glideLayer = contentLayout.findViewById(R.id.icon);
            if (glideLayer != null && glideLayer instanceof ExpandedImgView) {
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).released = true;
            }
        }
        container.setVisibility(View.VISIBLE);
        // With backVisible false, onDrawForeground strokes clipPath around the container rather
        // than outlinePath.
        backVisible = false;
        startFrameLoop();
    }

    /**
     * Changes only the container page; contentLayout and the frame loop are left as they are.
     */
    public final void setOverlayVisible(boolean z) {
        if (container != null) container.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes bounds, invalidates, and returns bounds padded by 10 px. For notch alignments
     * other than 3, 4, 6 and 7, the left and top edges are pinned at -10. For example, bounds
     * (20,5,120,45) gives (-10,-10,130,55) in that case and (10,-5,130,55) otherwise.
     */
    public RectF getBounds() {
        updateBounds(false);
        measureExpandedBounds();
        invalidate();
        if (notchAlIGN != 3 && notchAlIGN != 4 && notchAlIGN != 7 && notchAlIGN != 6) {
            return new RectF(-10.0F, -10.0F, bounds.right + 10.0F, bounds.bottom + 10.0F);
        }
        return new RectF(bounds.left - 10.0F, bounds.top - 10.0F, bounds.right + 10.0F, bounds.bottom + 10.0F);
    }

    /**
     * When a stroke style and placement are set with effectExpand, shifts all four edges by half
     * the stroke using int division (strokeWidth 5 gives 2). The rectangle moves right and down;
     * its size is unchanged.
     */
    public RectF getBoundsExpanded() {
        RectF expanded = measureExpandedBounds();
        if (effectExpand && contentGap != 0 && effectPlacement != 0) {
            float offset = strokeWidth / 2;
            return new RectF(expanded.left + offset, expanded.top + offset, expanded.right + offset, expanded.bottom + offset);
        }
        return expanded;
    }

    public void getDynamicColors() {
    }

    /**
     * Returns the bounds field itself, not a copy, so a caller that changes the rectangle changes
     * this view's state.
     */
    public RectF getRectBounds() {
        updateBounds(true);
        return bounds;
    }

    public int getTvId() {
        return style;
    }

    public int getXId() {
        return iconType;
    }

    /**
     * Divides by the screen density; for example, 84 px at density 2.625 gives 32 dp.
     */
    public final float pxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * With true, shows contentLayout, hides the container and sets backVisible, starting the loop
     * only when effectExpand is set. With false, stops the loop and hides contentLayout but does
     * not re-show the container. Both views must exist, since the true branch does not check for
     * null.
     */
    public final void setCollapsed(boolean z) {
        if (centered) return;
        if (z) {
            if (effectExpand) startFrameLoop();
            container.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            backVisible = true;
            return;
        }
        stopFrameLoop();
        contentLayout.setVisibility(View.INVISIBLE);
        if (contentLayout != null && (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10)) {
            View glideLayer = contentLayout.findViewById(R.id.icon);
            if (glideLayer != null && glideLayer instanceof ExpandedImgView) {
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).released = true;
            }
        }
        backVisible = false;
    }

    public final String getAppLabel(String packageName) {
        try {
            PackageManager pm = getContext().getPackageManager();
            // A package that is not installed yields an empty label rather than an exception.
            return pm.getApplicationInfo(packageName, 128).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns true if any entry has seen false; an empty map gives false, and entries must not be
     * null.
     */
    public final boolean hasUnseen() {
        for (NotificationData d : (Collection<NotificationData>) entries.values()) if (!d.seen) return true;
        return false;
    }

    public final void initViews(Context ctx) {
        // Only a tas or listener context counts as interactive, and only then are click listeners
        // attached and callbacks made.
        this.interactive = (ctx instanceof tas) || (ctx instanceof listener);
        this.animated = ctx instanceof Intro;
        setTag("tv");
        setId(R.id.tv);
        // Lets this layout's own draw pass run, which ViewGroups skip by default.
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
        setSelected(true);
        setFitsSystemWindows(false);
        // With clipping off, strokes and children may extend past this view's bounds, which
        // matches the 10 px padding that getBounds reports.
        setClipChildren(false);
        setClipToPadding(false);
        addOnLayoutChangeListener(this);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
        this.dashPaint = new Paint();
        this.background = new GradientDrawable();
        this.container = new RelativeLayout(getContext());
        this.contentLayout = new LinearLayout(getContext());
        // Removing before adding keeps the listener from being registered twice if initViews runs
        // again.
        this.contentLayout.removeOnAttachStateChangeListener(this);
        this.contentLayout.addOnAttachStateChangeListener(this);
        if (this.interactive) this.container.setOnClickListener(this);
        if (this.interactive) this.container.setOnLongClickListener(this);
        this.contentLayout.setClickable(true);
        this.contentLayout.setFocusable(true);
        if (this.interactive) contentLayout.setOnClickListener(this);
        if (this.interactive) this.contentLayout.setOnLongClickListener(this);
        // Settings load last, after the paints and both pages exist.
        loadSettings(ctx);
    }

    /**
     * Creates a fresh main-thread handler on each attach; onDetachedFromWindow relies on it being
     * non-null.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.handler = new Handler(Looper.getMainLooper());
        this.frameCount = 0;
        // Animation modes apply only for contentGap 2 with animated2. animKey values 21 to 24 map
        // to modes 1 to 4; for example, 22 selects the sweep.
        if (contentGap == 2 && animated2) {
            if (animKey == 21) this.frameCount = 1;
            else if (animKey == 22) this.frameCount = 2;
            else if (animKey == 23) this.frameCount = 3;
            else if (animKey == 24) this.frameCount = 4;
            // The loop starts even when animKey matched nothing; frameCount then stays 0 and the
            // frames only count time.
            startFrameLoop();
        }
    }

    /**
     * Sends each click to a branch by the id of the tapped view. The root view expands the card or
     * fires the intent, the text views fire the intent, open removes and fires, minimize
     * collapses, and dismiss removes the entry.
     */
    @Override
    public final void onClick(View v) {
        if (entries == null) return;
        // While dimmed, a tap on the expanded text only clears dimmed and is otherwise consumed.
        if ((v.getId() == R.id.expanded || v.getId() == R.id.title || v.getId() == R.id.msgg) && dimmed) {
            dimmed = false;
            return;
        }
        // A pending click targets groupKey; clickPending2 turns into autoHide for this one click.
        String keyTarget = clickPending ? groupKey : currentKey;
        if (clickPending2) {
            autoHide = true;
            clickPending2 = false;
        }
        // With autoHide set, the lookup always uses currentKey, whatever clickPending says.
        NotificationData notificationData = (NotificationData) entries.get(!autoHide ? keyTarget : currentKey);
        if (notificationData == null) return;
        int actionType = notificationData.type;
        PendingIntent tvIntent = notificationData.contentIntent;
        // Only entries of type 0 go on past this point.
        if (actionType != 0) return;
        if (clickPending) {
            notificationData.clicked = true;
        }
        // Only direct clicks report the notification as handled; clicks re-routed through
        // performClick do not.
        if (!clickPending && interactive && callback != null) {
            callback.onNotificationHandled(currentKey);
        }
        if (!autoHide && actionType != 0 && actionType != 1) return;
        if (v.getId() == R.id.root) {
            MixerFlipper mixerFlipper = container.findViewById(R.id.mixer_flipper);
            if (mixerFlipper != null) mixerFlipper.stopFlipping();
            // A non-zero accentColor on a direct click, or a host that is not interactive, fires
            // the intent instead of expanding. defaultIcon, collapsing or a missing intent make
            // the click do nothing.
            if ((accentColor != 0 && !clickPending) || !interactive) {
                if (defaultIcon || collapsing || tvIntent == null) return;
                try {
                    // Below API 34 the intent is sent plainly; from 34 on, an ActivityOptions
                    // bundle prepared by ActivityStartHelper goes with it. A cancelled intent is
                    // ignored.
                    if (Build.VERSION.SDK_INT < 34) {
                        tvIntent.send();
                    } else {
                        ActivityOptions onlyNotSuspended = ActivityOptions.makeBasic();
                        ActivityStartHelper.prepareOptions(onlyNotSuspended);
                        tvIntent.send(null, 0, null, null, null, null, onlyNotSuspended.toBundle());
                    }
                } catch (PendingIntent.CanceledException ignored) {
                }
                return;
            }
            if (contentLayout == null) return;
            // activeKey records which entry the expanded page now shows.
            if (clickPending && !autoHide) {
                activeKey = groupKey;
            } else {
                activeKey = currentKey;
            }
            // A pending click hides the collapsed container first.
            if (clickPending) setExpanded(false);
            applyExpandedLayout();
            applyCardStyle();
            // Stops the clipPath stroke around the now-replaced collapsed page.
            actionTaken = true;
            if (interactive && callback != null) {
                callback.onExpanded(true, clickPending, animateIn);
            }
            invalidate();
            // Both flags are cleared so the next tap targets currentKey again.
            clickPending = false;
            autoHide = false;
        } else if (v.getId() == R.id.expanded || v.getId() == R.id.title || v.getId() == R.id.msgg) {
            // Ignored while animateIn is set; otherwise the entry stays in the map and only its
            // intent fires.
            if (animateIn) return;
            if (interactive && callbackActive && callback != null) {
                callback.setActive(false);
                callbackActive = false;
            }
            if (tvIntent != null) try {
                if (Build.VERSION.SDK_INT < 34) {
                    tvIntent.send();
                } else {
                    ActivityOptions onlyNotSuspended2 = ActivityOptions.makeBasic();
                    ActivityStartHelper.prepareOptions(onlyNotSuspended2);
                    tvIntent.send(null, 0, null, null, null, null, onlyNotSuspended2.toBundle());
                }
            } catch (PendingIntent.CanceledException ignored2) {
            }
        } else if (v.getId() == R.id.open || v.getId() == R.id.openf) {
            // Without animateIn, re-runs the click as a root tap with autoHide and clickPending
            // set. It then expands currentKey without reporting it as handled; this works only
            // when the container has this listener, that is, when interactive.
            if (!animateIn) {
                autoHide = true;
                clickPending = true;
                container.performClick();
                return;
            }
            // The intent was captured before the removal, so it still fires after the entry leaves
            // the map and the store.
            backVisible = false;
            entries.remove(currentKey);
            NotificationStore.getInstance().remove(getContext(), currentKey);
            if (interactive && callback != null) {
                callback.onNotificationRemoved(currentKey);
            }
            if (interactive && callbackActive && callback != null) {
                callback.setActive(false);
                callbackActive = false;
            }
            // The card re-renders only when unseen entries remain; otherwise the view is left as
            // it is.
            if (!entries.isEmpty() && hasUnseen()) {
                setData(null);
            }
            if (tvIntent != null) try {
                if (Build.VERSION.SDK_INT < 34) {
                    tvIntent.send();
                } else {
                    ActivityOptions onlyNotSuspended3 = ActivityOptions.makeBasic();
                    ActivityStartHelper.prepareOptions(onlyNotSuspended3);
                    tvIntent.send(null, 0, null, null, null, null, onlyNotSuspended3.toBundle());
                }
            } catch (PendingIntent.CanceledException ignored3) {
            }
        } else if (v.getId() == R.id.minimze || v.getId() == R.id.minimzef) {
            // Collapses without removing the entry; a hidden card instead clears hidden and
            // re-renders through setData(null).
            dismissable = true;
            autoHide = false;
            animateIn = false;
            if (interactive && callbackActive && callback != null) {
                callback.setActive(false);
                callbackActive = false;
            }
            if (interactive && callback != null) {
                callback.onNotificationHandled(currentKey);
            }
            if (hidden) {
                hidden = false;
                setData(null);
                return;
            }
            contentLayout.setVisibility(View.INVISIBLE);
            dismiss();
        } else if (v.getId() == R.id.dismiss) {
            // Removes the entry and re-renders if any unseen entries remain. Otherwise, even with
            // seen entries still in the map, the card is marked empty and onAllDismissed is
            // reported.
            backVisible = false;
            entries.remove(currentKey);
            NotificationStore.getInstance().remove(getContext(), currentKey);
            if (interactive && callback != null) {
                callback.onNotificationRemoved(currentKey);
            }
            if (!entries.isEmpty() && hasUnseen()) {
                setData(null);
                return;
            }
            setIsEmpty(true);
            invalidate();
            if (interactive && callback != null) {
                callback.onAllDismissed();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Depends on the handler that onAttachedToWindow creates; pending posts are dropped before
        // it is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        clearAnimation();
        stopFrameLoop();
        frontSuppressed = false;
        backSuppressed = false;
        // Releases the icon and drops its image for icon types 0, 1, 9 and 10.
        if (contentLayout != null && (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10)) {
            View glideLayer = contentLayout.findViewById(R.id.icon);
            if (glideLayer != null && glideLayer instanceof ExpandedImgView) {
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).released = true;
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).setImageDrawable(null);
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).setImageBitmap(null);
            }
        }
        // The overlays tagged back, icon and led are stopped and their drawables are dropped.
        LottieAnimationViewVis lottieOverlay = (LottieAnimationViewVis) findViewWithTag("back");
        if (lottieOverlay != null) {
            lottieOverlay.clearColorFilter();
            lottieOverlay.setRepeatCount(0);
            lottieOverlay.pauseAnimation();
            lottieOverlay.cancelAnimation();
            lottieOverlay.clearAnimation();
            lottieOverlay.setImageDrawable(null);
        }
        LottieAnimationViewVis iconLayer = (LottieAnimationViewVis) findViewWithTag("icon");
        if (iconLayer != null) {
            iconLayer.clearColorFilter();
            iconLayer.setRepeatCount(0);
            iconLayer.pauseAnimation();
            iconLayer.cancelAnimation();
            iconLayer.clearAnimation();
            iconLayer.setImageDrawable(null);
        }
        LottieAnimationViewVis ledIndicator = (LottieAnimationViewVis) findViewWithTag("led");
        if (ledIndicator != null) {
            ledIndicator.clearColorFilter();
            ledIndicator.setRepeatCount(0);
            ledIndicator.pauseAnimation();
            ledIndicator.clearAnimation();
            ledIndicator.setImageDrawable(null);
        }
        // The container must exist here; detaching a view that never ran initViews would fail at
        // this point.
        MixerFlipper flipper = container.findViewById(R.id.mixer_flipper);
        if (flipper != null) flipper.stopFlipping();
        if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);
        if (container != null) container.setVisibility(View.INVISIBLE);
        // The superclass runs last, after all of this view's own animation and loop state is torn
        // down.
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Draws after the children, so the strokes land on top of both pages.
     */
    @Override
    public final void onDrawForeground(Canvas canvas) {
        // Snapshots the fields into locals for the checks below.
        boolean z = centered;
        boolean buu = animated2;
        Path cp = clipPath;
        Path op = outlinePath;
        super.onDrawForeground(canvas);
        // Nothing is drawn when contentGap is 0 without animated2, or when style is 97.
        if ((contentGap != 0 || buu) && style != 97) {
            // With placement 1, clipPath is stroked around the collapsed container until
            // actionTaken is set, and outlinePath around the expanded page when it is showing or
            // centered.
            if (effectPlacement == 1 && (!empty || buu) && !collapsing && !z) {
                if (!frontSuppressed && !actionTaken && container != null && container.getParent() != null && !backVisible && cp != null && !cp.isEmpty()) {
                    // Draws the same path twice, white (-1) first and then baseColor, so a
                    // translucent baseColor blends over white.
                    if (contentGap == 1) {
                        dashPaint.setColor(-1);
                        canvas.drawPath(cp, dashPaint);
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(cp, dashPaint);
                    } else if (contentGap == 3) {
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(cp, dashPaint);
                    } else if (contentGap == 2) {
                        dashPaint.setColor(baseColor);
                        if (glareActive) dashPaint.setColor(backgroundColor);
                        canvas.drawPath(cp, dashPaint);
                    }
                }
                // The outline stroke needs effectExpand, a non-empty outlinePath and a
                // contentLayout that is still attached to a parent.
                if (!backSuppressed && !frontLocked && contentLayout != null && contentLayout.getParent() != null && (backVisible || z) && effectExpand && op != null && !op.isEmpty()) {
                    if (contentGap == 1) {
                        dashPaint.setColor(-1);
                        canvas.drawPath(op, dashPaint);
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(op, dashPaint);
                        return;
                    } else if (contentGap == 3) {
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(op, dashPaint);
                        return;
                    } else if (contentGap == 2) {
                        dashPaint.setColor(baseColor);
                        if (glareActive) dashPaint.setColor(backgroundColor);
                        canvas.drawPath(op, dashPaint);
                        return;
                    }
                }
                return;
            }
            // borderPath is skipped for notch alignments 3, 4, 6 and 7 without animated2, and also
            // while the expanded page shows, when empty, centered or collapsing, or when
            // displayMode is non-zero.
            if (effectPlacement != 0 || ((notchAlIGN == 3 || notchAlIGN == 4 || notchAlIGN == 7 || notchAlIGN == 6) && !buu) || backVisible || ((empty && !buu) || z || collapsing || displayMode != 0 || this.borderPath == null || this.borderPath.isEmpty())) {
                return;
            }
            // Uses the same three stroke styles as the clip and outline paths, applied here to the
            // border.
            if (contentGap == 1) {
                dashPaint.setColor(-1);
                canvas.drawPath(borderPath, dashPaint);
                dashPaint.setColor(baseColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            } else if (contentGap == 3) {
                dashPaint.setColor(baseColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            } else if (contentGap == 2) {
                dashPaint.setColor(baseColor);
                if (glareActive) dashPaint.setColor(backgroundColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            }
            return;
        }
    }
}
