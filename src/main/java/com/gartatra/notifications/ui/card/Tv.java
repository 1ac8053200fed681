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
package com.gartatra.notifications.ui.card;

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
import java.util.LinkedHashMap;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import prefs.PrefsHelper;
import android.graphics.DashPathEffect;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import anim.AnimationEndListener;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import util.ColorResolver;
import widget.ScaledDrawable;
import java.util.Arrays;
import java.util.Map;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.gartatra.notifications.ui.SaStyle;
import android.app.KeyguardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;
import com.google.android.material.imageview.ShapeableImageView;
import app.span.BlurEffects;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import android.app.Notification;
import android.content.ContextWrapper;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import com.gartatra.notifications.utils.VerticalTextView;
import anim.KenBurnsTransition;
import listeners.ButtonActionListener;
import listeners.IconActionListener;
import app.span.RateOkClickListener;
import java.text.SimpleDateFormat;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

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
     * Set by an expanding long press; the next layout of the tv view taller than half of expandedBounds'
     * height runs the collapse sequence and clears it.
     */
    public boolean actionTaken;
    /**
     * doFrame re-posts itself only while this stays true and the view is attached.
     */
    public boolean frameLoopActive;
    public boolean hasLastAction;
    /**
     * When true, the stroke style used for effect 2 draws in backgroundColor instead of
     * baseColor.
     */
    public boolean glareActive;
    public boolean advancedNotch;
    /**
     * Together with interactive: loadSettings skips buildLayout only when interactive is true and
     * this is false.
     */
    public boolean animated;
    public boolean effectExpand;
    public boolean interactive;
    public PackageManager packageManager;
    /**
     * Created on the main looper the first time switchLayout needs it, then reused.
     */
    public Handler handler;
    /**
     * Themed context built lazily with the MaterialComponents DayNight theme and shared by every
     * `ShapeableImageView` and Lottie view that `buildRow` creates.
     */
    public Config config;
    public LinearGradient gradient;
    /**
     * Full real display height in pixels, from the same getRealSize call.
     */
    public int screenHeight;
    public int widthOverrideDp;
    /**
     * Outline paint. Every loadSettings strips its mask filter, path effect and shader before
     * choosing new ones.
     * Used by `setGlare` without a null check when `effect` is 2 and `effectStyle` is 24.
     */
    public Paint dashPaint;
    public GradientDrawable background;
    public Path outlinePath;
    public Path borderPath;
    /**
     * Measured with PathMeasure to get dashLength when effectStyle is 23 or 24.
     */
    public Path clipPath;
    /**
     * Its width gives the normal horizontal dismiss and dim thresholds; its height is the
     * reference for the expand check in onLayoutChange.
     * Card rectangle in screen pixels produced by updateLayout; applyStyleBackground sizes its
     * gradient from it, so it must be set before that gradient path runs.
     * Must be non-null with positive width and height, or no paths are rebuilt and dispatchDraw
     * draws children unclipped.
     * Row size: its width and height drive nearly every size and margin in `buildRow`, which reads
     * it directly, so it must be non-null.
     */
    public RectF cardBounds;
    /**
     * Its width gives the horizontal dismiss threshold while backVisible is set; its height is the
     * reference for the collapse check in onLayoutChange.
     * Result of updateClipBounds, replaced with a new RectF on each call.
     */
    public RectF expandedBounds;
    /**
     * When true, suppresses the outlinePath stroke around the expanded page.
     * A one-shot flag: the next layout of the tv view shorter than twice cardBounds's height runs the
     * expand sequence and clears it.
     * Set to true by dismiss.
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
     * baseColor only, 2 draws baseColor or backgroundColor; 0 draws nothing unless effectPreview is
     * set.
     * Holds the "effect" setting. 1 selects an outer blur outline, and 2 or 3 a plain stroke.
     * Copied from the effect argument of the SaStyle constructor.
     */
    public int effect;
    /**
     * Half a millimetre in pixels (TypedValue unit 5 is millimetres), truncated to int. Used as
     * both outline stroke width and blur radius.
     * Stroke width of the action button outline, and also their padding unit. Preview buttons get
     * 3x horizontal and 1x vertical padding; live buttons get 3x and 2x. With 2 that is 6/2 and
     * 6/4 px.
     */
    public int strokeWidth;
    /**
     * 1 strokes the clip and outline paths of the two pages; 0 strokes borderPath instead.
     * Read from effect_placment, or from effect_placment_temp while effectLoaded is set.
     */
    public int effectPlacement;
    public int customHeight;
    public int baseColor;
    /**
     * Fill color of the rounded card background drawable.
     */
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
    /**
     * Holds the effectStyle setting. 21 and 22 pick gradient strokes, 23 and 24 measure the clip
     * path.
     * Holds the effectStyle argument of the SaStyle constructor, only when that value is non-zero.
     */
    public int effectStyle;
    /**
     * Animation mode used by doFrame (1 rotate, 2 sweep, 3 phase, 4 glare); it is 0 for no effect
     * and is set from effectStyle on attach.
     * Reset to 0 in setIsEmpty(false), then set to 1 through 4 from effectStyle 21 through 24 when
     * effect is 2.
     * Derived from effectStyle on each visible transition: 21 to 24 map to 1 to 4. Any other value,
     * or an effect other than 2, leaves it at 0.
     */
    public int effectAnimation;
    /**
     * Its onExpandChanged(false, false, false) is called by dismiss, but only when interactive is set and
     * animated is not.
     */
    public GradientStyle callback;
    /**
     * Receives the rounded card background unless iconType is 8. dismiss makes it INVISIBLE.
     */
    public LinearLayout contentLayout;
    /**
     * Searched for the flipper by id on every `rebuildItems` call and never null-checked.
     */
    public RelativeLayout container;
    public Matrix matrix;
    /**
     * Built fresh as {0, baseColor} on each gradient setup. It is compared by content with
     * lastGradientColors to decide whether gradient must be rebuilt.
     * Transparent-to-colour pair for the border gradient; compared by content with
     * lastGradientColors so the shader is rebuilt only when the colour changes.
     */
    public int[] gradientColors;
    public int[] lastGradientColors;
    public boolean centered;
    public boolean animateIn;
    /**
     * Passed to both Lottie views' setPrestyle and setIsHeavy in preview mode. It is true from the
     * (Context, int) constructor and false from the others.
     */
    public boolean stylePreview;
    /**
     * Once this many milliseconds have elapsed, doFrame ends the loop, unless effectPreview keeps it
     * running.
     */
    public int durationMs;
    /**
     * Records whether the listener was last told it is active; setIsEmpty reports false only once
     * and then clears this.
     */
    public boolean callbackActive;
    public boolean clickPending;
    public boolean autoHidePending;
    /**
     * Set to the display rotation when it is 1 or 3 (the two sideways rotations), otherwise 0.
     * Set by updateLayout to the display rotation when it is 1 or 3 (sideways) and to MODE_NONE
     * otherwise, or when the caller forces the upright layout.
     * Set by updateClipBounds to 1 or 3 for those rotations and to 0 otherwise, so rotation 2 is
     * treated the same as rotation 0.
     */
    public int displayMode;
    public boolean defaultIcon;
    // Notification data store
    /**
     * Raw map from notification key to NotificationData; the click handlers read entries from it
     * and remove them.
     * Entries keyed by notification key, with NotificationData values. Insertion order is kept, so
     * the last key is the newest entry.
     * Insertion-ordered map keyed by package name, so a new entry for a package replaces that
     * package's earlier one.
     * Entries keyed by notification, created with access order off so iteration follows insertion
     * order; setData replaces its contents in place.
     * Raw map whose values are cast to NotificationData and looked up by currentKey.
     * Raw map from key to entry. Values are cast to `NotificationData` in `rebuildItems`, and its
     * insertion order decides the order of the rows.
     */
    public LinkedHashMap<String, NotificationData> entries;
    /**
     * Key of the entry now shown. addLatestEntry sets it to the newest entry, and later flipper
     * layout passes replace it with the displayed row's tag.
     * After `rebuildItems`, `currentKey` holds the key of the oldest entry, because that entry is
     * processed last. `groupKey` keeps the last key that matched one of the grouping rules and is
     * never cleared there.
     */
    public String currentKey;
    /**
     * Remembers which entry was current when the card was expanded by a long press.
     * Key into entries for the notification shown in the live branch; with no entry under it, only
     * the card padding is set.
     */
    public String activeKey;
    public String groupKey;
    public int clickToExpand;
    /**
     * Assigned only by the constructor that takes a Context and an int.
     */
    public int style;
    /**
     * Layout variant selector that decides which views exist and how they are filled. Groups 0, 1,
     * 9 and 10 use a full-image ExpandedImgView background; 2, 3, 5, 6, 7, 8 and 22 use a
     * ShapeableImageView icon; 4 adds two Lottie views.
     */
    public int iconType;
    public boolean dimmed;
    /**
     * Read as loopForever in doFrame; it also lets strokes draw while the card is empty.
     * `effectPreview` is copied into `slim` in `buildRow`. When it is set, the profile placeholder,
     * the badge icon and the app-label text are left out.
     */
    public boolean effectPreview;
    /**
     * Set from clipToOutline in buildExpandedLayout and cleared again once the fx layout has been
     * inflated.
     */
    public boolean autoHide;
    public boolean hidden;
    /**
     * While set, the intercept method claims every touch and the gesture logic is skipped.
     */
    public boolean empty;
    /**
     * Read by the autoHideMode 1 rule in addLatestEntry and cleared when that rule or any other
     * auto-hide rule matches.
     */
    public boolean dismissable;

    /**
     * Runs once per display frame while the loop is active; each pass derives the effect from the
     * elapsed time and posts itself again.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        // With effectPreview set, the loop ignores durationMs and keeps running even when the card is
        // empty.
        boolean loopForever = effectPreview;
        RectF bounds = this.cardBounds;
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
                if (effectAnimation == 3) {
                    setPhase(0.0F);
                }
                if (effectAnimation == 4) {
                    setGlare(0.0F);
                    return;
                }
            } else {
                int mode = effectAnimation;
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
            callback.setTouchable(false);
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
    public final void setExpanded(boolean show) {
        if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);
        if (centered) return;
        if (container == null || contentLayout == null) return;
        if (!show) {
            stopFrameLoop();
            container.setVisibility(View.INVISIBLE);
            return;
        }
        contentLayout.setVisibility(View.INVISIBLE);
        // For icon types 0, 1, 9 and 10, sets the released field on an ExpandedImgView icon before
        // that page goes away.
        if (contentLayout != null && (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10)) {
            View iconView = contentLayout.findViewById(R.id.icon);
            if (iconView != null && iconView instanceof ExpandedImgView) {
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
    public final void setOverlayVisible(boolean visible) {
        if (container != null) container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes bounds, invalidates, and returns bounds padded by 10 px. For placements
     * other than 3, 4, 6 and 7, the left and top edges are pinned at -10. For example, bounds
     * (20,5,120,45) gives (-10,-10,130,55) in that case and (10,-5,130,55) otherwise.
     */
    public RectF getBounds() {
        updateLayout(false);
        updateClipBounds();
        invalidate();
        RectF bounds = this.cardBounds;
        if (placement != 3 && placement != 4 && placement != 7 && placement != 6) {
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
        RectF expanded = updateClipBounds();
        if (effectExpand && effect != 0 && effectPlacement != 0) {
            float offset = strokeWidth / 2;
            return new RectF(expanded.left + offset, expanded.top + offset, expanded.right + offset, expanded.bottom + offset);
        }
        return expanded;
    }

    public void getDynamicColors() {
    }

    /**
     * Returns the cardBounds field itself, not a copy, so a caller that changes the rectangle changes
     * this view's state.
     */
    public RectF getRectBounds() {
        updateLayout(true);
        return cardBounds;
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
    public final void setCollapsed(boolean showContent) {
        if (centered) return;
        if (showContent) {
            if (effectExpand) startFrameLoop();
            container.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            backVisible = true;
            return;
        }
        stopFrameLoop();
        contentLayout.setVisibility(View.INVISIBLE);
        if (contentLayout != null && (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10)) {
            View iconView = contentLayout.findViewById(R.id.icon);
            if (iconView != null && iconView instanceof ExpandedImgView) {
                ((ExpandedImgView) contentLayout.findViewById(R.id.icon)).released = true;
            }
        }
        backVisible = false;
    }

    public final String getAppLabel(String packageName) {
        try {
            PackageManager pm = getContext().getPackageManager();
            // A package that is not installed yields an empty label rather than an exception.
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns true if any entry has seen false; an empty map gives false, and entries must not be
     * null.
     */
    public final boolean hasUnseen() {
        for (NotificationData d : entries.values()) if (!d.seen) return true;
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
        this.effectAnimation = 0;
        // Animation modes apply only for effect 2 with effectPreview. effectStyle values 21 to 24 map
        // to modes 1 to 4; for example, 22 selects the sweep.
        if (effect == 2 && effectPreview) {
            if (effectStyle == 21) this.effectAnimation = 1;
            else if (effectStyle == 22) this.effectAnimation = 2;
            else if (effectStyle == 23) this.effectAnimation = 3;
            else if (effectStyle == 24) this.effectAnimation = 4;
            // The loop starts even when effectStyle matched nothing; effectAnimation then stays 0 and the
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
        // A pending click targets groupKey; autoHidePending turns into autoHide for this one click.
        String keyTarget = clickPending ? groupKey : currentKey;
        if (autoHidePending) {
            autoHide = true;
            autoHidePending = false;
        }
        // With autoHide set, the lookup always uses currentKey, whatever clickPending says.
        NotificationData notificationData = entries.get(!autoHide ? keyTarget : currentKey);
        if (notificationData == null) return;
        int actionType = notificationData.type;
        PendingIntent contentIntent = notificationData.contentIntent;
        // Only entries of type 0 go on past this point.
        if (actionType != 0) return;
        if (clickPending) {
            notificationData.seen = true;
        }
        // Only direct clicks report the notification as handled; clicks re-routed through
        // performClick do not.
        if (!clickPending && interactive && callback != null) {
            callback.onNotificationSeen(currentKey);
        }
        if (!autoHide && actionType != 0 && actionType != 1) return;
        if (v.getId() == R.id.root) {
            MixerFlipper mixerFlipper = container.findViewById(R.id.mixer_flipper);
            if (mixerFlipper != null) mixerFlipper.stopFlipping();
            // A non-zero clickToExpand on a direct click, or a host that is not interactive, fires
            // the intent instead of expanding. defaultIcon, stylePreview or a missing intent make
            // the click do nothing.
            if ((clickToExpand != 0 && !clickPending) || !interactive) {
                if (defaultIcon || stylePreview || contentIntent == null) return;
                try {
                    // Below API 34 the intent is sent plainly; from 34 on, an ActivityOptions
                    // bundle prepared by ActivityStartHelper goes with it. A cancelled intent is
                    // ignored.
                    if (Build.VERSION.SDK_INT < 34) {
                        contentIntent.send();
                    } else {
                        ActivityOptions options = ActivityOptions.makeBasic();
                        ActivityStartHelper.prepareOptions(options);
                        contentIntent.send(null, 0, null, null, null, null, options.toBundle());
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
            buildExpandedLayout();
            applyCardStyle();
            // Stops the clipPath stroke around the now-replaced collapsed page.
            actionTaken = true;
            if (interactive && callback != null) {
                callback.onExpandChanged(true, clickPending, animateIn);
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
                callback.setTouchable(false);
                callbackActive = false;
            }
            if (contentIntent != null) try {
                if (Build.VERSION.SDK_INT < 34) {
                    contentIntent.send();
                } else {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    ActivityStartHelper.prepareOptions(options);
                    contentIntent.send(null, 0, null, null, null, null, options.toBundle());
                }
            } catch (PendingIntent.CanceledException ignored) {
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
            NotificationStore.getInstance().removeNotification(getContext(), currentKey);
            if (interactive && callback != null) {
                callback.onNotificationRemoved(currentKey);
            }
            if (interactive && callbackActive && callback != null) {
                callback.setTouchable(false);
                callbackActive = false;
            }
            // The card re-renders only when unseen entries remain; otherwise the view is left as
            // it is.
            if (!entries.isEmpty() && hasUnseen()) {
                setData(null);
            }
            if (contentIntent != null) try {
                if (Build.VERSION.SDK_INT < 34) {
                    contentIntent.send();
                } else {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    ActivityStartHelper.prepareOptions(options);
                    contentIntent.send(null, 0, null, null, null, null, options.toBundle());
                }
            } catch (PendingIntent.CanceledException ignored) {
            }
        } else if (v.getId() == R.id.minimze || v.getId() == R.id.minimzef) {
            // Collapses without removing the entry; a hidden card instead clears hidden and
            // re-renders through setData(null).
            dismissable = true;
            autoHide = false;
            animateIn = false;
            if (interactive && callbackActive && callback != null) {
                callback.setTouchable(false);
                callbackActive = false;
            }
            if (interactive && callback != null) {
                callback.onNotificationSeen(currentKey);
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
            // seen entries still in the map, the card is marked empty and onClearAll is
            // reported.
            backVisible = false;
            entries.remove(currentKey);
            NotificationStore.getInstance().removeNotification(getContext(), currentKey);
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
                callback.onClearAll();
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
            View iconView = contentLayout.findViewById(R.id.icon);
            if (iconView != null && iconView instanceof ExpandedImgView) {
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
        boolean isCentered = centered;
        boolean isEffectPreview = effectPreview;
        Path clip = clipPath;
        Path outline = outlinePath;
        super.onDrawForeground(canvas);
        // Nothing is drawn when effect is 0 without effectPreview, or when style is 97.
        if ((effect != 0 || isEffectPreview) && style != 97) {
            // With placement 1, clipPath is stroked around the collapsed container until
            // actionTaken is set, and outlinePath around the expanded page when it is showing or
            // centered.
            if (effectPlacement == 1 && (!empty || isEffectPreview) && !stylePreview && !isCentered) {
                if (!frontSuppressed && !actionTaken && container != null && container.getParent() != null && !backVisible && clip != null && !clip.isEmpty()) {
                    // Draws the same path twice, white (-1) first and then baseColor, so a
                    // translucent baseColor blends over white.
                    if (effect == 1) {
                        dashPaint.setColor(Color.WHITE);
                        canvas.drawPath(clip, dashPaint);
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(clip, dashPaint);
                    } else if (effect == 3) {
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(clip, dashPaint);
                    } else if (effect == 2) {
                        dashPaint.setColor(baseColor);
                        if (glareActive) dashPaint.setColor(backgroundColor);
                        canvas.drawPath(clip, dashPaint);
                    }
                }
                // The outline stroke needs effectExpand, a non-empty outlinePath and a
                // contentLayout that is still attached to a parent.
                if (!backSuppressed && !frontLocked && contentLayout != null && contentLayout.getParent() != null && (backVisible || isCentered) && effectExpand && outline != null && !outline.isEmpty()) {
                    if (effect == 1) {
                        dashPaint.setColor(Color.WHITE);
                        canvas.drawPath(outline, dashPaint);
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(outline, dashPaint);
                        return;
                    } else if (effect == 3) {
                        dashPaint.setColor(baseColor);
                        canvas.drawPath(outline, dashPaint);
                        return;
                    } else if (effect == 2) {
                        dashPaint.setColor(baseColor);
                        if (glareActive) dashPaint.setColor(backgroundColor);
                        canvas.drawPath(outline, dashPaint);
                        return;
                    }
                }
                return;
            }
            // borderPath is skipped for placements 3, 4, 6 and 7 without effectPreview, and also
            // while the expanded page shows, when empty, centered or stylePreview, or when
            // displayMode is non-zero.
            if (effectPlacement != 0 || ((placement == 3 || placement == 4 || placement == 7 || placement == 6) && !isEffectPreview) || backVisible || ((empty && !isEffectPreview) || isCentered || stylePreview || displayMode != 0 || this.borderPath == null || this.borderPath.isEmpty())) {
                return;
            }
            // Uses the same three stroke styles as the clip and outline paths, applied here to the
            // border.
            if (effect == 1) {
                dashPaint.setColor(Color.WHITE);
                canvas.drawPath(borderPath, dashPaint);
                dashPaint.setColor(baseColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            } else if (effect == 3) {
                dashPaint.setColor(baseColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            } else if (effect == 2) {
                dashPaint.setColor(baseColor);
                if (glareActive) dashPaint.setColor(backgroundColor);
                canvas.drawPath(borderPath, dashPaint);
                return;
            }
            return;
        }
    }

    /*
     * A notification card view that shows a queue of entries and reacts to gestures. A horizontal
     * swipe dismisses the current entry, a vertical swipe is reported to the callback, and a long
     * press either expands the card or fires the entry's PendingIntent. Entries live in an
     * insertion-ordered map keyed by notification key, and currentKey follows whichever row the
     * flipper is displaying. Layout, visibility and attach events start or stop the Lottie back, icon
     * and led animations and the frame updates. Flags set in one callback, such as actionTaken,
     * frontLocked and longPressExpanded, are consumed by a later one, so the order of events matters.
     */
    /*
     * Acts as the listener for its own touch events and for long clicks, layout changes and attach and
     * detach of its child views. A child stops getting attach callbacks once it has been detached,
     * because this class unregisters itself from it at that point.
     */
    public boolean screenOnMode;
    /**
     * Y coordinate of the last ACTION_DOWN, used as the vertical origin of a swipe.
     */
    public float downY;
    /**
     * Set during a move once the horizontal distance passes the dismiss threshold; on release it
     * removes the current entry.
     */
    public boolean swipedAway;
    public boolean contentVisible;
    /**
     * Set during a move once the vertical distance passes the vertical threshold; on release it
     * may report a vertical swipe.
     */
    public boolean swipedVertically;
    /**
     * Marks a vertical move that went downward and started above the vertical threshold; on
     * release it is only checked while backVisible is set.
     */
    public boolean swipedDownFromTop;
    /**
     * Marks a vertical move that was not a downward swipe from near the top; it blocks the
     * vertical callback while backVisible is set.
     */
    public boolean otherVerticalSwipe;
    public int cardHeight;
    public boolean initialScreenOff;
    public boolean autoOnLock;
    public boolean iconOnly;
    public int autoHideMode;
    public boolean hasBeenSeen;
    public int ledColor;
    /**
     * When `applyLightingColor` is 1, `buildRow` overwrites the `iconTint` field from preferences.
     * The new value then carries over into the next rows it builds.
     */
    public int applyLightingColor;
    public boolean hasTitle;
    public boolean clearNoti;
    /**
     * Set by a long press that expands the card, so that the moves after it cannot become a swipe;
     * cleared when the gesture ends with up or cancel.
     */
    public boolean longPressExpanded;
    public int layoutMode;
    public boolean keepVisible;
    public boolean expanded;
    /**
     * Full real display width in pixels from getRealSize, taken without subtracting system bars.
     */
    public int screenWidth;
    public int cardWidth;
    /**
     * Values 7 and 4 force the fixed 4 dp top padding even when hasTopInset is set.
     */
    public int placement;
    public int rightSide;
    public int growthDirection;
    /**
     * X coordinate of the last ACTION_DOWN, used as the horizontal origin of a swipe.
     */
    public float downX;
    /**
     * Selects the height rule in updateClipBounds: 0, 1 and 2 are fixed or configured dp, 3
     * measures the current entry's text.
     */
    public int expandedSize;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw action codes: 0 is down, 1 up, 2 move, 3 cancel and 4 outside.
        int action = ev.getAction();
        // When any of these blocking states is set, the method returns true at the end, so every
        // touch is claimed and children get nothing.
        if (!this.stylePreview && !this.centered && !this.animated && !this.defaultIcon && !this.empty) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Records the gesture origin and clears all swipe flags; returning false lets
                // children still see the press.
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.swipedAway = false;
                this.swipedVertically = false;
                this.otherVerticalSwipe = false;
                this.swipedDownFromTop = false;
                this.dimmed = false;
                return false;
            }
            // Up (1) and cancel (3) both skip this block and fall through to the release handling
            // below.
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float x = ev.getX();
                    float y = ev.getY();
                    float absDx = Math.abs(x - this.downX);
                    float absDy = Math.abs(y - this.downY);
                    // The horizontal threshold is a quarter of cardBounds's width, or a third of
                    // expandedBounds' width when the back is visible. Example: cardBounds width 400 gives a
                    // threshold of 100. dx 120 sets swipedAway; dx 80 passes only the sixth-width
                    // dim threshold (about 66.7) and just sets dimmed.
                    float swipeThresholdX = this.cardBounds.width() / 4.0F;
                    if (this.backVisible) {
                        swipeThresholdX = this.expandedBounds.width() / 3.0F;
                    }
                    if (absDx > swipeThresholdX) {
                        this.swipedAway = true;
                    } else if (absDx > this.cardBounds.width() / 6.0F) {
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
                        this.swipedVertically = true;
                        this.dimmed = true;
                        float currentY = ev.getY();
                        float startY = this.downY;
                        // A downward move sets swipedDownFromTop only if it started above the
                        // threshold distance from the top. Any other vertical move, including an
                        // upward one, sets otherVerticalSwipe.
                        if (startY < currentY && startY < swipeThresholdY) {
                            this.swipedDownFromTop = true;
                        } else {
                            this.otherVerticalSwipe = true;
                        }
                    }
                    // During a long-press expansion the swipe flags are cleared on every move, so
                    // releasing cannot dismiss or report a swipe.
                    if (this.longPressExpanded) {
                        this.swipedAway = false;
                        this.swipedVertically = false;
                        return false;
                    }
                    // Moves are never intercepted; the flags are only acted on at release.
                    return false;
                }
                // An outside touch (4) goes to the superclass; any other unhandled action is not
                // intercepted.
                if (action != MotionEvent.ACTION_CANCEL) {
                    if (action != MotionEvent.ACTION_OUTSIDE) {
                        return false;
                    }
                    if (isKeyguardActive()) {
                        return super.onInterceptTouchEvent(ev);
                    }
                    return super.onInterceptTouchEvent(ev);
                }
            }
            // Up or cancel ends the gesture, so the long-press suppression is lifted here.
            this.longPressExpanded = false;
            if (this.swipedAway) {
                // These preference writes read the key from the current entry, so they
                // must run before the entry is removed below. currentKey is expected to map to an
                // entry here. The nanoTime value makes every write distinct, even for the same
                // key.
                if (this.hasTitle) {
                    NotificationStore.getInstance();
                    getContext().getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                            .putString("notifyNotiRemovedString", this.entries.get(this.currentKey).key)
                            .putLong("notifyNotiRemoved", System.nanoTime())
                            .apply();
                }
                // A separate cleared record is written only when the dismissed card was showing
                // its back and clearNoti is set.
                if (this.backVisible && this.clearNoti) {
                    NotificationStore.getInstance();
                    getContext().getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                            .putString("notifyNotiClearedString", this.entries.get(this.currentKey).key)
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
                            ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).released = true;
                        }
                    }
                }
                // The entry is dropped both from the local map and from the shared store, so the
                // two stay in step.
                this.entries.remove(this.currentKey);
                NotificationStore.getInstance().removeNotification(getContext(), this.currentKey);
                // Callbacks fire only in interactive mode; a null callback is tolerated.
                if (this.interactive) {
                    GradientStyle listener = this.callback;
                    if (listener != null) {
                        listener.onNotificationRemoved(this.currentKey);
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
                            listener.onClearAll();
                        }
                    }
                } else {
                    setData(null);
                }
                this.swipedAway = false;
                this.swipedVertically = false;
                // Returning true steals the rest of the gesture from children, so the dismissing
                // swipe is not also taken as a click.
                return true;
            }
            if (this.swipedVertically) {
                // With the back visible, only a downward swipe that started near the top counts.
                // From the front, any vertical swipe counts. Placements 3, 4, 6 and 7 never report
                // one.
                if (this.backVisible) {
                    if (!this.otherVerticalSwipe && this.swipedDownFromTop) {
                        int placement = this.placement;
                        if (placement != 3 && placement != 4 && placement != 7 && placement != 6 && this.interactive) {
                            GradientStyle listener = this.callback;
                            if (listener != null) {
                                listener.onOpenNotifications();
                            }
                        }
                    }
                } else {
                    int placement = this.placement;
                    if (placement != 3 && placement != 4 && placement != 7 && placement != 6 && this.interactive) {
                        GradientStyle listener = this.callback;
                        if (listener != null) {
                            listener.onOpenNotifications();
                        }
                    }
                }
                this.swipedAway = false;
                this.swipedVertically = false;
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
                NotificationData data = this.entries.get(this.currentKey);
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
            // shorter than twice cardBounds's height. Example: cardBounds height 60 means any height
            // under 120 triggers it.
            if (this.frontLocked && this.cardBounds != null && bottom - top < this.cardBounds.height() * 2.0f) {
                this.frontLocked = false;
                setCollapsed(false);
                setExpanded(true);
                switchLayout(false);
                if (this.effect == 4) {
                    // A damped side-to-side shake over 800 ms, whose offsets shrink from 20 to 6
                    // before returning to 0; it runs only for effect 4.
                    ObjectAnimator.ofFloat(this.container, "translationX", 0.0f, 20.0f, -20.0f, 20.0f, -20.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f).setDuration(800L).start();
                }
                if (this.applyLightingColor != 0 && this.entries != null) {
                    NotificationData data = this.entries.get(this.currentKey);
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
                    KeyPath keyPath = null;
                    int style = this.style;
                    // Only styles 101 and 104 tint the back animation with backgroundColor, each
                    // through its own layer path. Other styles keep the animation's own colors.
                    if (style == 101) {
                        keyPath = new KeyPath("Fill 1", "*");
                    } else if (style == 104) {
                        keyPath = new KeyPath("Shape Layer 1", "**");
                    }
                    if (keyPath != null) {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                    }
                    if (!backView.isAnimating()) {
                        // The back animation plays once. With defaultIcon it uses -1, Lottie's
                        // infinite repeat count.
                        backView.setRepeatCount(0);
                        if (this.defaultIcon) {
                            backView.setRepeatCount(LottieDrawable.INFINITE);
                        }
                        backView.playAnimation();
                    }
                }
                LottieAnimationViewVis iconView = (LottieAnimationViewVis) findViewWithTag("icon");
                if (iconView != null && !iconView.isAnimating()) {
                    iconView.setRepeatCount(LottieDrawable.INFINITE);
                    iconView.playAnimation();
                }
                LottieAnimationViewVis ledView = (LottieAnimationViewVis) findViewWithTag("led");
                if (ledView != null) {
                    // The led is tinted with ledColor used as a color. Style 97 tints every
                    // layer, and other styles only the named shape layer.
                    KeyPath keyPath = new KeyPath("Shape Layer 2", "**");
                    if (this.style == 97) {
                        keyPath = new KeyPath("**");
                    }
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(this.ledColor, PorterDuff.Mode.SRC_ATOP);
                    ledView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                    if (!ledView.isAnimating()) {
                        ledView.setRepeatCount(LottieDrawable.INFINITE);
                        ledView.playAnimation();
                    }
                }
                ViewFlipper flipper = this.container.findViewById(R.id.mixer_flipper);
                if (flipper != null) {
                    flipper.startFlipping();
                }
            } else if (this.actionTaken && this.expandedBounds != null && bottom - top > this.expandedBounds.height() / 2.0f) {
                this.actionTaken = false;
                this.container.setVisibility(View.INVISIBLE);
                setExpanded(false);
                setCollapsed(true);
                switchLayout(true);
                LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
                if (backView != null) {
                    backView.setRepeatCount(0);
                    backView.cancelAnimation();
                }
                LottieAnimationViewVis iconView = (LottieAnimationViewVis) findViewWithTag("icon");
                if (iconView != null) {
                    iconView.setRepeatCount(0);
                    iconView.pauseAnimation();
                }
                LottieAnimationViewVis ledView = (LottieAnimationViewVis) findViewWithTag("led");
                if (ledView != null) {
                    ledView.setRepeatCount(0);
                    ledView.pauseAnimation();
                }
                ViewFlipper flipper = this.container.findViewById(R.id.mixer_flipper);
                if (flipper != null) {
                    flipper.stopFlipping();
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Long presses are handled only when clickToExpand is 1 and the view is the root; otherwise
        // the click goes on as usual.
        if (this.clickToExpand != 1 || view.getId() != R.id.root) {
            return false;
        }
        // Flipping is stopped before any other check, so even a long press that is later rejected
        // freezes the flipper on its current row.
        ViewFlipper flipper = this.container.findViewById(R.id.mixer_flipper);
        if (flipper != null) {
            flipper.stopFlipping();
        }
        if (this.backVisible) {
            return false;
        }
        if (this.entries == null) {
            return false;
        }
        NotificationData data = this.entries.get(this.currentKey);
        if (data == null) {
            return false;
        }
        int type = data.type;
        // Only entries of type 0 react to a long press.
        if (!(type == 0 && (type == 0 || type == 1))) {
            return false;
        }
        // In non-interactive mode a long press opens the entry's PendingIntent instead of
        // expanding the card. It still returns true even when nothing is sent.
        if (!this.interactive) {
            if (!this.defaultIcon && !this.stylePreview) {
                PendingIntent intent = data.contentIntent;
                if (intent != null) {
                    try {
                        // From API level 34 the send goes through an options bundle that
                        // ActivityStartHelper.prepareOptions has prepared. Older
                        // versions use the plain send.
                        if (Build.VERSION.SDK_INT >= 34) {
                            ActivityOptions options = ActivityOptions.makeBasic();
                            ActivityStartHelper.prepareOptions(options);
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
        // Setting longPressExpanded suppresses swipe detection for the rest of this gesture, as seen in
        // onInterceptTouchEvent.
        this.longPressExpanded = true;
        buildExpandedLayout();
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
                listener.onNotificationSeen(this.currentKey);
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
        if (!this.stylePreview && !this.centered && !this.animated && !this.defaultIcon && !this.empty) {
            // An outside touch while the back is visible is consumed unless isKeyguardActive()
            // reports true; every other touch gets the default handling.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE && this.backVisible) {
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
            int style = this.style;
            if (style == 101) {
                keyPath = new KeyPath("Fill 1", "*");
            } else if (style == 104) {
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
                backView.setRepeatCount(LottieDrawable.INFINITE);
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
            imageView.released = true;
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
        // itself changes. Updates start only for effect 2, and any non-visible state stops
        // them.
        if (!this.interactive && changedView.getId() == R.id.tv) {
            if (visibility == View.VISIBLE) {
                this.effectAnimation = 0;
                if (this.effect == 2) {
                    int lightStyle = this.effectStyle;
                    if (lightStyle == 21) {
                        this.effectAnimation = 1;
                    } else if (lightStyle == 22) {
                        this.effectAnimation = 2;
                    } else if (lightStyle == 23) {
                        this.effectAnimation = 3;
                    } else if (lightStyle == 24) {
                        this.effectAnimation = 4;
                    }
                    startFrameLoop();
                }
            } else {
                stopFrameLoop();
            }
        }
        // The Lottie handling runs for every visibility change reported to this view, whether or
        // not it is interactive. Visible resumes any stopped animation, and anything else pauses
        // it with its repeat count reset.
        LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
        if (backView != null) {
            if (visibility == View.VISIBLE) {
                KeyPath keyPath = null;
                int style = this.style;
                if (style == 101) {
                    keyPath = new KeyPath("Fill 1", "*");
                } else if (style == 104) {
                    keyPath = new KeyPath("Shape Layer 1", "**");
                }
                if (keyPath != null) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                    backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                }
                if (!backView.isAnimating()) {
                    backView.setRepeatCount(0);
                    if (this.defaultIcon) {
                        backView.setRepeatCount(LottieDrawable.INFINITE);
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
                    iconView.setRepeatCount(LottieDrawable.INFINITE);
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
                    ledView.setRepeatCount(LottieDrawable.INFINITE);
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
                        ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).released = true;
                    }
                }
            }
        } else {
            // A non-interactive card handles its window visibility the same way as
            // onVisibilityChanged does for the tv view, for both frame updates and Lottie
            // animations.
            if (visibility == View.VISIBLE) {
                this.effectAnimation = 0;
                if (this.effect == 2) {
                    int lightStyle = this.effectStyle;
                    if (lightStyle == 21) {
                        this.effectAnimation = 1;
                    } else if (lightStyle == 22) {
                        this.effectAnimation = 2;
                    } else if (lightStyle == 23) {
                        this.effectAnimation = 3;
                    } else if (lightStyle == 24) {
                        this.effectAnimation = 4;
                    }
                    startFrameLoop();
                }
            } else {
                stopFrameLoop();
            }
            LottieAnimationViewVis backView = (LottieAnimationViewVis) findViewWithTag("back");
            if (backView != null) {
                if (visibility == View.VISIBLE) {
                    KeyPath keyPath = null;
                    int style = this.style;
                    if (style == 101) {
                        keyPath = new KeyPath("Fill 1", "*");
                    } else if (style == 104) {
                        keyPath = new KeyPath("Shape Layer 1", "**");
                    }
                    if (keyPath != null) {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        backView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(filter));
                    }
                    if (!backView.isAnimating()) {
                        backView.setRepeatCount(0);
                        if (this.defaultIcon) {
                            backView.setRepeatCount(LottieDrawable.INFINITE);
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
                        iconView.setRepeatCount(LottieDrawable.INFINITE);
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
                        ledView.setRepeatCount(LottieDrawable.INFINITE);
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
        if (!this.stylePreview && !this.centered) {
            if (!this.defaultIcon && !this.animated && this.interactive) {
                if (visibility == View.VISIBLE) {
                    // Remember that the card has been shown at least once
                    if (!this.hasBeenSeen && !this.stylePreview && !this.defaultIcon) {
                        PrefsHelper.getPrefs(getContext().getApplicationContext()).edit().putBoolean("isseen", true).apply();
                    }
                    this.effectAnimation = 0;
                    if (this.effect == 2) {
                        int lightStyle = this.effectStyle;
                        if (lightStyle == 21) {
                            this.effectAnimation = 1;
                        } else if (lightStyle == 22) {
                            this.effectAnimation = 2;
                        } else if (lightStyle == 23) {
                            this.effectAnimation = 3;
                        } else if (lightStyle == 24) {
                            this.effectAnimation = 4;
                        }
                        startFrameLoop();
                        return;
                    }
                } else {
                    stopFrameLoop();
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
        NotificationData currentEntry = this.entries.get(currentKey);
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
            int type = currentEntry.type;
            if (type == 2 || type == 1 || type == 3 || type == 4) {
                this.style = 2;
            } else {
                this.style = PrefsHelper.getPrefs(getContext().getApplicationContext()).getInt("ticker_style", 2);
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
            if ((this.autoHideMode == 1 && !currentEntry.seen && !this.dismissable) || (this.autoHideMode == 2 && !currentEntry.seen && currentEntry.isHeadsUp) || (this.autoOnLock && this.initialScreenOff)) {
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

    /*
     * Builds and tears down a notification view inside this RelativeLayout, with a LinearLayout
     * (contentLayout) holding one inflated layout and a separate container. Callers set the public
     * fields first, then call buildExpandedLayout. That method sizes and pins contentLayout, sets its
     * pivot and rounded background, inflates a layout chosen from autoHide, fontStyle and iconType,
     * attaches it, and wires the buttons to this class. setIsEmpty(true) later stops animations and
     * empties both views. setIsEmpty(false) restarts the frame loop. contentLayout, container, expandedBounds
     * and screenSize must be non-null before these paths run.
     */

    public   boolean  isNotch;
    /**
     * Filled in place by getRealSize, and must be non-null before loadSettings runs.
     * Reused Point filled by getRealSize, so it holds the full physical size, including system
     * bars, as of the last updateLayout call.
     * Reused Point that getRealSize fills with the full display size, system bars included.
     */
    public Point screenSize;
    /**
     * When 0, the time text and icon-only action tints follow messageColor; other values leave
     * those colors as they are.
     */
    public int colorMode;

    /**
     * Corner radius in dp, converted with dipToPxInt; it is used only when radiusMode is 0.
     */
    public int cornerRadiusDp;
    /**
     * Corner radius applied as is, without conversion, whenever radiusMode is not 0.
     */
    public int cornerRadius;
    public boolean forceVisible;
    /**
     * Selects the corner radius source: 0 means cornerRadiusDp, anything else means cornerRadius.
     */
    public int radiusMode;
    public int animMode;
    public String text;
    /**
     * Serves as both dash and gap length in setPhase.
     */
    public float dashLength;
    public int margin;
    /**
     * A value of 1 combined with iconType 0 swaps the shadow view's background to the
     * left-to-right shadow drawable.
     */
    public int notchPosition;
    public boolean active;
    public boolean clipToOutline;
    public int fontStyle;

    public void setIsEmpty(boolean isEmpty) {

        // Only notifies when interactive, a listener is set and it was previously marked active.
        if (interactive && callback != null && callbackActive) {
            callback.setTouchable(false);
            callbackActive = false;
        }

        // The loop is stopped on both paths, so the non-empty branch always starts it from a
        // stopped state.
        stopFrameLoop();
        empty = isEmpty;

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

            if(!effectPreview)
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
          effectAnimation=0;

          // Example: effectStyle 23 gives effectAnimation 3; any other effectStyle leaves 0, but the loop still
          // starts.
          if(effect==2){
              if(effectStyle==21)effectAnimation=1;
              else if(effectStyle==22)effectAnimation=2;
              else if(effectStyle==23)effectAnimation=3;
              else if(effectStyle==24)effectAnimation=4;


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
        if (effect == 2) {
            if (effectStyle == 23) {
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
        isInitialNotification = placing;
        loadSettings(getContext());
    }

    public void setPreview(boolean preview) {

       defaultIcon = preview;

    }

    public void setTvStyle(int style) {this.style = style;}


    public final void buildExpandedLayout(){

        // clipToOutline true forces autoHide and animateIn true. When it is false,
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


        // expandedBounds must be current here because its size and edges drive both the layout params and
        // the pivot.
        updateClipBounds();

        // The float bounds are truncated to int pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) expandedBounds.width(), (int) expandedBounds.height());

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
        params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);


        // A pivot is set only for interactive or animated views with a non-zero animMode. Example:
        // placement 7 with expandedBounds 200 wide and 80 high gives pivot (100, 80).
        if ((interactive || animated) && animMode != 0) {
            float px = 0, py = 0;
            View animView = contentLayout;


            if (placement == 7) {
                px = 0.5f * expandedBounds.width();
                py = expandedBounds.height();
            } else if (placement == 6) {
                px = 0.5f * expandedBounds.width();
                py = 0;
            } else if (placement == 3) {
                px = 0.5f * expandedBounds.width();
                py = 0.5f * expandedBounds.height();
            } else if (placement == 4) {
                px = expandedBounds.width();
                py = expandedBounds.height();
            } else if (placement == 4) {
                px = 0.9f * expandedBounds.width();
                py = 0;
            } else {
                // Fallback: isNotch with notchPosition 0 pivots at top centre, -1 at top-left, and
                // any other value at 90% of the width along the top.
                if (isNotch) {
                    if (notchPosition == 0) {
                        px = 0.5f * expandedBounds.width();
                        py = 0;
                    } else if (notchPosition == -1) {
                        px = 0;
                        py = 0;
                    } else {
                        px = 0.9f * expandedBounds.width();
                        py = 0;
                    }
                } else {
                    px = 0.5f * expandedBounds.width();
                    py = 0;
                }
            }

            animView.setPivotX(px);
            animView.setPivotY(py);
        }

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
                contentLayout.setGravity(Gravity.CENTER);

        // Only notchPosition 1 with icon type 0 or 9 forces left-to-right; every other case follows
        // the locale.
        if (notchPosition == 1) {
            if (iconType == 0|| iconType ==9)
                contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            else
                contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else
            contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        GradientDrawable contentBg = new GradientDrawable();
        contentBg.setShape(GradientDrawable.RECTANGLE);
        int radius = 0;
        // radiusMode 0 converts the dp value to pixels; any other mode uses cornerRadius as pixels
        // unchanged.
        if (radiusMode == 0) {
            radius = dipToPxInt(getContext(), cornerRadiusDp);

        } else {
            radius = cornerRadius;
        }
        contentBg.setCornerRadius(radius);
        contentBg.setColor(backgroundColor);
        // Icon type 8 keeps whatever background contentLayout already had.
        if(iconType!=8)
            contentLayout.setBackground(contentBg);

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

        LayoutInflater inflater = LayoutInflater.from(config);
        View v;

// The fx branch uses fx_simple when clipToOutline and animated are both set, or when fontStyle is
// 2, and fx_clasic otherwise. It then overwrites iconType with 2, which later checks in this class
// see.
if(autoHide) {
    autoHide=false;
    animateIn=true;
    if(clipToOutline&&animated){
            v = inflater.inflate(R.layout.fx_simple, null);
            contentLayout.addView(v);

    }else
        if(fontStyle==2){
        v = inflater.inflate(R.layout.fx_simple, null);
        contentLayout.addView(v);

    }else{
        v = inflater.inflate(R.layout.fx_clasic, null);
        contentLayout.addView(v);
    }

    iconType=2;
    contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


    // The fx buttons are looked up from this view, and a listener is attached only to those found.
    ImageButton button = findViewById(R.id.dismiss);
    if (button != null) {
        button.setOnClickListener(this);
    }
    button = findViewById(R.id.minimzef);
    if (button != null) {
        button.setOnClickListener(this);
    }
    button = findViewById(R.id.openf);
    if (button != null) {
        button.setOnClickListener(this);
    }


} else {

            // Types 2 and 8 and any unlisted value all inflate xclasic.
            if (iconType == 0) {
                v = inflater.inflate(R.layout.x, null);
                contentLayout.addView(v);

            } else if ((iconType == 9)) {
                v = inflater.inflate(R.layout.xcardside, null);
                contentLayout.addView(v);
            }
            else if ((iconType == 10)) {
                v = inflater.inflate(R.layout.xcardtop, null);
                contentLayout.addView(v);
            } else if (iconType == 1) {
                v = inflater.inflate(R.layout.xblure, null);
                contentLayout.addView(v);
            } else if (iconType == 2) {
                v = inflater.inflate(R.layout.xclasic, null);
                contentLayout.addView(v);
            }
            else if (iconType == 22) {
                v = inflater.inflate(R.layout.x_inapp, null);
                contentLayout.addView(v);
            }

            else if (iconType == 7) {

                v = inflater.inflate(R.layout.xdrop, null);
                contentLayout.addView(v);
            } else if (iconType == 3) {
                v = inflater.inflate(R.layout.xlottie_shine, null);
                contentLayout.addView(v);
            } else if (iconType == 5) {
                v = inflater.inflate(R.layout.xlottie_hearts, null);
                contentLayout.addView(v);
            } else if (iconType == 6) {
                v = inflater.inflate(R.layout.xlottie_grad, null);
                contentLayout.addView(v);
            }else if (iconType == 4) {
                v = inflater.inflate(R.layout.xlottie_fedral, null);
                contentLayout.addView(v);
            }else if (iconType == 8) {
                v = inflater.inflate(R.layout.xclasic, null);
                contentLayout.addView(v);
            }else {
                v = inflater.inflate(R.layout.xclasic, null);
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
                    minimize.setColorFilter(titleColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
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

    /*
     * A notification card view that loads its look from stored preferences, clears and rebuilds its
     * children, and animates between two child layouts. loadSettings copies settings into public
     * fields, measures the display, pauses animations, empties contentLayout and container, resets the
     * outline paint and then calls buildLayout. showNotification puts an entry in the entries
     * map, builds the layout and either starts the mixer flipper or shows the last notification.
     * loadIcon fills an ImageView from a notification's icon or from a resource of the posting
     * package. switchLayout cross-fades contentLayout and container. The shared state is the public
     * fields, which loadSettings overwrites on each call.
     */
    /*
     * Almost all state is in public fields that loadSettings rewrites on each call. Only style and
     * fontStyle (styleLoaded), effect (effectLoaded), effectStyle (effectStyleLoaded) and iconType
     * (xStyleLoaded) survive a reload, and only while their flag is set.
     */

    /**
     * If true when loadSettings runs, styleLoaded is cleared after style and font are kept once,
     * and effect 2 and effectStyle 24 are forced, so the path-length outline branch is taken.
     * Animation bookkeeping seeded by the full constructors: pivots at the center (0.5), duration
     * 4000 ms, counters at zero and activeIndex at -1.
     */
    public boolean animating;
    /**
     * Top padding source, used only when hasTopInset is set and placement is neither 7 nor 4. The
     * card then gets notchHeight minus notchTop as its top padding, e.g. 48 - 24 = 24 px.
     */
    public int notchHeight;
    public int notchSpan;
    /**
     * Subtracted from notchHeight when the card's top padding is computed.
     */
    public int notchTop;
    public int sideMargin;
    public int notchLeft;
    /**
     * Posted to handler, so it is a Runnable. It is built once with this view and then reused for
     * every scale-in.
     */
    public Runnable scaleInRunnable;
    public int screenCornerRadius;
    /**
     * Text size in sp for action buttons. largeActions overrides it with a fixed 16 sp, and live
     * text buttons use it as the upper bound of auto-sizing.
     */
    public int buttonTextSize;
    public int descTextSizePx;
    public int displayModeSetting;
    public boolean containerShowing;
    public boolean contentShowing;
    public int iconTint;
    public boolean isNotchHole;
    public GradientStyle gradientStyle;
    public boolean effectShown;
    /**
     * Whether action buttons get padding and an outlined background. applyCardStyle overwrites it
     * to false for notifications of type 1, and the change persists into later calls.
     */
    public boolean actionsBordered;
    public float notchWidthDp;
    public float notchSideDp;
    public float notchTopDp;
    public float notchManualHeightDp;
    public float notchHeightDp;
    public float notchManualWidthDp;
    public String notchType;
    /**
     * cornerPadding in dp. loadSettings sets it to 999713, the unset mark of every *_dp setting,
     * so updateLayout derives it from cornerPadding.
     */
    public float cornerPaddingDp;
    public float notchLeftDp;
    public float notchRadiusDp;
    public float radiusDp;
    public float notchBottomDp;
    public int heightSize;
    public int widthSize;
    public int size;
    public int placing;
    /**
     * Pixel inset used as the default padding around expandedBounds; the non-notch border circle for
     * notchPosition 0 also grows its radius by half of it.
     */
    public int cornerPadding;
    public int notchWidth;
    public int notchManualWidth;
    public boolean isInitialNotification;
    public int notchManualHeight;
    /**
     * Start time, scale and alpha of the container scale-in, recorded by switchLayout just before
     * scaleInRunnable is posted.
     */
    public long animStartTime;
    public float animStartScaleX;
    public float animStartScaleY;
    public float animStartAlpha;
    /**
     * While true, loadSettings keeps the current style and fontStyle instead of reading them
     * again.
     */
    public boolean styleLoaded;
    public boolean xStyleLoaded;
    public boolean effectLoaded;
    public boolean effectStyleLoaded;

    /**
     * Reloads every setting, measures the display and clears both child layouts. It builds the
     * layout again unless interactive is set and animated is not. background, dashPaint and
     * container must already exist, because they are used without a null check.
     */
    public final void loadSettings(Context context) {
        Point point = this.screenSize;
        // The flags are captured before anything changes, so the later checks see their values at
        // entry.
        boolean xStyleLoaded = this.xStyleLoaded;
        boolean effectLoaded = this.effectLoaded;
        boolean animating = this.animating;
        this.forceVisible = false;
        if (!this.styleLoaded) {
            this.style = PrefsHelper.getInt(context, "ticker_style", 2);
        }
        if (!this.styleLoaded) {
            this.fontStyle = PrefsHelper.getInt(context, "fstyle", 104);
        }
        // This runs after both reads, so a style kept while animating is used once and read again
        // on the next call.
        if (animating) {
            this.styleLoaded = false;
        }
        if (!effectLoaded) {
            this.effect = PrefsHelper.getInt(context, "effect", 2);
        }
        if (!this.effectStyleLoaded) {
            this.effectStyle = PrefsHelper.getInt(context, "effectStyle", 24);
        }
        // Overrides the values just read. When animating is set, the outline is always the
        // path-length variant (effect 2, effectStyle 24).
        if (animating) {
            this.effect = 2;
        }
        if (animating) {
            this.effectStyle = 24;
        }
        if (!xStyleLoaded) {
            this.iconType = PrefsHelper.getInt(context, "xstyle", 1);
        }
        // An xstyle of 5 is handled as 6 everywhere after this point.
        if (this.iconType == 5) {
            this.iconType = 6;
        }

        this.colorMode = PrefsHelper.getInt(context, "coloring_mode", 1);
        this.effectPlacement = PrefsHelper.getInt(context, "effect_placment", 1);
        if (effectLoaded) {
            this.effectPlacement = PrefsHelper.getInt(context, "effect_placment_temp", 1);
        }
        this.packageManager = context.getPackageManager();
        context.getResources().getDisplayMetrics();
        PrefsHelper.getPrefs(context.getApplicationContext()).getInt("activities", 0);
        PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("dontInLandscape", false);
        this.blurActive = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isBlurOnLock", false);
        this.iconOnly = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("icononly", false);
        PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("premium", false);
        this.animMode = PrefsHelper.getPrefs(context.getApplicationContext()).getInt("animation", 1);
        // Both scales default to 1.0, so if reading them throws, animations stay on and only a
        // real 0 disables them.
        float animatorScale = 1.0f;
        float transitionScale = 1.0f;
        try {
            ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
            animatorScale = Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            transitionScale = Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f);
        } catch (Exception ignored) {
        }
        // System animations disabled: turn off our own as well
        if (animatorScale == 0.0f || transitionScale == 0.0f) {
            this.animMode = 0;
        }

        this.placing = PrefsHelper.getInt(context, "placing", 0);
        // Style 97 takes priority: its placing is 1 even for the initial notification, which
        // otherwise gets 5.
        if (this.style == 97) {
            this.placing = 1;
        } else if (this.isInitialNotification) {
            this.placing = 5;
        }
        this.placement = this.placing;

        this.size = PrefsHelper.getInt(context, "size", 0);
        this.widthSize = PrefsHelper.getInt(context, "wsize", 0);
        this.heightSize = PrefsHelper.getInt(context, "hsize", 0);
        this.expandedSize = PrefsHelper.getInt(context, "expandedSize", 3);
        this.expandedSizeCustom = PrefsHelper.getInt(context, "expandedSizeCustom", 200);

        PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("iscover", false);
        this.clearNoti = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isclearNoti", false);
        this.hasTitle = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isreplacer", false);
        this.hasBeenSeen = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isseen", false);
        this.flipperEnabled = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isMixer", false);
        PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isauto", false);
        this.displayModeSetting = PrefsHelper.getPrefs(context.getApplicationContext()).getInt("display_mode", 0);
        this.autoOnLock = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isautoOnLock", false);
        PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isblur", false);
        this.effectExpand = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("effectExpand", false);
        this.actionsBordered = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("actionsBordered", true);
        this.isNotch = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isnotch", false);
        this.advancedNotch = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("isAdvancedNotch", false);
        this.isNotchHole = PrefsHelper.getPrefs(context.getApplicationContext()).getBoolean("notchIsHole", true);
        this.notchType = PrefsHelper.getPrefs(context.getApplicationContext()).getString("notchType", "o");
        this.notchPosition = PrefsHelper.getInt(context, "notch_position", 0);
        // With the advanced notch on, notchIsHole is ignored. isNotchHole becomes true only when
        // notchType is exactly "o".
        if (this.advancedNotch) {
            this.isNotchHole = this.notchType.equals("o");
        }
        this.cornerPadding = PrefsHelper.getInt(context, "notchRadius", 10);
        this.notchWidth = PrefsHelper.getInt(context, "notchwidth", 75);
        this.notchHeight = PrefsHelper.getInt(context, "notchhight", 75);
        this.notchManualWidth = PrefsHelper.getInt(context, "notchManualWidth", 0);
        this.notchManualHeight = PrefsHelper.getInt(context, "notchManualHeight", 0);
        PrefsHelper.getPrefs(context.getApplicationContext()).getInt("notchBottom", getStatusBarHeight(getContext()));
        this.notchLeft = PrefsHelper.getPrefs(context.getApplicationContext()).getInt("notchLeft", 0);
        this.notchTop = PrefsHelper.getInt(context, "notchTop", 0);
        this.sideMargin = PrefsHelper.getInt(context, "notchSide", 0);
        this.screenCornerRadius = PrefsHelper.getInt(context, "radius", 32);
        this.cornerRadius = PrefsHelper.getInt(context, "manual_radius", 20);
        this.radiusMode = PrefsHelper.getInt(context, "expanded_corners", 1);
        this.clickToExpand = PrefsHelper.getInt(context, "clickToExpand", 0);
        // Fixed at 8 rather than read from settings.
        this.notchSpan = 8;
        this.titleTextSize = PrefsHelper.getInt(context, "textsizeTitle", 14);
        this.descTextSizePx = PrefsHelper.getInt(context, "textsizeDes", 12);
        this.buttonTextSize = PrefsHelper.getInt(context, "textsizeBut", 14);
        // Each *_dp value defaults to 999713.0f, the value also stored in cornerPaddingDp.
        this.notchRadiusDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchRadius_dp", 999713.0f);
        this.notchWidthDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchwidth_dp", 999713.0f);
        this.notchBottomDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchBottom_dp", 999713.0f);
        this.notchHeightDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchhight_dp", 999713.0f);
        this.notchManualHeightDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchManualHeight_dp", 999713.0f);
        this.notchManualWidthDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchManualWidth_dp", 999713.0f);
        this.notchLeftDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchLeft_dp", 999713.0f);
        this.notchTopDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchTop_dp", 999713.0f);
        this.notchSideDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("notchSide_dp", 999713.0f);
        this.radiusDp = PrefsHelper.getPrefs(context.getApplicationContext()).getFloat("radius_dp", 999713.0f);
        this.cornerPaddingDp = 999713.0f;
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.5f, getContext().getResources().getDisplayMetrics());
        // When isnotch is off, the notch radius, width and height are zeroed and notchBottomDp
        // goes back to its default, whatever was saved.
        if (!this.isNotch) {
            this.cornerPadding = 0;
            this.notchWidth = 0;
            this.notchHeight = 0;
            this.notchWidthDp = 0.0f;
            this.notchHeightDp = 0.0f;
            this.notchBottomDp = 999713.0f;
        }
        this.backgroundColor = PrefsHelper.getInt(context, "tk_back_color", Color.BLACK);
        this.iconTint = PrefsHelper.getInt(context, "tk_icontint_color", Color.WHITE);
        this.titleColor = PrefsHelper.getInt(context, "tk_title_color", Color.WHITE);
        this.messageColor = PrefsHelper.getPrefs(context.getApplicationContext()).getInt("tk_subtitle_color", Color.parseColor("#c2c2c2"));
        this.baseColor = PrefsHelper.getInt(context, "tk_border_color", Color.BLACK);
        this.ledColor = PrefsHelper.getInt(context, "tk_led_color", Color.WHITE);
        this.applyLightingColor = PrefsHelper.getInt(context, "apply_lighting_color", 0);

        // Coloring mode 0 replaces the saved title, subtitle and background colors with the
        // classic resource colors. Mode 2 calls getDynamicColors, and any other mode keeps the
        // saved values.
        int colorMode = this.colorMode;
        if (colorMode == 0) {
            this.titleColor = ColorResolver.getColor(getContext(), R.color.classic_title);
            this.messageColor = ColorResolver.getColor(getContext(), R.color.classic_subtitle);
            this.backgroundColor = ColorResolver.getColor(getContext(), R.color.classic_back);
        } else if (colorMode == 2) {
            getDynamicColors();
        }

        // Runs after the coloring mode, so style 101 always gets this background color.
        if (this.style == 101) {
            this.backgroundColor = Color.parseColor("#F5BECD");
        }
        // Gravity 16 is vertical centering. The view's own background is made transparent, and the
        // GradientDrawable field is reset to a rectangle.
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        this.background.setShape(GradientDrawable.RECTANGLE);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(point);
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        // Rotations 1 and 3 are the 90° and 270° orientations.
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            this.displayMode = rotation;
        } else {
            this.displayMode = 0;
        }

        // Layout and clip bounds are refreshed and the frame loop is stopped before the children
        // are torn down below.
        updateLayout(false);
        updateClipBounds();
        stopFrameLoop();
        if (this.contentLayout != null) {
            int iconType = this.iconType;
            // For icon types 0, 1, 9 and 10, the existing ExpandedImgView icon gets its released flag
            // set. This happens just before contentLayout is emptied further down.
            if (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10) {
                View iconView = this.contentLayout.findViewById(R.id.icon);
                if (iconView != null && (iconView instanceof ExpandedImgView)) {
                    ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).released = true;
                }
            }
        }

        // Each tagged view is cast to LottieAnimationViewVis, so a view with this tag of another
        // type throws. Setting repeat count 0 and pausing stops any looping playback.
        LottieAnimationView lottieView = (LottieAnimationViewVis) findViewWithTag("back");
        if (lottieView != null) {
            lottieView.setRepeatCount(0);
            lottieView.pauseAnimation();
        }
        lottieView = (LottieAnimationViewVis) findViewWithTag("icon");
        if (lottieView != null) {
            lottieView.setRepeatCount(0);
            lottieView.pauseAnimation();
        }
        lottieView = (LottieAnimationViewVis) findViewWithTag("led");
        if (lottieView != null) {
            lottieView.setRepeatCount(0);
            lottieView.pauseAnimation();
        }
        // container is used here without a null check.
        ViewFlipper flipper = this.container.findViewById(R.id.mixer_flipper);
        if (flipper != null) {
            flipper.stopFlipping();
        }

        // INVISIBLE, not GONE, so the emptied layouts keep their place in the parent's layout.
        ViewGroup contentLayout = this.contentLayout;
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            this.contentLayout.setVisibility(View.INVISIBLE);
        }
        ViewGroup container = this.container;
        if (container != null) {
            container.removeAllViews();
            this.container.setVisibility(View.INVISIBLE);
        }

        // Clearing the mask filter, path effect and shader first means an earlier blur or gradient
        // never carries over into a new outline mode.
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setMaskFilter(null);
        this.dashPaint.setPathEffect(null);
        this.dashPaint.setShader(null);
        // The outline is configured only when neither the style nor the xstyle flag is set. When
        // animating, styleLoaded has already been cleared above.
        if (!this.styleLoaded && !this.xStyleLoaded) {
            int effect = this.effect;
            // Mode 1: an outer blur whose radius equals the stroke width, e.g. 0.5 mm is about 3
            // px at 6.3 px/mm.
            if (effect == 1) {
                this.dashPaint.setMaskFilter(new BlurMaskFilter(this.strokeWidth, BlurMaskFilter.Blur.OUTER));
                this.dashPaint.setStrokeWidth(this.strokeWidth);
            } else if (effect == 3) {
                this.dashPaint.setStrokeWidth(this.strokeWidth);
            } else if (effect == 2) {
                this.dashPaint.setStrokeWidth(this.strokeWidth);
                // 21 gives a diagonal gradient over cardBounds, from transparent at the top-left to
                // baseColor at the bottom-right. 22 sets the end x to 0, so the gradient runs
                // straight down.
                int effectStyle = this.effectStyle;
                if (effectStyle == 21 || effectStyle == 22) {
                    this.matrix = new Matrix();
                    this.gradientColors = new int[]{0, this.baseColor};
                    float width = this.cardBounds.width();
                    float height = this.cardBounds.height();
                    if (this.effectStyle == 22) {
                        width = 0.0f;
                    }
                    // The gradient is rebuilt only when the color contents change (always on the
                    // first run, when lastGradientColors is null). Otherwise the previous
                    // LinearGradient, with its earlier end point, is reused.
                    if (!Arrays.equals(this.lastGradientColors, this.gradientColors)) {
                        this.gradient = new LinearGradient(0.0f, 0.0f, width, height, this.gradientColors, null, Shader.TileMode.CLAMP);
                        this.lastGradientColors = this.gradientColors;
                    }
                    this.gradient.setLocalMatrix(this.matrix);
                    this.dashPaint.setShader(this.gradient);
                } else if (effectStyle == 23 || effectStyle == 24) {
                    PathMeasure pathMeasure = new PathMeasure(this.clipPath, false);
                    this.dashLength = pathMeasure.getLength();
                    int pathStyle = this.effectStyle;
                    if (pathStyle == 23) {
                        this.dashPaint.setStrokeWidth(this.strokeWidth);
                    } else if (pathStyle == 24) {
                        this.dashPaint.setStrokeWidth(this.strokeWidth);
                    }
                }
            }
        }
        // In this case the children stay removed and invisible, because they were cleared above.
        if (this.interactive && !this.animated) {
            return;
        }
        buildLayout(context);
    }

    /**
     * Shows a notification from this app itself with the given icon resource, type, title and
     * text, then displays it alone or through the mixer flipper.
     */
    public final void showNotification(int iconRes, int type, String title, String text) {
        // State is reset and the effect flag cleared before the new entry goes in. invalidate
        // makes sure any drawn effect is removed.
        reset();
        this.effectShown = false;
        invalidate();
        Icon icon = Icon.createWithResource(getContext(), iconRes);
        Map map = this.entries;
        NotificationData data = new NotificationData();
        // The small icon is fixed to the bell resource. The caller's iconRes only reaches
        // data.largeIcon, which loadIcon draws when not using the app icon.
        data.smallIconRes = R.drawable.ic_notifications_white;
        data.title = title;
        data.text = text;
        data.packageName = "com.gartatra.notifications";
        data.image = null;
        data.type = type;
        data.largeIcon = icon;
        data.postTime = 0L;
        data.contentIntent = null;
        // Every call uses the same package key, so a second internal notification replaces the
        // first rather than being added.
        map.put("com.gartatra.notifications", data);
        // For types 1 to 4 in icon-only mode, style is switched to 2 before buildLayout reads it.
        if (this.iconOnly && (type == 2 || type == 1 || type == 3 || type == 4)) {
            this.style = 2;
        }
        buildLayout(getContext());
        // The flipper path is taken only when mixer mode is on and at least one other package is
        // already in the map. Otherwise the newest entry is shown directly.
        if (this.flipperEnabled && map.size() > 1) {
            rebuildItems();
            ViewFlipper flipper = this.container.findViewById(R.id.mixer_flipper);
            if (flipper != null) {
                flipper.startFlipping();
            }
        } else {
            addLatestEntry();
        }
        // As in setData, dismiss arms frontLocked so that the next layout pass shows the row.
        if (this.interactive) {
            dismiss();
        }
    }

    /**
     * Loads a notification's large icon, or the posting package's small icon, into view. Any
     * failure, such as an unknown package, is caught, and the view is then left unchanged.
     */
    public final void loadIcon(NotificationData data, ImageView view, boolean useAppIcon) {
        // While effectLoaded is set, the view's existing scale type is kept.
        boolean keepScaleType = this.effectLoaded;
        Context context = getContext();
        if (context == null) {
            return;
        }
        int size;
        // Before the view has been laid out, its height is 0, so a 44 dp target is used. The
        // bitmap result is always square at this size.
        if (view.getHeight() > 0) {
            size = view.getHeight();
        } else {
            size = dipToPxInt(context, 44);
        }
        Object result = null;
        try {
            // Resources and icons are resolved in the posting package's context, so resource ids
            // from its notification resolve against that package.
            Context packageContext = context.createPackageContext(data.packageName, Context.CONTEXT_IGNORE_SECURITY);
            Icon icon;
            Drawable drawable;
            if (!useAppIcon && (icon = data.largeIcon) != null) {
                drawable = icon.loadDrawable(packageContext);
            } else {
                drawable = null;
            }
            boolean missingIcon = true;
            if (!useAppIcon && drawable != null) {
                Bitmap bitmap;
                // A non-bitmap drawable is rendered at its intrinsic size, or 100 px on an axis
                // where that size is 0 or less.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    int drawWidth;
                    if (drawable.getIntrinsicWidth() > 0) {
                        drawWidth = drawable.getIntrinsicWidth();
                    } else {
                        drawWidth = 100;
                    }
                    int drawHeight = 100;
                    if (drawable.getIntrinsicHeight() > 0) {
                        drawHeight = drawable.getIntrinsicHeight();
                    }
                    bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, drawWidth, drawHeight);
                    drawable.draw(canvas);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Trim 18% from every edge before scaling to the target size
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // For example, a 100×100 bitmap gives cropX = cropY = 18 and a 64×64 centre,
                    // which is then scaled to size×size. A non-square crop is stretched to the
                    // square.
                    int cropX = (int) (width * 0.18);
                    int cropY = (int) (height * 0.18);
                    int cropWidth = width - cropX * 2;
                    int cropHeight = height - cropY * 2;
                    Bitmap cropped;
                    // If the crop would be empty or out of range, the whole bitmap is scaled
                    // instead.
                    if (cropWidth > 0 && cropHeight > 0 && cropX + cropWidth <= width && cropY + cropHeight <= height) {
                        cropped = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
                    } else {
                        cropped = bitmap;
                    }
                    result = Bitmap.createScaledBitmap(cropped, size, size, true);
                    // Only the temporary crop is recycled. The source may be the drawable's own
                    // bitmap and must stay usable.
                    if (cropped != bitmap) {
                        cropped.recycle();
                    }
                }
            } else {
                // Only the app-icon path tints the view with iconTint. The fallback taken when the
                // notification has no icon drawable keeps the view's existing filter.
                if (useAppIcon) {
                    view.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_ATOP);
                }
                Resources resources = packageContext.getResources();
                int iconRes = data.smallIconRes;
                // For this app's own package, the bell resource is always used, whatever smallIcon
                // holds.
                if (data.packageName.equals("com.gartatra.notifications")) {
                    iconRes = R.drawable.ic_notifications_white;
                }
                if (iconRes != 0) {
                    missingIcon = false;
                }
                // Fall back to the application icon when the notification has none
                int resId = missingIcon ? packageContext.getApplicationInfo().icon : iconRes;
                // The sizes are 30 dp for a notification small icon and 10 dp when falling back to
                // the application icon.
                int iconSize = dipToPxInt(context, missingIcon ? 10 : 30);
                // Density 160 is the medium (mdpi) bucket, so the drawable is fetched at that
                // density before being wrapped at iconSize.
                Drawable drawableForDensity = resources.getDrawableForDensity(resId, DisplayMetrics.DENSITY_MEDIUM, null);
                if (drawableForDensity != null) {
                    result = new ScaledDrawable(drawableForDensity, iconSize, iconSize);
                }
            }
        } catch (Throwable ignored) {
        }
        // A recycled bitmap is skipped, and a null result leaves the view's current image in
        // place.
        if (result != null) {
            if (result instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) result;
                if (!bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                }
            } else if (result instanceof ScaledDrawable) {
                view.setImageDrawable((ScaledDrawable) result);
                if (!keepScaleType) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else if (result instanceof Drawable) {
                view.setImageDrawable((Drawable) result);
                if (!keepScaleType) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }
    }

    /**
     * With true, fades and grows contentLayout in while container shrinks away. With false, does
     * the reverse, but the container scale-in is driven by scaleInRunnable instead of a
     * ViewPropertyAnimator.
     */
    public final void switchLayout(boolean showContent) {
        if (showContent) {
            // Nothing happens if contentLayout is null, so contentShowing stays unchanged.
            if (this.contentLayout != null) {
                this.contentShowing = true;
                View containerView = this.container;
                if (containerView != null) {
                    // Cancelling the container's running animation first keeps an earlier scale-in
                    // from fighting the shrink started below.
                    containerView.animate().cancel();
                }
                this.contentLayout.animate().cancel();
                this.contentLayout.setVisibility(View.VISIBLE);
                // Content starts at 30% width, 50% height and fully transparent, then grows to
                // full size and opacity over 300 ms.
                this.contentLayout.setScaleX(0.3f);
                this.contentLayout.setScaleY(0.5f);
                this.contentLayout.setAlpha(0.0f);
                this.contentLayout.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(300L)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimationEndListener(2, this)).start();
                if (containerView != null) {
                    // The container goes to half size and transparent in 250 ms. Its listener is
                    // cleared so an earlier end listener does not run.
                    containerView.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setDuration(250L).setListener(null).start();
                }
            }
        } else {
            // Nothing happens if container is null.
            View containerView = this.container;
            if (containerView != null) {
                this.containerShowing = true;
                containerView.animate().cancel();
                View contentView = this.contentLayout;
                if (contentView != null) {
                    contentView.animate().cancel();
                }
                this.container.setVisibility(View.VISIBLE);
                this.container.setScaleX(0.5f);
                this.container.setScaleY(0.5f);
                this.container.setAlpha(0.0f);
                this.containerShowing = true;
                // The handler and runnable are created only on first use, so later calls reuse the
                // same instances.
                if (this.handler == null) {
                    this.handler = new Handler(Looper.getMainLooper());
                }
                if (this.scaleInRunnable == null) {
                    this.scaleInRunnable = this::scaleInStep;
                }
                // Removing any pending post first keeps at most one scale-in queued.
                this.handler.removeCallbacks(this.scaleInRunnable);
                this.container.animate().cancel();
                this.container.setVisibility(View.VISIBLE);
                // Starting state for the frame-driven scale-in
                this.animStartTime = System.currentTimeMillis();
                // Because of the setup just above, these are always 0.5, 0.5 and 0.
                this.animStartScaleX = this.container.getScaleX();
                this.animStartScaleY = this.container.getScaleY();
                this.animStartAlpha = this.container.getAlpha();
                // The posted runnable runs on the main looper, after this call returns.
                this.handler.post(this.scaleInRunnable);
                if (contentView != null) {
                    // Content shrinks and fades in 250 ms, the same timing the container uses in
                    // the other branch.
                    contentView.animate().scaleX(0.3f).scaleY(0.5f).alpha(0.0f).setDuration(250L).setListener(null).start();
                }
            }
        }
    }

    /**
     * One frame of the container scale-in that switchLayout(false) posts as scaleInRunnable. It
     * moves the container from animStartScaleX/Y and animStartAlpha to full size and opacity over
     * 300 ms of System.currentTimeMillis() since animStartTime, with the same ease in and out as
     * the content grow-in, and posts itself again on handler about once a frame until done. The
     * last frame, or a switch back to the content, clears containerShowing.
     */
    public final void scaleInStep() {
        if (this.container == null || this.handler == null) {
            return;
        }
        // A switch back to the content (switchLayout(true)) has taken over the container.
        if (this.contentShowing) {
            this.containerShowing = false;
            return;
        }
        float t = Math.min(1.0f, (System.currentTimeMillis() - this.animStartTime) / 300.0f);
        float eased = (float) (Math.cos((t + 1.0f) * Math.PI) / 2.0f) + 0.5f;
        this.container.setScaleX(this.animStartScaleX + (1.0f - this.animStartScaleX) * eased);
        this.container.setScaleY(this.animStartScaleY + (1.0f - this.animStartScaleY) * eased);
        this.container.setAlpha(this.animStartAlpha + (1.0f - this.animStartAlpha) * eased);
        if (t < 1.0f) {
            this.handler.postDelayed(this.scaleInRunnable, 16L);
        } else {
            this.containerShowing = false;
        }
    }

    /*
     * Lays out and colours a notification card that sits around the display cutout or the status bar.
     * updateLayout reads the real screen size and rotation, turns the stored dp dimensions into
     * pixels, and derives the card rectangle cardBounds and the corner radii of the shared background
     * drawable. applyStyleBackground then fills that drawable and the inner content background, and
     * may build a gradient sized from cardBounds, so updateLayout has to run before it. setData copies
     * incoming entries into the insertion-ordered map and rebuilds the views, either as a flipper when
     * several entries exist or as the last notification alone. Lottie tints are applied through
     * colour-filter callbacks matched by layer name, and startFrameLoop and stopFrameLoop post and
     * remove this view as a Choreographer frame callback.
     */
    /**
     * Value of displayMode for the upright case; any other value makes updateLayout use a top bar
     * with square corners.
     */
    public static final int MODE_NONE = 0;
    public int notchDepth;
    public int iconPadding;
    public boolean autoHide2;
    public boolean lockedHidden;
    public int timeoutMs;
    public boolean strokeVisible;
    public int iconType2;
    /**
     * One of the conditions for blurring title, message and icon in the live branch. The others
     * are interactive, blurActive, API 31 or higher, and a notification type of 0.
     */
    public boolean canBlur;
    public int fontStyle2;
    public int textColor;
    public boolean emptyFlag;
    /**
     * Touchable cutout size in pixels, from the platform dimen or 24dp rounded up; half of it
     * becomes the top inset when it is at least cornerPadding.
     * Raises the top padding to half its own value when it is at least cornerPadding, and serves
     * as the side margin when sideMargin is 0.
     */
    public int cutoutSize;
    public int paddingStart;
    public int extraOffset;
    public boolean highAlpha;
    public int iconColor2;
    public boolean flipperEnabled;
    public boolean notch;
    public boolean signaled;
    public int accentColor2;
    /**
     * Eight radii in GradientDrawable order (top-left, top-right, bottom-right, bottom-left, each
     * as an x and y pair), rebuilt on every updateLayout call.
     * Passed to Path.addRoundRect, which reads an x and y radius per corner, so eight values are
     * expected.
     */
    public float[] cornerRadii;
    public boolean animationFlag;
    public boolean frontGate;
    public float sideMarginDp;
    public float topDp;
    public String pendingKey;
    public boolean containerVisible;
    public boolean advanced;
    public int expandedSizeCustom;
    public int heightMode;
    public int notchRadius;
    public int contentGap2;
    public boolean customInAnim;
    public boolean clip;
    public float notchSideDp2;
    public float pivotXFraction;
    public float pivotYFraction;
    public float progress;
    public int activeIndex;
    public boolean inputVisible;
    public int mediaLayerColor;

    /**
     * Sets every default before initViews runs, because view setup may read these fields;
     * durationMs starts at 4000 and activeIndex at -1, the same values startFrameLoop restores.
     */
    public Tv(SaStyle context, int fontStyle) {
        super(context);
        this.entries = new LinkedHashMap<>(16, 0.75f, false);
        this.glareActive = false;
        this.borderPath = new Path();
        this.clipPath = new Path();
        this.outlinePath = new Path();
        this.screenSize = new Point();
        this.animStartTime = 0;
        this.pivotXFraction = 0.5f;
        this.pivotYFraction = 0.5f;
        this.progress = 0f;
        this.durationMs = 4000;
        this.effectAnimation = 0;
        this.lastFrameTime = 0;
        this.activeIndex = -1;
        this.centered = true;
        this.clipToOutline = true;
        this.autoOnLock = true;
        this.autoHide = true;
        this.animateIn = true;
        this.fontStyle = fontStyle;
        this.iconType = 0;
        this.style = 0;
        this.styleLoaded = true;
        this.initViews(context);
    }

    /**
     * Shows the keyboard for editText, or hides whatever keyboard is attached to this card's
     * window, since the hide uses the card's token and not the field's. A missing service is
     * skipped, and any exception is swallowed, so a call that fails leaves the keyboard as it was.
     */
    public static void toggleSoftInput(Tv view, boolean show, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                if (!(imm == null)) imm.showSoftInput(editText, 0);
            } else {
                if (!(imm == null)) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unit 1 is COMPLEX_UNIT_DIP; the cast truncates toward zero, so 10.5dp at density 2.75 gives
     * 28.875 and becomes 28 px.
     */
    public static int dipToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dipToPxInt(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the platform status_bar_height dimen when it exists; otherwise it falls back to 24dp
     * rounded up, for example density 2.75 gives ceil(66.0) = 66 px.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : (int) Math.ceil(24.0f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Paints the outer card background and the inner content background, then, depending on
     * applyLightingColor, overrides one colour with a per-app preference stored under the
     * entry's package name followed by the character '1'. Modes: 0 and 1 keep the style colours, 2 sets the
     * border colour, 3 the back colour, 4 the animation tint; modes 2 to 4 act only when the
     * entry's type is 0.
     */
    public final void applyStyleBackground(LinearLayout outerView, NotificationData entry) {
        float radius;
        int color;
        GradientDrawable innerBg = new GradientDrawable();
        innerBg.setShape(GradientDrawable.RECTANGLE);
        // radiusMode 0 keeps the radius as dp and converts it here; other modes use cornerRadius,
        // which updateLayout has already turned into pixels.
        if (this.radiusMode == 0) {
            radius = dipToPxInt(this.getContext(), this.cornerRadiusDp);
        } else {
            radius = this.cornerRadius;
        }
        innerBg.setCornerRadius(radius);
        // Styles below 100 use flat drawable backgrounds; 100 and above are drawn by Lottie and
        // only get colour filters further down.
        if (this.style < 100) {
            background.setColor(backgroundColor);
            // Style 97 keeps the outer drawable clear, so only the inner content background shows
            // a colour.
            if (this.style == 97) {
                background.setColor(Color.TRANSPARENT);
            }
            // Style 3 leaves the outer view's existing background in place, and iconType 8 does
            // the same for the content layout.
            if (this.style != 3 && !(outerView == null)) {
                outerView.setBackground(background);
            }
            innerBg.setColor(backgroundColor);
            if (!(this.contentLayout == null) && this.iconType != 8) {
                this.contentLayout.setBackground(innerBg);
            }
        }
        if (this.applyLightingColor != 0) {
            int type = entry.type;
            String prefKey = entry.packageName;
            // Mode 1 takes this branch's guard as false, so it never reads a preference.
            if (type == 0 && this.applyLightingColor != 1) {
                int defaultColor;
                if (this.applyLightingColor == 2) {
                    // The global border colour, white when unset, is only the default; a colour
                    // saved for this entry's app wins over it.
                    defaultColor = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt("tk_border_color", Color.WHITE);
                    color = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt(prefKey + '1', defaultColor);
                    this.baseColor = color;
                    // Animation keys 21 and 22 draw the border with a gradient that fades in from
                    // transparent; any other key returns without touching the shader.
                    if ((effectStyle == 21 || effectStyle == 22)) {
                        gradientColors = new int[]{Color.TRANSPARENT, color};
                        float endX = this.cardBounds.width();
                        float endY = this.cardBounds.height();

                        // Key 22 pins the end x to 0, so the gradient runs straight down the
                        // card's height; key 21 runs it diagonally from the top-left to the
                        // bottom-right of cardBounds.
                        if (this.effectStyle == 22) {
                            endX = 0;
                        }

                        // Arrays.equals compares contents, so a new array holding the same two
                        // colours reuses the existing LinearGradient instead of allocating another
                        // one.
                        if (!Arrays.equals(lastGradientColors, gradientColors)) {
                            gradient = new LinearGradient(0, 0, endX, endY, gradientColors, null, Shader.TileMode.CLAMP);
                            lastGradientColors = gradientColors;
                        }
                        dashPaint.setShader(gradient);
                        return;
                    }
                } else if (this.applyLightingColor == 3) {
                    // Back colour: a per-entry preference over the global tk_back_color, black
                    // when unset; it is stored in backgroundColor so later style painting and
                    // Lottie filters use it too.
                    defaultColor = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt("tk_back_color", Color.BLACK);
                    color = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt(prefKey + '1', defaultColor);
                    this.backgroundColor = color;
                    background.setColor(color);
                    // The outer background is reassigned here because the style block above may
                    // have skipped it or set it to the old colour.
                    if (this.style < 100 && this.style != 3 && !(outerView == null)) {
                        outerView.setBackground(background);
                    }
                    innerBg.setColor(backgroundColor);
                    if (!(null == this.contentLayout)) {
                        this.contentLayout.setBackground(innerBg);
                    }
                    // Only Lottie styles (100 and above) with a host view also get the back
                    // animation tinted.
                    if (this.style < 100 || outerView == null) {
                        return;
                    }
                    applyLottieBackColor((LottieAnimationViewVis) outerView.findViewById(R.id.lotti_back));
                    return;


                } else if (this.applyLightingColor == 4) {
                    // The notification's own colour is the default tint, but black or transparent
                    // would make the animation invisible, so those become white before the
                    // per-entry override is read.
                    defaultColor = entry.color;
                    if (defaultColor == Color.BLACK || defaultColor == Color.TRANSPARENT) {
                        defaultColor = Color.WHITE;
                    }
                    defaultColor = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt(prefKey + '1', defaultColor);
                    this.ledColor = defaultColor;
                    // Only styles 95 and 97 carry the lotti_eo animation that this tint targets.
                    if ((this.style == 95 || this.style == 97) && !(outerView == null)) {
                        applyLottieTint((LottieAnimationViewVis) outerView.findViewById(R.id.lotti_eo), defaultColor);
                    }
                }
            }
        }
    }


    /**
     * Removes any pending callback first so at most one frame callback is queued; it then resets
     * timing, with lastFrameTime 0 and activeIndex -1, and restores the 4000 ms duration before
     * posting this view for the next frame.
     */
    public final void startFrameLoop() {
        stopFrameLoop();
        frameLoopActive = true;
        lastFrameTime = 0;
        activeIndex = -1;
        durationMs = 4000;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Clearing frameLoopActive together with removing the callback lets any frame already in progress
     * see that the loop has stopped.
     */
    public final void stopFrameLoop() {
        frameLoopActive = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    /**
     * Falls back to the view tagged "back" when no view is passed. Style 101 filters the direct
     * children of the "Fill 1" layer ("*" matches one level), and style 104 filters everything
     * under "Shape Layer 1" ("**" matches any depth); other styles leave the animation untouched.
     */
    public final void applyLottieBackColor(LottieAnimationViewVis lottieView) {
        if ((null == lottieView)) {
            lottieView = (LottieAnimationViewVis) this.findViewWithTag("back");
        }
        if (!(null == lottieView)) {
            if (this.style == 101) {
                // SRC_ATOP keeps each shape's own alpha and replaces its colour with
                // backgroundColor, so the animation's outline stays the same while its colour
                // changes.
                lottieView.addValueCallback(new KeyPath("Fill 1", "*"), LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP)));
            } else if (this.style == 104) {
                lottieView.addValueCallback(new KeyPath("Shape Layer 1", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP)));
            }
        }
    }

    /**
     * Tints every element under "Shape Layer 2", or the whole animation for style 97, with the
     * given colour using SRC_ATOP. A null view is skipped.
     */
    public final void applyLottieTint(LottieAnimationViewVis lottieView, int color) {
        KeyPath keyPath = new KeyPath("Shape Layer 2", "**");
        if (this.style == 97) {
            keyPath = new KeyPath("**");
        }
        if (!(null == lottieView)) {
            lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    /**
     * Replaces the card's entries and rebuilds its views. A null map keeps the current entries,
     * and if none of them is unseen the card stays cleared. A non-empty map shows either a flipper
     * (when enabled and there are two or more entries) or the last notification alone, and an
     * empty map marks the card as empty.
     */
    public final void setData(LinkedHashMap data) {
        LinkedHashMap entries = this.entries;
        // Turning off animateIn and autoHide makes a data refresh skip the entry animation and the
        // automatic hide.
        animateIn = false;
        autoHide = false;
        if (data != null) {
            dismissable = false;
            if (data.isEmpty()) {
                backVisible = false;
                reset();
                entries.putAll(data);
            }
            // Entries are cleared and refilled instead of replaced, so every holder of the map
            // keeps the same instance.
            entries.clear();
            entries.putAll(data);
        }
        // Bounds are refreshed and the old views cleared before anything is built, so each call
        // starts from an empty container.
        getBounds();
        clearViews();
        if ((data == null && !hasUnseen())) {
            return;
        }
        if (!entries.isEmpty()) {
            lockedHidden = false;
            // Blur is enabled only while the keyguard is active, and is read once per rebuild.
            canBlur = isKeyguardActive();
            buildLayout(getContext());
            // A single entry never starts the flipper, even when flipperEnabled is set.
            if (flipperEnabled && entries.size() > 1) {
                rebuildItems();
                MixerFlipper mixerFlipper = container.findViewById(R.id.mixer_flipper);
                if (!(null == mixerFlipper)) {
                    mixerFlipper.startFlipping();
                }
            } else {
                addLatestEntry();
            }
            if (interactive) {
                dismiss();
                // A pending groupKey is acted on once: clickPending is raised, the container click
                // runs, and the key is cleared so the next setData does not click again.
                if ((groupKey != null)) {
                    clickPending = true;
                    container.performClick();
                    groupKey = null;
                }
            }
            setIsEmpty(false);
            return;
        }
        setIsEmpty(true);
    }


    /**
     * Recomputes every pixel dimension and the card rectangle from the current display. Passing
     * true forces the centred-on-screen alignment (placement 5) with upright handling, whatever
     * the rotation. Ends by writing the corner radii into the background drawable and
     * invalidating, so any new size shows on the next draw.
     */
    public final void updateLayout(boolean forceCentered) {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(this.screenSize);
        int screenWidth = this.screenSize.x;
        int rot = display.getRotation();
        // Rotations 1 and 3 are the two sideways orientations (90 and 270 degrees); upright and
        // upside-down both count as MODE_NONE.
        if (rot == Surface.ROTATION_270 || rot == Surface.ROTATION_90) {
            this.displayMode = rot;
        } else {
            this.displayMode = 0;
        }
        if (forceCentered) {
            this.placement = 5;
            this.displayMode = 0;
        }
        // 999713 marks a dimension that has not been set yet
        if (this.notchRadiusDp == 999713) {
            this.notchRadiusDp = pxToDp(notchRadius);
        }
        if (this.notchWidthDp == 999713) {
            this.notchWidthDp = pxToDp(notchSpan);
        }
        if (this.notchHeightDp == 999713) {
            this.notchHeightDp = pxToDp(notchHeight);
        }
        if (this.notchManualHeightDp == 999713) {
            this.notchManualHeightDp = pxToDp(notchManualHeight);
        }
        if (this.notchBottomDp == 999713) {
            this.notchBottomDp = pxToDp(notchHeight);
        }
        if (this.notchLeftDp == 999713) {
            this.notchLeftDp = pxToDp(notchLeft);
        }
        if (this.notchTopDp == 999713) {
            this.notchTopDp = pxToDp(notchTop);
        }
        if (this.notchSideDp == 999713) {
            this.notchSideDp = pxToDp(sideMargin);
        }
        if (this.cornerPaddingDp == 999713) {
            this.cornerPaddingDp = pxToDp(cornerPadding);
        }
        if (this.radiusDp == 999713) {
            this.radiusDp = pxToDp(cornerRadius);
        }
        // Pixel fields are derived again from dp on every call, so the dp fields are what persists
        // between layouts.
        this.notchRadius = dipToPx(this.notchRadiusDp, this.getContext());
        this.notchSpan = dipToPx(this.notchWidthDp, this.getContext());
        this.notchHeight = dipToPx(this.notchHeightDp, this.getContext());
        this.notchManualHeight = dipToPx(this.notchManualHeightDp, this.getContext());
        this.notchManualWidth = dipToPx(this.notchManualWidthDp, this.getContext());
        dipToPx(this.notchBottomDp, this.getContext());
        this.notchTop = dipToPx(this.notchTopDp, this.getContext());
        this.sideMargin = dipToPx(this.notchSideDp, this.getContext());
        this.notchLeft = dipToPx(this.notchLeftDp, this.getContext());
        this.cornerPadding = dipToPx(this.cornerPaddingDp, this.getContext());
        this.cornerRadius = dipToPx(this.radiusDp, this.getContext());
        this.cardHeight = getStatusBarHeight(getContext());
        int cutoutHeight;
        int cutoutHeightY;
        Context context = getContext();
        cutoutHeight = context.getResources().getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        if (cutoutHeight > 0) {
            cutoutHeightY = context.getResources().getDimensionPixelSize(cutoutHeight);
        } else {
            cutoutHeightY = (int) Math.ceil(24.0f * context.getResources().getDisplayMetrics().density);
        }
        this.cutoutSize = cutoutHeightY;
        this.paddingStart = 0;
        this.extraOffset = 0;
        // Width choice, for example screenWidth 1080 and notchSpan 200: notchPosition 0 gives
        // (1080-400)/2 = 340; other notch positions give 440+180 = 620; placement 5 gives 540+200 =
        // 740; 6 gives 1080; 7 or 3 give 810; a card that is not centred gives 540. A non-zero
        // widthOverrideDp wins over all of these.
        if (this.notchPosition == 0) {
            cutoutHeight = (screenWidth - notchSpan * 2) / 2;
        } else {
            cutoutHeight = (screenWidth - notchSpan) / 2 + screenWidth / 6;
        }
        if (this.placement == 5) {
            cutoutHeight = screenWidth / 2 + notchSpan;
        }
        if (this.placement == 6) {
            cutoutHeight = screenWidth;
        }
        if (this.placement == 7 || this.placement == 3) {
            cutoutHeight = screenWidth / 2 + screenWidth / 4;
        }
        if (!this.isNotch) {
            cutoutHeight = screenWidth / 2;
        }
        cutoutHeightY = this.widthOverrideDp;
        if (cutoutHeightY != 0) {
            cutoutHeight = dipToPxInt(getContext(), cutoutHeightY);
        }
        // Top inset: with no explicit notchTop, half the cutout region is used when it is
        // non-zero and at least cornerPadding (for example 80 gives 40), otherwise cornerPadding.
        if (this.isNotch && this.notchTop == 0) {
            if (this.cutoutSize != 0 && this.cutoutSize >= this.cornerPadding) {
                this.iconPadding = this.cutoutSize / 2;
            } else {
                this.iconPadding = this.cornerPadding;
            }
        } else {
            this.iconPadding = this.notchTop;
        }
        // Off-centre cards use a fixed 1 mm inset (unit 5 is COMPLEX_UNIT_MM) and take the status
        // bar height as their top padding.
        if (!this.isNotch) {
            int defaultPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, this.getContext().getResources().getDisplayMetrics());
            this.notchTop = defaultPx;
            this.iconPadding = defaultPx;
            this.notchHeight = this.cardHeight;
        }
        // notchDepth is the vertical space below the inset, for example notchHeight 100 and
        // iconPadding 30 give 70; advanced notch mode uses the full 100, and a non-zero notchManualHeight
        // replaces both.
        int notchHeight = this.notchHeight;
        int insetTop = this.iconPadding;
        this.notchDepth = notchHeight - insetTop;
        if (this.advancedNotch && !this.isNotchHole) {
            this.notchDepth = notchHeight;
        }
        int height = this.notchManualHeight;
        if (height != 0) {
            this.notchDepth = height;
        }
        // End-aligned and off-centre cards make the content area square by copying the height into
        // notchSpan.
        if (this.isNotchHole) {
            this.notchSpan = this.notchDepth;
        }
        if (!this.isNotch) {
            this.notchSpan = this.notchDepth;
        }
        if (this.advancedNotch && this.notchManualWidth != 0 && !this.isNotchHole) {
            this.notchSpan = this.notchManualWidth;
        }
        // notchLeft is the left edge of a content block centred on screen, for example 1080/2 -
        // 200/2 = 440; advanced notch mode centres it the same way.
        if (this.notchPosition == 0) {
            this.notchLeft = screenWidth / 2 - this.notchSpan / 2;
        }
        if (this.advancedNotch && this.notchPosition == 0) {
            this.notchLeft = screenWidth / 2 - this.notchSpan / 2;
        }
        if (this.advancedNotch && this.isNotchHole && this.notchPosition == 0) {
            this.notchLeft = screenWidth / 2 - this.notchSpan / 2;
        }
        int top;
        int fallbackHeight;
        if (this.isNotch && this.heightMode != 1) {
            if (this.heightMode == 2 && this.customHeight == 0) {
                top = this.cornerPadding;
                fallbackHeight = this.cardHeight / 3 + this.cardHeight;
            } else if (this.heightMode == 2 && (fallbackHeight = this.customHeight) != 0) {
                top = this.cornerPadding;
            } else {
                if (this.isNotch && this.notchTop == 0) {
                    if (this.cutoutSize != 0 && this.cutoutSize >= this.cornerPadding) {
                        top = this.cutoutSize / 2;
                    } else {
                        top = this.cornerPadding;
                    }
                } else {
                    top = this.notchTop;
                }
                fallbackHeight = height != 0 ? this.notchDepth : notchHeight;
                int inset = this.notchTop;
                if (inset == 0 && height == 0) {
                    fallbackHeight = notchHeight - top;
                }
                if (inset != 0 && height == 0) {
                    fallbackHeight = notchHeight - top;
                }
                if (inset == 0 && height != 0) {
                    fallbackHeight = top + height;
                }
                if (inset != 0 && height != 0) {
                    fallbackHeight = inset + height;
                }
            }
        } else {
            top = this.cornerPadding;
            fallbackHeight = this.cardHeight;
        }
        if (this.placement == 6) {
            fallbackHeight = this.cardHeight;
            top = 0;
        }
        // Final height: heightMode 2 gives either a third more than the status bar (72 becomes 96)
        // or customHeight in pixels. Otherwise, with no notchManualHeight, it is notchHeight minus
        // the inset, for example 100 - 30 = 70; when both notchManualHeight and notchTop are
        // non-zero, notchManualHeight is kept as it is.
        if (this.heightMode == 2 && this.customHeight == 0 && this.placement != 6) {
            height = this.cardHeight / 3 + this.cardHeight;
        } else if (this.heightMode == 2 && this.customHeight != 0 && this.placement != 6) {
            height = this.customHeight;
        } else if (this.heightMode != 1 && this.placement != 6) {
            if (height != 0) {
                fallbackHeight = this.notchDepth;
            }
            int inset = this.notchTop;
            if (inset == 0 && height == 0) {
                fallbackHeight = notchHeight - top;
            }
            if (inset != 0 && height == 0) {
                fallbackHeight = notchHeight - inset;
            }
            if (inset == 0 && height != 0) {
                fallbackHeight = height;
            }
            if (inset == 0 || height == 0) {
                height = fallbackHeight;
            }
        } else {
            height = this.cardHeight;
        }
        if (!this.isNotch) {
            height = this.cardHeight;
        }

        // Styles 2 and 95 are sized from the height: the width equals the height, so 70 gives 70,
        // except that placement 5 uses notchSpan plus the height, and off-centre cards use
        // twice the height. Notch position 1 keeps the earlier width.
        if (this.style == 2 || this.style == 95) {
            cutoutHeight = this.notchSpan + height;
            int span = this.placement != 0 && this.placement != 1 && this.placement != 7 && this.placement == 5 ? cutoutHeight : height;
            if (!this.isNotch) {
                span = height * 2;
            }
            if (this.notchPosition != 1) {
                cutoutHeight = span;
            }
        }
        int pad = this.cornerPadding;
        int doublePad = pad * 2;
        if (this.style == 97) {
            if (this.isNotchHole) {
                cutoutHeight = height;
            } else {
                cutoutHeight = this.notchSpan;
            }
        }
        // Style 97 grows around the content by cornerPadding. For example, pad 10, iconPadding 30
        // and notchDepth 70 give top 30-20 = 10, height 70+10+40 = 120, and width
        // notchSpan+40, or the height when end-aligned.
        if (this.style == 97) {
            top = insetTop - doublePad;
            int quadPad = pad * 4;
            height = this.notchDepth + top + quadPad;
            if (this.isNotchHole) {
                cutoutHeight = height;
            } else {
                cutoutHeight = this.notchSpan + quadPad;
            }
        }

        int left;
        int right;
        // Horizontal placement. For notchPosition 0, placement 0 starts the card one pad left of the
        // centred content and adds notchSpan of padding on its right, placement 1 starts it
        // at the content's right edge, placement 5 centres it on screen, and any other value
        // spans the full width.
        if (this.isNotch) {
            if (this.notchPosition == 0) {
                if (this.placement == 0) {
                    left = this.notchLeft - pad;
                } else if (this.placement == 1) {
                    left = this.notchLeft + this.notchSpan;
                    if (this.style == 97) {
                        left = screenWidth / 2 - cutoutHeight / 2;
                    }
                } else if (this.placement != 5) {
                    left = 0;
                } else {
                    left = screenWidth / 2 - cutoutHeight / 2;
                    if (this.style == 2 || this.style == 95) {
                        left -= this.notchSpan;
                    }
                }
                if (this.placement == 0) {
                    this.paddingStart = this.notchSpan;
                }
                if (this.placement == 5 && (this.style == 2 || this.style == 95)) {
                    this.paddingStart = 0;
                }
                this.extraOffset = 0;
                if (this.style == 97) {
                    this.paddingStart = 0;
                }
                if (this.placement == 0) {
                    right = this.paddingStart + left + cutoutHeight;
                } else if (this.placement != 1) {
                    if (this.placement == 5) {
                        right = screenWidth / 2 + cutoutHeight / 2;
                        if (this.style == 2 || this.style == 95) {
                            right += this.notchSpan;
                        }
                    } else {
                        right = screenWidth;
                    }
                } else {
                    right = this.paddingStart + left + cutoutHeight;
                }
            } else if (this.notchPosition != -1) {
                // For notchPosition 1 the card extends to the left of notchLeft. With placement 0
                // its right edge sits before the content, by one cutout size (two for placement
                // 5), unless a sideMargin pins it that far from the screen's right edge.
                if (this.notchPosition == 1) {
                    if (this.placement == 0 || this.style == -1) {
                        this.extraOffset = this.notchSpan / 2;
                    }
                    if (this.style == 97) {
                        this.extraOffset = 0;
                    }
                    this.paddingStart = 0;
                    if (this.placement == 0) {
                        left = this.notchLeft - cutoutHeight;
                        right = this.notchLeft + this.notchSpan - this.cutoutSize;
                        if (this.sideMargin != 0) {
                            right = screenWidth - this.sideMargin;
                        }
                    } else if (this.placement == 1) {
                        right = this.notchLeft;
                        left = right - cutoutHeight - this.extraOffset;
                        if (this.style == 97) {
                            left = right - doublePad;
                            right = left + cutoutHeight;
                        }
                    } else if (this.placement != 5) {
                        right = screenWidth;
                        left = 0;
                    } else {
                        left = this.notchLeft - cutoutHeight;
                        right = this.notchLeft + this.notchSpan - this.cutoutSize * 2;
                        if (this.sideMargin != 0) {
                            right = screenWidth - this.sideMargin;
                        }
                    }
                } else {
                    right = screenWidth;
                    left = 0;
                }
            } else {
                if (this.placement == 0) {
                    left = this.cutoutSize + this.notchLeft;
                    if (this.sideMargin != 0) {
                        left = this.sideMargin;
                    }
                } else if (this.placement == 1) {
                    left = this.notchLeft + this.notchSpan;
                    if (this.sideMargin != 0) {
                        left = this.notchSpan + this.sideMargin;
                    }
                    if (this.style == 97) {
                        left = (this.sideMargin == 0 ? this.notchLeft + top + doublePad : this.sideMargin) - doublePad / 2;
                    }
                } else if (this.placement == 5) {
                    left = this.cutoutSize + this.notchLeft;
                    if (this.sideMargin != 0) {
                        left = this.sideMargin;
                    }
                } else {
                    left = 0;
                }
                if (this.placement == 0 || this.style == -1) {
                    this.paddingStart = this.notchSpan;
                }
                if (this.style == 97) {
                    this.paddingStart = 0;
                }
                this.extraOffset = 0;
                right = this.paddingStart + left + cutoutHeight;
            }
        } else {
            right = screenWidth;
            left = 0;
        }
        // These overrides run last and replace the branch results: 7, 3 and off-centre cards are
        // centred (1080 and 620 give 230 to 850), off-centre styles 2 and 95 extend the width on
        // both sides of the centre, 4 is flush right, and 6 spans the full screen.
        if (this.placement == 7 || this.placement == 3 || !this.isNotch) {
            left = screenWidth / 2 - cutoutHeight / 2;
            right = cutoutHeight / 2 + screenWidth / 2;
        }
        if (!this.isNotch && (this.style == 2 || this.style == 95)) {
            left = screenWidth / 2 - cutoutHeight;
            right = screenWidth / 2 + cutoutHeight;
        }
        if (this.placement == 4) {
            left = screenWidth - cutoutHeight;
            right = screenWidth;
        }
        if (this.placement == 6) {
            right = screenWidth;
            left = 0;
        }

        // Sideways cards become a status-bar-high strip at the top-left, half the screen wide
        // unless interactive. Upright cards use the computed box, with right and bottom clamped so
        // a negative size becomes zero width or height.
        if (this.displayMode != MODE_NONE) {
            this.cardBounds = new RectF(0f, 0f, this.displayMode != 0 && !this.interactive ? screenWidth / 2 : screenWidth, this.cardHeight);
        } else {
            float rectLeft = left;
            float rectTop = top;
            float rectRight = right;
            float rectBottom = top + height;
            this.cardBounds = new RectF(rectLeft, rectTop, rectRight < rectLeft ? rectLeft : rectRight, rectBottom < rectTop ? rectTop : rectBottom);
        }

        // The radius is the card height truncated to whole pixels, applied to every corner, so the
        // ends are as round as the height allows.
        float radius = (int) this.cardBounds.height();
        this.cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // A card flush with the right edge (placement 4) keeps its left corners rounded and its
        // right corners square.
        if (this.placement == 4) {
            this.cornerRadii = new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius};
        }
        // A full-width bar (placement 6) has a square top against the screen edge and rounds only
        // its bottom corners, using cornerRadius.
        if (this.placement == 6) {
            float corner = this.cornerRadius;
            this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, corner, corner, corner, corner};
        }
        if (this.displayMode != MODE_NONE) {
            this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        this.background.setCornerRadii(this.cornerRadii);
        this.invalidate();
    }

    /*
     * Lays out a notification card against the real screen size and rotation, and clips its children
     * to rounded shapes when it draws. updateClipBounds reads the display and picks a card height in
     * dp from expandedSize and the rotation. It then places a RectF using the padding and inset rules
     * and, once cardBounds has a positive size, rebuilds clipPath, outlinePath and borderPath.
     * dispatchDraw clips with clipPath or outlinePath depending on backVisible and centered, so those
     * paths only have content after updateClipBounds has run with a sized cardBounds. reset and
     * clearViews empty the entries map and child containers and then call stopFrameLoop.
     */
    /*
     * All state lives in public mutable fields that other code sets directly; updateClipBounds and
     * dispatchDraw re-read them on every call instead of caching derived values.
     */
    public int resolvedRadius;

    /**
     * Recomputes the card bounds for the current screen size and rotation and rebuilds the
     * clip, outline and cut-out paths used while drawing.
     */
    public final RectF updateClipBounds() {
        Path outlinePath = this.outlinePath;
        Path clipPath = this.clipPath;
        // The "window" service is the WindowManager; its default display gives the real size and
        // rotation read below.
        Display defaultDisplay = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
        Point point = this.screenSize;
        defaultDisplay.getRealSize(point);
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        // Rotation values 1 and 3 are the two landscape orientations (90 and 270 degrees).
        int rotation = defaultDisplay.getRotation();
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            this.displayMode = rotation;
        } else {
            this.displayMode = 0;
        }
        int width = this.screenWidth;
        int sizeMode = this.expandedSize;
        // Height stays at 120 dp when expandedSize is outside 0 to 3.
        int heightDp = 120;
        int i;
        // Landscape uses a smaller height, e.g. expandedSize 1 gives 175 dp in portrait and 150 dp
        // in landscape.
        if (sizeMode == 0) {
            heightDp = this.displayMode == 0 ? 150 : 120;
        } else if (sizeMode == 1) {
            heightDp = this.displayMode == 0 ? 175 : 150;
        } else if (sizeMode == 2) {
            // expandedSizeCustom is taken as the height in dp and halved in landscape.
            heightDp = this.displayMode == 0 ? this.expandedSizeCustom : this.expandedSizeCustom / 2;
        } else if (sizeMode == 3) {
            // i holds the fallback height used when currentKey has no entry.
            i = this.displayMode == 0 ? 150 : 120;
            NotificationData data = this.entries.get(this.currentKey);
            if (data != null) {
                TextPaint paint = new TextPaint();
                // Unit 1 is dip, so descTextSizePx is scaled by display density before it becomes
                // the paint's text size.
                paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.descTextSizePx, getResources().getDisplayMetrics()));
                // The entry text is wrapped at half the screen width; the layout's pixel height
                // goes through pxToDp and is added to 170, so a result of 40 gives 210 dp.
                heightDp = (int) (170.0f + pxToDp(new StaticLayout(data.text, paint, this.screenWidth / 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getHeight()));
                if (this.displayMode != 0) {
                    heightDp /= 2;
                }
                i = this.screenHeight;
                // Caps the height at two thirds of screenHeight, e.g. 2400 gives 2400 - 800 = 1600.
                heightDp = heightDp > i - (i / 3) ? (i - (i / 3)) : heightDp;
            } else {
                heightDp = i;
            }
        }
        // The chosen dp height is turned into pixels with dipToPxInt.
        int heightPx = this.displayMode != 0 ? dipToPxInt(getContext(), heightDp) : dipToPxInt(getContext(), heightDp);
        int padding = this.cornerPadding;
        int top;
        // An isNotch card with placement 7, 3 or 4 sits flush with the top edge, but keeps
        // cornerPadding on the sides.
        if (this.isNotch && (this.placement == 7 || this.placement == 3 || this.placement == 4)) {
            top = 0;
        } else {
            // For other isNotch cards, placement 6 drops the padding. Otherwise a non-zero
            // notchTop wins; failing that, cornerPadding 16 with cutoutSize 80 becomes 40.
            if (this.isNotch) {
                if (this.placement == 6) {
                    padding = 0;
                } else if (this.notchTop == 0) {
                    if (this.cutoutSize != 0 && this.cutoutSize >= padding) {
                        padding = this.cutoutSize / 2;
                    }
                } else {
                    padding = this.notchTop;
                }
            }
            top = padding;
        }
        // animateIn stretches the bounds to the whole screen with no padding or top offset.
        if (this.animateIn) {
            width = point.x;
            heightPx = point.y;
            padding = 0;
            top = 0;
        }
        // In landscape the top uses padding rather than top, and the right edge stops at half the
        // screen unless interactive; width 2400 with padding 16 gives right 1184.
        if (this.displayMode != 0) {
            float inset = padding;
            this.expandedBounds = new RectF(inset, inset, (this.displayMode != 0 && !this.interactive ? point.x / 2 : point.x) - padding, heightPx + padding);
        } else {
            float rectLeft = padding;
            float rectTop = top;
            float rectRight = width - padding;
            float rectBottom = heightPx + top;
            // Right and bottom are clamped to left and top, so a screen narrower than twice the
            // padding yields a zero-width rect instead of an inverted one.
            this.expandedBounds = new RectF(rectLeft, rectTop, rectRight < rectLeft ? rectLeft : rectRight, rectBottom < rectTop ? rectTop : rectBottom);
        }
        // Without a positively sized cardBounds the previous clipPath, outlinePath and borderPath
        // stay as they were.
        if (!(this.cardBounds == null || this.expandedBounds == null || this.cardBounds.width() <= 0.0f || this.cardBounds.height() <= 0.0f)) {
            clipPath.rewind();
            // For placement 3, 4, 6 and 7 the clip keeps cardBounds's size but is placed at a fixed
            // 10 px origin instead of cardBounds's position.
            if (this.cornerRadii.length == 8 && (this.placement == 3 || this.placement == 4 || this.placement == 7 || this.placement == 6)) {
                clipPath.addRoundRect(10.0f, 10.0f, (int) this.cardBounds.width() + 10, (int) this.cardBounds.height() + 10, this.cornerRadii, Path.Direction.CW);
            } else {
                clipPath.addRoundRect((int) this.cardBounds.left, (int) this.cardBounds.top, (int) this.cardBounds.right, (int) this.cardBounds.bottom, this.cornerRadii, Path.Direction.CW);
            }
            clipPath.close();
            // radiusMode 0 takes cornerRadiusDp through dipToPxInt; any other mode uses
            // cornerRadius as pixels.
            this.resolvedRadius = this.radiusMode == 0 ? dipToPxInt(getContext(), this.cornerRadiusDp) : this.cornerRadius;
            outlinePath.rewind();
            float expandedWidth = this.expandedBounds.width();
            float expandedHeight = this.expandedBounds.height();
            if (expandedWidth > 0.0f && expandedHeight > 0.0f) {
                if (!this.effectExpand || this.effect == 0 || this.effectPlacement == 0) {
                    // The outline is in the view's own coordinates, starting at 0,0 with the size
                    // of expandedBounds.
                    outlinePath.addRoundRect(0.0f, 0.0f, expandedWidth, expandedHeight, this.resolvedRadius, this.resolvedRadius, Path.Direction.CW);
                } else {
                    // Inset by half the stroke width so a stroke centred on the path stays inside
                    // the bounds; a 4 px stroke insets by 2.
                    float halfStroke = this.strokeWidth / 2.0f;
                    outlinePath.addRoundRect(halfStroke, halfStroke, expandedWidth - halfStroke, expandedHeight - halfStroke, this.resolvedRadius, this.resolvedRadius, Path.Direction.CW);
                }
            }
            outlinePath.close();
            Path borderPath = new Path();
            if (this.advancedNotch) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.74f, getContext().getResources().getDisplayMetrics());
                borderPath = new Path();
                borderPath.rewind();
                // EVEN_ODD fill makes any region covered twice count as outside, so overlapping
                // shapes read as holes.
                borderPath.setFillType(Path.FillType.EVEN_ODD);
                // notchType selects the cut-out shape and displayMode selects the screen edge it sits
                // on; rotation 0 uses notchLeft across and notchTop down.
                if (this.notchType.equals("o")) {
                    if (this.displayMode == 0) {
                        borderPath.addCircle(
                                this.notchLeft + (this.notchDepth / 2),
                                this.notchTop + (this.notchDepth / 2),
                                this.notchDepth / 2,
                                Path.Direction.CW);
                    } else if (this.displayMode == 1) {
                        // For rotation 1 the shape sits notchTop in from the left, with its
                        // position measured up from the bottom as screenHeight minus notchLeft.
                        borderPath.addCircle(
                                this.notchTop + (this.notchDepth / 2),
                                (this.screenHeight - this.notchLeft) - (this.notchDepth / 2),
                                this.notchDepth / 2,
                                Path.Direction.CW);
                    } else if (this.displayMode == 3) {
                        // For rotation 3 the shape is measured in from the right edge by
                        // notchTop.
                        borderPath.addCircle(
                                (this.screenWidth - this.notchTop) - (this.notchDepth / 2),
                                this.notchLeft + (this.notchDepth / 2),
                                this.notchDepth / 2,
                                Path.Direction.CW);
                    }
                } else if (this.notchType.equals("oo")) {
                    if (this.displayMode == 0) {
                        // The pill is notchSpan wide and notchDepth tall here, with end
                        // radius notchSpan / 2.
                        borderPath.addRoundRect(this.notchLeft, this.notchTop, this.notchLeft + this.notchSpan, this.notchTop + this.notchDepth, this.notchSpan / 2, this.notchSpan / 2, Path.Direction.CW);
                    } else if (this.displayMode == 1) {
                        int pillTop = (this.screenHeight - this.notchLeft) - this.notchSpan;
                        borderPath.addRoundRect(this.notchTop, pillTop, this.notchTop + this.notchDepth, pillTop + this.notchSpan, this.notchSpan / 2, this.notchSpan / 2, Path.Direction.CW);
                    } else if (this.displayMode == 3) {
                        int right = this.screenWidth - this.notchTop;
                        borderPath.addRoundRect(right - this.notchDepth, this.notchLeft, right, this.notchLeft + this.notchSpan, this.notchSpan / 2, this.notchSpan / 2, Path.Direction.CW);
                    }
                } else if (this.displayMode == 0) {
                    // Cut-out centred at the top edge of the screen
                    int centerX = this.screenWidth / 2;
                    // notchSpan is the cut-out's span along the edge and notchDepth its
                    // depth; screenWidth 1080 with notchSpan 200 spans x 440 to 640.
                    int halfWidth = this.notchSpan / 2;
                    int depth = this.notchDepth;
                    if (this.notchType.equals("u")) {
                        int quarter = this.notchSpan / 4;
                        int third = this.notchSpan / 3;
                        // Starts notchRadius in from each end and curves down to the full depth at
                        // the centre and back up; notchRadius also shifts the control points.
                        borderPath.moveTo(centerX - halfWidth + this.notchRadius, 0.0f);
                        borderPath.cubicTo(centerX - quarter + this.notchRadius, 0.0f, centerX - third - this.notchRadius, depth, centerX, depth);
                        borderPath.cubicTo(third + centerX + this.notchRadius, depth, quarter + centerX - this.notchRadius, 0.0f, halfWidth + centerX - this.notchRadius, 0.0f);
                    } else if (this.notchType.equals("vn")) {
                        int sixth = this.notchSpan / 6;
                        int quarterDepth = depth / 4;
                        int quarter = this.notchSpan / 4;
                        borderPath.moveTo(centerX - halfWidth, 0.0f);
                        borderPath.cubicTo(centerX - sixth, quarterDepth, centerX - quarter, depth, centerX, depth);
                        borderPath.cubicTo(quarter + centerX, depth, sixth + centerX, quarterDepth, halfWidth + centerX, 0.0f);
                    } else if (this.notchType.equals("vw")) {
                        int quarter = this.notchSpan / 4;
                        int quarterDepth = depth / 4;
                        borderPath.moveTo(centerX - halfWidth, 0.0f);
                        borderPath.cubicTo(centerX - quarter, quarterDepth, centerX - quarter, depth, centerX, depth);
                        borderPath.cubicTo(quarter + centerX, depth, quarter + centerX, quarterDepth, halfWidth + centerX, 0.0f);
                    } else {
                        // Builds a flat-bottomed notch whose shoulders flare out notchRadius / 2
                        // beyond each side at the top edge, with a straight line along the bottom.
                        int left = centerX - halfWidth;
                        int right = halfWidth + centerX;
                        borderPath.moveTo(left - this.notchRadius / 2, 0.0f);
                        borderPath.cubicTo(left - this.notchRadius / 2, 0.0f, left, 0.0f, left, depth / 2);
                        borderPath.cubicTo(left, depth / 2, left, depth, this.notchRadius / 2 + left, depth);
                        borderPath.lineTo(right - this.notchRadius / 2, depth);
                        borderPath.cubicTo(right - this.notchRadius / 2, depth, right, depth, right, depth / 2);
                        borderPath.cubicTo(right, depth / 2, right, 0.0f, this.notchRadius / 2 + right, 0.0f);
                    }
                } else {
                    // Cut-out centred on the left (rotation 1) or right (rotation 3) edge of the screen
                    int edge = this.displayMode == 3 ? this.screenWidth : 0;
                    // Here the cut-out is centred vertically; edge is the screen side it starts
                    // from and tip is the point depth pixels inside it.
                    int centerY = this.screenHeight / 2;
                    int halfWidth = this.notchSpan / 2;
                    int depth = this.notchDepth;
                    int tip = this.displayMode == 3 ? this.screenWidth - depth : depth;
                    if (this.notchType.equals("u")) {
                        int quarter = this.notchSpan / 4;
                        int third = this.notchSpan / 3;
                        borderPath.moveTo(edge, centerY - halfWidth + this.notchRadius);
                        borderPath.cubicTo(edge, centerY - quarter + this.notchRadius, tip, centerY - third - this.notchRadius, tip, centerY);
                        borderPath.cubicTo(tip, third + centerY + this.notchRadius, edge, quarter + centerY - this.notchRadius, edge, halfWidth + centerY - this.notchRadius);
                    } else if (this.notchType.equals("vn")) {
                        int quarterDepth = depth / 4;
                        // The first control point lies a quarter of the depth in from whichever
                        // edge is used.
                        int control = this.displayMode == 3 ? this.screenWidth - quarterDepth : quarterDepth;
                        int sixth = this.notchSpan / 6;
                        int third = this.notchSpan / 3;
                        borderPath.moveTo(edge, centerY - halfWidth);
                        borderPath.cubicTo(control, centerY - sixth, tip, centerY - third, tip, centerY);
                        borderPath.cubicTo(tip, third + centerY, control, sixth + centerY, edge, halfWidth + centerY);
                    } else if (this.notchType.equals("vw")) {
                        int quarterDepth = depth / 4;
                        int control = this.displayMode == 3 ? this.screenWidth - quarterDepth : quarterDepth;
                        int quarter = this.notchSpan / 4;
                        borderPath.moveTo(edge, centerY - halfWidth);
                        borderPath.cubicTo(control, centerY - quarter, tip, centerY - quarter, tip, centerY);
                        borderPath.cubicTo(tip, quarter + centerY, control, quarter + centerY, edge, halfWidth + centerY);
                    } else if (this.displayMode == 1) {
                        // Same flat-bottomed notch as in portrait, turned to open from the left
                        // edge.
                        int upper = centerY - halfWidth;
                        int lower = halfWidth + centerY;
                        borderPath.moveTo(0.0f, upper - this.notchRadius / 2);
                        borderPath.cubicTo(0.0f, upper - this.notchRadius / 2, 0.0f, upper, depth / 2, upper);
                        borderPath.cubicTo(depth / 2, upper, depth, upper, depth, this.notchRadius / 2 + upper);
                        borderPath.lineTo(depth, lower - this.notchRadius / 2);
                        borderPath.cubicTo(depth, lower - this.notchRadius / 2, depth, lower, depth / 2, lower);
                        borderPath.cubicTo(depth / 2, lower, 0.0f, lower, 0.0f, this.notchRadius / 2 + lower);
                    } else if (this.displayMode == 3) {
                        // Mirror of the rotation 1 notch, measured back from screenWidth.
                        int upper = centerY - halfWidth;
                        int lower = halfWidth + centerY;
                        borderPath.moveTo(this.screenWidth, upper - this.notchRadius / 2);
                        borderPath.cubicTo(this.screenWidth, upper - this.notchRadius / 2, this.screenWidth, upper, this.screenWidth - depth / 2, upper);
                        borderPath.cubicTo(this.screenWidth - depth / 2, upper, this.screenWidth - depth, upper, this.screenWidth - depth, this.notchRadius / 2 + upper);
                        borderPath.lineTo(this.screenWidth - depth, lower - this.notchRadius / 2);
                        borderPath.cubicTo(this.screenWidth - depth, lower - this.notchRadius / 2, this.screenWidth - depth, lower, this.screenWidth - depth / 2, lower);
                        borderPath.cubicTo(this.screenWidth - depth / 2, lower, this.screenWidth, lower, this.screenWidth, this.notchRadius / 2 + lower);
                    }
                }
            } else {
                // Without advancedNotch the border shape depends on effect and notchPosition;
                // effect 0 leaves the path empty.
                borderPath.rewind();
                borderPath.setFillType(Path.FillType.EVEN_ODD);
                if (this.effect != 0) {
                    if (this.notchPosition == 0) {
                        int radius = this.notchDepth / 2;
                        // Circle centred notchSpan / 2 after notchLeft, with radius half
                        // notchDepth plus half cornerPadding.
                        borderPath.addCircle(this.notchSpan / 2 + this.notchLeft, this.iconPadding + radius, this.cornerPadding / 2 + radius, Path.Direction.CW);
                    } else if (this.notchPosition == 1) {
                        // Right-side start x; sideMargin replaces cutoutSize when set, e.g. 1080 -
                        // 100 - 40 = 940.
                        int left = (this.screenWidth - this.notchSpan) - (this.sideMargin != 0 ? this.sideMargin : this.cutoutSize);
                        if (this.isNotchHole) {
                            int radius = this.notchDepth / 2;
                            borderPath.addCircle(left + radius, this.iconPadding + radius, radius, Path.Direction.CW);
                        } else {
                            float cornerRadius = this.notchSpan / 2;
                            // Not isNotchHole: a pill notchSpan wide from left, notchDepth
                            // tall.
                            borderPath.addRoundRect(left, this.iconPadding, left + this.notchSpan, this.iconPadding + this.notchDepth, cornerRadius, cornerRadius, Path.Direction.CW);
                        }
                    } else if (this.notchPosition == -1) {
                        // Start x is sideMargin when set, otherwise notchLeft plus cutoutSize.
                        int left;
                        if (this.sideMargin == 0) {
                            left = this.notchLeft + this.cutoutSize;
                        } else {
                            left = this.sideMargin;
                        }
                        if (this.isNotchHole) {
                            int radius = this.notchDepth / 2;
                            borderPath.addCircle(left + radius, this.iconPadding + radius, radius, Path.Direction.CW);
                        } else {
                            float cornerRadius = this.notchSpan / 2;
                            borderPath.addRoundRect(left, this.iconPadding, left + this.notchSpan, this.iconPadding + this.notchDepth, cornerRadius, cornerRadius, Path.Direction.CW);
                        }
                    }
                }
                borderPath.close();
            }
            // borderPath is replaced on every rebuild rather than modified in place.
            this.borderPath = borderPath;
        }
        // Returns expandedBounds even when the paths were left untouched.
        return this.expandedBounds;
    }

    public final boolean isKeyguardActive() {
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService("keyguard");
        // The "keyguard" service is KeyguardManager; forceVisible forces true only when that
        // manager exists, and a missing manager always gives false.
        return keyguardManager != null ? keyguardManager.isKeyguardLocked() || this.forceVisible : false;
    }

    /**
     * Entries are cleared before the views, then the card is flagged empty through
     * setIsEmpty(true).
     */
    public final void reset() {
        this.entries.clear();
        clearViews();
        setIsEmpty(true);
    }

    public final void clearViews() {
        // The flipper is looked up inside container and emptied only if found.
        MixerFlipper mixerFlipper = this.container.findViewById(com.gartatra.notifications.R.id.mixer_flipper);
        if (mixerFlipper != null) {
            mixerFlipper.removeAllViews();
        }
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();
            // INVISIBLE hides the layout but keeps its space in the parent's layout.
            this.contentLayout.setVisibility(INVISIBLE);
        }
        if (this.container != null) {
            this.container.removeAllViews();
            this.container.setVisibility(INVISIBLE);
        }
        // With backVisible false, dispatchDraw clips with clipPath unless centered is set.
        this.backVisible = false;
        if (this.container != null) {
            this.container.clearAnimation();
        }
        if (this.contentLayout != null) {
            this.contentLayout.clearAnimation();
        }
        // stopFrameLoop is called last, after all child views are removed and animations cleared.
        stopFrameLoop();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        boolean isCentered = this.centered;
        if (!isInEditMode()) {
            // Edit mode or an unsized cardBounds draws children with no clipping at all.
            if (this.cardBounds == null || this.cardBounds.width() <= 0.0f || this.cardBounds.height() <= 0.0f) {
                super.dispatchDraw(canvas);
                return;
            }

            boolean isBackVisible = this.backVisible;
            boolean clip;
            if (!isCentered && !isBackVisible) {
                // A card that is neither centered nor backVisible is clipped only for styles 104
                // and 105.
                clip = this.style == 105 || this.style == 104;
            } else {
                // iconType can never be both 2 and 7, so this branch always clips
                clip = !(this.iconType == 2 && this.iconType == 7);
            }

            if (clip) {
                // The offscreen layer the size of the view lets the clip apply to all children as
                // one group; restoreToCount pops exactly this layer and the clip with it.
                int saveCount = canvas.saveLayer(0.0F, 0.0F, this.getWidth(), this.getHeight(), null);

                if (!this.backVisible && !isCentered) {
                    // The card shape comes from clipPath, while backVisible or centered cards use
                    // the rounded outlinePath.
                    canvas.clipPath(this.clipPath);
                } else {
                    canvas.clipPath(this.outlinePath);
                }

                super.dispatchDraw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                super.dispatchDraw(canvas);
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /*
     * Builds the view tree of a notification card from its public fields. buildLayout clears the old
     * children, picks an icon type from the entries map, and sizes and places the container from
     * cardBounds and placement. It then sets the pivot for an entrance animation and applies the
     * background. Depending on style it may add a Lottie background view, and when flipperEnabled is
     * set it adds a MixerFlipper. The view registers itself as the attach-state listener on the
     * container and on those added views. It can be called again: children are cleared, listeners are
     * re-registered once, and the container is added only if it has no parent.
     */
    /*
     * All configuration is held in public fields, which must be set before buildLayout runs; cardBounds,
     * background and container are read without null checks.
     */




    public boolean spawn;









    public final void buildLayout(Context ctx) {
        var entriesLocal = entries;
        // This local holds the field centered; the pivot code reads the field isNotch.
        final var isCentered = centered;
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
            iconType = PrefsHelper.getInt(ctx, "xstyle_last", 2);
        } else if (entriesLocal != null && entriesLocal.containsKey("ACTION_INTERACTIVE_LIMIT")) {
            iconType = 22;
        } else {
            if(!isCentered) iconType = PrefsHelper.getInt(ctx, "xstyle", 1);
        }

        buildExpandedLayout();
        applyCardStyle();

        // The float bounds are truncated to whole pixels, so a width of 120.7 gives 120.
        var rlp = new LayoutParams((int) cardBounds.width(), (int) cardBounds.height());
        // For placements 3, 4, 6 and 7 the card is centred in the parent and the margins are
        // ignored. Any other placement pins it to the top, offset by cardBounds.top and cardBounds.left.
        if (placement == 3 || placement == 4 || placement == 7 ||  placement == 6) {
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.topMargin = (int) cardBounds.top;
            rlp.leftMargin = (int) cardBounds.left;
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
            // Pivot as fractions of the card's width and height.
            var cv = container;
            float px = 0.5f, py = 0.5f;

            switch (placement) {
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
                    if (!this.isNotch) break;{
                        if(notchPosition == 0){
                        if (placement == 5 ||
                                placement == 6) {
                            if(layoutMode == 1) py = 1f;

                        }else{
                            px = 0f;
                        }
                    }else if(notchPosition != -1) px = 1f;else px = 0f;}


            }

            // The fractions become pixels by multiplying by the width and by the height. For
            // example, with width 300 and height 400, placement 4 gives a pivot of (300, 200),
            // while placement 3 gives (150, 0), which is the top centre.
            px *= cardBounds.width();
            py *= cardBounds.height();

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
        if (isCentered) {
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
                if (style > 100 && !effectPreview && !isCentered) {

                    var lvlp = new LayoutParams((int) cardBounds.width(), (int) cardBounds.height());
                    lvlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    // The Config is created lazily on first use and then reused by later builds.
                    if (config == null)
                        config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
                    var lav = new LottieAnimationViewVis(config);
                    lav.setPrestyle(stylePreview);
                    lav.setIsHeavy(stylePreview);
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
            var flPrlp = new LayoutParams((int) cardBounds.width(), (int) cardBounds.height());
            flPrlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            var mf = new MixerFlipper(ctx);
            mf.setId(R.id.mixer_flipper);
            mf.setLayoutParams(flPrlp);
            mf.setBackgroundColor(Color.TRANSPARENT);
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


    /*
     * Builds and shows one horizontal row per notification entry: an icon or Lottie animation, an
     * optional app-name label and a title/body column, all sized from `cardBounds`. `rebuildItems` walks
     * `entries` from newest to oldest, calls `buildRow` for each, adds the rows to the `MixerFlipper`
     * inside `container`, and updates `currentKey`, `groupKey`, `dismissable` and `autoHidePending` from
     * each entry and the auto-hide settings. `setGlare` restyles `dashPaint` for one
     * `effect`/`effectStyle` combination and redraws. `cardBounds`, `container`, `entries` and, for glare,
     * `dashPaint` are used without null checks, so they must be set first. `config` is created on
     * first use and then reused.
     */
    /*
     * Besides the other listener interfaces, this view registers itself with
     * `addOnAttachStateChangeListener` on every Lottie view that `buildRow` creates, so it receives
     * attach and detach events for those animations.
     */
    /**
     * Written only by `setFullPreview`, together with `clipToOutline` and `animateIn`.
     */
    public boolean fullPreview;

    public boolean blurActive;
    /**
     * Selects sample content over real notification data; every constructor shown starts it as
     * false.
     */
    public boolean previewMode;
    public boolean ledFullHeight;
    /**
     * Applied to the title text, except for iconType 5, which keeps the layout's colors.
     */
    public int titleColor;

    /**
     * Returns a new, unattached row for one entry, tagged with `entity.key`. A regular entry
     * (iconKind 0, style not 95/97) gets a circular icon plus a badge. iconKind 0 with style 95 or
     * 97 gets an LED animation. Any other iconKind gets a status animation. Text is added only for
     * styles other than 2, 95 and 97.
     */
    public final LinearLayout buildRow(NotificationData entity) {
        RectF bounds = this.cardBounds;
        LinearLayout root = null;
        boolean slim = this.effectPreview;
        // The outer params use the full `bounds` size and centre the row in its parent (-1 is
        // `RelativeLayout.TRUE`). For example, bounds of 600x80 give a 600x80 centred row.
        RelativeLayout.LayoutParams outerLp = new RelativeLayout.LayoutParams((int) bounds.width(), (int) bounds.height());
        outerLp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        root = new LinearLayout(getContext());
        root.setId(R.id.main_container);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setLayoutParams(outerLp);
        // Forcing LTR keeps the children ordered and the margins applied left to right, whatever
        // the locale.
        root.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        if (isNotchHole && placement == 0) {
            root.setPadding(paddingStart, 0, extraOffset, 0);
        }
        // The main icon is a square of row height minus `dipToPxInt(8)`. With a height of 80 and
        // `dipToPxInt(8)` returning 16, it is 64x64.
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams((int) bounds.height() - dipToPxInt(getContext(), 8),
                (int) bounds.height() - dipToPxInt(getContext(), 8));
        iconLp.gravity = Gravity.CENTER_VERTICAL;
        // Placements 1, 3 and 7 centre the icon on both axes. All others centre it only
        // vertically.
        if (placement == 1 || placement == 3 || placement == 7) {
            iconLp.gravity = Gravity.CENTER;
        }
        // Variant 6 leaves a gap one row height wide, plus 4dp, before the icon.
        if (placement == 6) {
            iconLp.leftMargin = (int) bounds.height() + dipToPxInt(getContext(), 4);
        } else {
            iconLp.leftMargin = dipToPxInt(getContext(), 4);
        }
        iconLp.rightMargin = dipToPxInt(getContext(), 4);
        iconLp.topMargin = dipToPxInt(getContext(), 4);
        iconLp.bottomMargin = dipToPxInt(getContext(), 4);

        // The badge is a square a quarter of the row height, aligned to the bottom. Its negative
        // left margin is half the main icon's size, which pulls it back over the icon's lower
        // half. Example: height 80 with a 64px icon gives a 20x20 badge and a margin of -32.
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams((int) bounds.height() / 4,
                (int) bounds.height() / 4);
        badgeLp.gravity = Gravity.BOTTOM;
        badgeLp.leftMargin = -((int) bounds.height() - dipToPxInt(getContext(), 8)) / 2;
        badgeLp.bottomMargin = dipToPxInt(getContext(), 4);

        String pkg = entity.packageName;
        // Regular-icon branch. Every check on `iconKind` inside it can only see 0.
        if (entity.type == 0 && style != 95 && style != 97) {
            if (config == null) {
                config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
            }
            ShapeableImageView shape;
            ImageView img;
            shape = new ShapeableImageView(config);
            badgeLp.rightMargin = dipToPxInt(getContext(), 8);
            shape.setAdjustViewBounds(true);
            shape.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shape.setBackgroundColor(Color.TRANSPARENT);
            ShapeAppearanceModel.Builder model = shape.getShapeAppearanceModel().toBuilder();
            // Half the icon size as the corner radius on all four corners turns the square into a
            // circle, for example 64 / 2 = 32. The integer division drops a half pixel when the
            // size is odd.
            float cornerSize = ((int) bounds.height() - dipToPxInt(getContext(), 8)) / 2;
            // Same rounded corner on all four sides
            CornerTreatment corner = new RoundedCornerTreatment();
            model.setTopLeftCorner(corner);
            model.setTopRightCorner(corner);
            model.setBottomRightCorner(corner);
            model.setBottomLeftCorner(corner);
            model.setAllCornerSizes(cornerSize);
            shape.setShapeAppearanceModel(model.build());

            root.addView(shape, iconLp);
            // `SRC_ATOP` paints `iconTint` only over the badge's own opaque pixels, so its shape
            // is kept.
            img = new ImageView(getContext());
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            root.addView(img, badgeLp);
            // The per-package key `pkg + "1"` wins. Without it the global `tk_icontint_color` is
            // used, and without that -1. Style 2 badges keep the filter set earlier from the
            // previous `iconTint`.
            if (applyLightingColor == 1) {
                int globalTint = PrefsHelper.getPrefs(getContext().getApplicationContext()).getInt("tk_icontint_color", Color.WHITE);
                iconTint = PrefsHelper.getPrefs(getContext().getApplicationContext()).getInt(pkg + "1", globalTint);
                if (style != 2)
                    img.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            }
            // Any exception during icon loading is swallowed, so a row is still returned with
            // whatever icon state was already set.
            try {
                shape.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Icon icon = entity.largeIcon;
                // Since `iconKind` is 0 here, this branch runs exactly when there is no icon and
                // `defaultIcon` is off. Both views are then filled by `loadIcon` with the flag
                // true.
                if (icon == null && (!defaultIcon || entity.type != 0)) {
                    loadIcon(entity, shape, true);
                    loadIcon(entity, img, true);
                    shape.setBackgroundResource(R.drawable.black);
                    shape.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Preview mode replaces the loaded images with bundled sample drawables.
                    if (this.previewMode)
                        img.setBackgroundResource(R.drawable.black);
                    if (this.previewMode)
                        shape.setImageResource(R.drawable.test_img);
                    if (this.previewMode)
                        img.setImageResource(R.drawable.ic_notifications_white);
                } else {
                    // This case is no icon with `defaultIcon` on, which shows the profile
                    // placeholder unless the row is slim.
                    if (icon == null && defaultIcon && entity.type == 0) {
                        if (!slim)
                            shape.setImageResource(R.drawable.ic_profile);
                    } else {
                        loadIcon(entity, shape, false);
                        // `setRenderEffect` exists only from API 31. The blur also requires
                        // `interactive`, `blurActive` and `canBlur` all to be true.
                        if (Build.VERSION.SDK_INT >= 31 && interactive && blurActive && this.canBlur)
                            if (entity.type == 0) {
                                shape.setRenderEffect(BlurEffects.createBlur());
                            }
                    }
                    img.setBackgroundResource(R.drawable.black);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (!slim) {
                        loadIcon(entity, img, true);
                    }
                }
            } catch (Exception e) {
            }
            applyStyleBackground(root, entity);
        } else {
            // LED branch for style 95 or 97. Any other `iconKind` falls to the status-animation
            // branch below.
            if (entity.type == 0 && (style == 95 || style == 97)) {
                if (style == 97) {
                    // Style 97 drops the row padding and sizes the LED from the notch values. Its
                    // width starts at the row height. When the LED is not full height, notchPosition 1
                    // or -1 gives `notchSpan - sideMargin + 4 * cornerPadding`, and
                    // `advancedNotch` leaves out `sideMargin`. Example: 60, 10 and 3 give 62, or 72
                    // with `advancedNotch`.
                    root.setPadding(0, 0, 0, 0);
                    int extra = cornerPadding;
                    iconLp = new LinearLayout.LayoutParams(
                            (int) bounds.height(),
                            ledFullHeight ? (int) bounds.height() : notchSpan
                    );
                    if (!ledFullHeight) {
                        if (notchPosition == 1) {
                            iconLp.width = notchSpan - sideMargin + 4 * extra;
                            if (advancedNotch) {
                                iconLp.width = notchSpan + 4 * extra;
                            }

                        } else if (notchPosition == -1) {
                            iconLp.width = ((sideMargin != 0) ? notchSpan - sideMargin : notchSpan) + 4 * extra;
                            if (advancedNotch) {
                                iconLp.width = notchSpan + 4 * extra;
                            }
                        }
                    }
                }
                if (config == null) {
                    config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
                }
                LottieAnimationViewVis anim;
                anim = new LottieAnimationViewVis(config);
                anim.setPrestyle(true);
                anim.setAdjustViewBounds(true);

                anim.setId(R.id.lotti_eo);
                anim.setTag("led");
                // `lep` is the default LED animation. Style 97 swaps it below for `be1` (full
                // height) or `be2`.
                int animRes = R.raw.lep;
                anim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (style == 97) {
                    anim.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                if (style == 97 && !ledFullHeight) {
                    anim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                anim.setRenderMode(RenderMode.HARDWARE);
                // A repeat count of -1 is Lottie's infinite repeat, so the LED loops until the
                // view stops it.
                anim.setRepeatCount(LottieDrawable.INFINITE);
                root.addView(anim, iconLp);

                applyStyleBackground(root, entity);
                // For style 97 the scale type always ends as `FIT_START`, overriding the choices
                // made before the view was added.
                if (style == 97) {
                    if (ledFullHeight) {
                        anim.setScaleType(ImageView.ScaleType.FIT_START);
                        animRes = R.raw.be1;
                    } else {
                        anim.setScaleType(ImageView.ScaleType.FIT_START);
                        animRes = R.raw.be2;
                    }
                }
                anim.setAnimation(animRes);
                applyLottieTint(anim, ledColor);
                // The row relies on the attach-state callbacks of this view for this animation
                // once it enters or leaves a window.
                anim.addOnAttachStateChangeListener(Tv.this);
            } else {
                if (config == null) {
                    config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
                }
                LottieAnimationViewVis anim;
                anim = new LottieAnimationViewVis(config);
                anim.setPrestyle(true);
                anim.setAdjustViewBounds(true);
                anim.setTag("icon");
                // For iconKind values other than 1–4 the resource id stays 0 when it is passed to
                // `setAnimation`.
                int animRes = 0;
                anim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                anim.setRenderMode(RenderMode.HARDWARE);
                anim.setRepeatCount(LottieDrawable.INFINITE);
                root.addView(anim, iconLp);

                applyStyleBackground(root, entity);
                int kind = entity.type;
                // Kind 2 loops `charging`. Kind 1 loops `vs`, cropped to fill. Kind 3 plays
                // `sound` once. Kind 4 plays the same clip once backwards through a negative
                // speed.
                if (kind == 2) {
                    animRes = R.raw.charging;
                } else if (kind == 1) {
                    anim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    animRes = R.raw.vs;
                } else if (kind == 3) {
                    animRes = R.raw.sound;
                    anim.setRepeatCount(0);
                } else if (kind == 4) {
                    anim.setSpeed(-1f);
                    animRes = R.raw.sound;
                    anim.setRepeatCount(0);
                }
                anim.setAnimation(animRes);

                anim.addOnAttachStateChangeListener(this);
                // Kind 1 also gets the overlapping badge icon, loaded the same way as the regular
                // badge.
                if (entity.type == 1) {
                    ImageView imv;
                    imv = new ImageView(getContext());
                    imv.setAdjustViewBounds(true);
                    imv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    try {
                        imv.setBackgroundResource(R.drawable.black);
                        root.addView(imv, badgeLp);
                        loadIcon(entity, imv, true);
                    } catch (Exception e) {
                    }
                }
            }
        }

        {
            if (!(this.style == 2) && !(this.style == 95) && !(this.style == 97)) {
                // The app-name label appears for placements 5 and 6 and for style -1.
                boolean hasAppLabel = placement == 5 || placement == 6 || this.style == -1;
                if (hasAppLabel) {
                    // The starting width of three row heights is always replaced. Variant 5 gives
                    // `width / 2 - height`, variant 6 gives `width / 2 - 2 * notchSpan -
                    // height`, and all others give `width / 2 - notchSpan - height`. Example:
                    // 600x80 with variant 5 gives 220.
                    RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams((int) bounds.height() * 3, (int) bounds.height());
                    if (placement != 5 && style == -1) {
                        titleLp.width = (int) bounds.height() * 2;
                    }
                    if (placement == 5) {
                        titleLp.width = (int) bounds.width() / 2 - (int) bounds.height();
                    } else if (placement == 6) {
                        titleLp.width = (int) bounds.width() / 2 - notchSpan * 2 - (int) bounds.height();
                    } else if (style != -1) {
                        titleLp.width = (int) bounds.width() / 2 - notchSpan - (int) bounds.height();
                    } else {
                        titleLp.width = (int) bounds.width() / 2 - notchSpan - (int) bounds.height();
                    }

                    TextView appLabel = new TextView(getContext());
                    appLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    appLabel.setLayoutParams(titleLp);
                    appLabel.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                    appLabel.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
                    appLabel.setTextDirection(TEXT_DIRECTION_LTR);
                    appLabel.setSingleLine(true);
                    appLabel.setMaxLines(1);
                    // The entry's own text colour is used, or white when it is 0.
                    int txtColor = entity.color != 0 ? entity.color : Color.WHITE;
                    appLabel.setTextColor(txtColor != 0 ? txtColor : Color.LTGRAY);
                    if (!slim)
                        appLabel.setText(getAppLabel(pkg));

                    if (this.previewMode || defaultIcon) {
                        if (!slim)
                            appLabel.setText("AppName");
                    }
                    // A unit of 2 is `COMPLEX_UNIT_SP`, so the label auto-sizes between 2sp and
                    // 8sp in 1sp steps.
                    appLabel.setAutoSizeTextTypeUniformWithConfiguration(2, 8, 1, TypedValue.COMPLEX_UNIT_SP);
                    root.addView(appLabel);
                    hasAppLabel = true;
                } else {
                    hasAppLabel = false;
                }

                // The width always ends as `MATCH_PARENT`. The height is half the row, so title
                // and body stack, except for style 1, where the body alone fills the column. The
                // right margin ends at 2dp.
                RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams((int) bounds.width() / 2, (int) bounds.height() / 2);
                if (style == 1) {
                    labelLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                labelLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                labelLp.leftMargin = dipToPxInt(getContext(), 2);
                labelLp.rightMargin = (int) bounds.height() / 2;
                labelLp.rightMargin = dipToPxInt(getContext(), 2);

                // The title is bold, single-line and ends in an ellipsis. The body instead scrolls
                // as a marquee that never stops (a repeat limit of -1).
                TextView tvTitle = new TextView(getContext());
                tvTitle.setPadding(screenCornerRadius, 0, screenCornerRadius, 0);
                tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tvTitle.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                tvTitle.setTextDirection(TEXT_DIRECTION_FIRST_STRONG);
                tvTitle.setTextColor(titleColor);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvTitle.setSelected(true);
                tvTitle.setSingleLine(true);
                tvTitle.setMaxLines(1);
                // Style 1 uses the platform's default auto-size range. Other styles auto-size
                // between 2sp and 64sp.
                if (style == 1) {
                    tvTitle.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                } else {
                    tvTitle.setAutoSizeTextTypeUniformWithConfiguration(2, 64, 1, TypedValue.COMPLEX_UNIT_SP);
                }

                TextView tvBody = new TextView(getContext());
                tvBody.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tvBody.setLayoutParams(labelLp);
                tvBody.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                tvBody.setTextDirection(TEXT_DIRECTION_FIRST_STRONG);
                if (this.style == 1) {
                    tvBody.setTextColor(titleColor);
                } else {
                    tvBody.setTextColor(messageColor);
                }
                tvBody.setTypeface(Typeface.DEFAULT_BOLD);
                tvBody.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvBody.setMarqueeRepeatLimit(-1);
                tvBody.setSelected(false);
                tvBody.setSingleLine(true);
                tvBody.setFocusableInTouchMode(true);
                if (style == 1) {
                    tvBody.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                } else {
                    tvBody.setAutoSizeTextTypeUniformWithConfiguration(2, 64, 1, TypedValue.COMPLEX_UNIT_SP);
                }
                // For variants 5 and 6 the width is `width / 2` (notchPosition set, style -1), `width
                // - 2 * notchSpan` (notchPosition set, other styles) or `width / 2 -
                // notchSpan` (notchPosition 0). Only variant 6 with notchPosition 0 widens the 6dp
                // left margin, by `notchSpan` or, for style -1, half of it.
                LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams((int) bounds.width(), (int) bounds.height());
                columnLp.gravity = Gravity.CENTER_VERTICAL;
                columnLp.leftMargin = dipToPxInt(getContext(), 4);
                columnLp.rightMargin = dipToPxInt(getContext(), 4);
                if (placement == 5 || placement == 6) {
                    if (notchPosition != 0 && style == -1) {
                        columnLp.width = (int) bounds.width() / 2;
                    } else if (notchPosition != 0 && style != -1) {
                        columnLp.width = (int) bounds.width() - notchSpan - notchSpan;
                    } else {
                        if (hasAppLabel) {
                            bounds.width();
                            bounds.height();
                            if (placement == 6) {
                                bounds.width();
                                bounds.height();
                            }
                            columnLp.width = (int) bounds.width() / 2 - notchSpan;
                        } else {
                            columnLp.width = (int) bounds.width() / 2 - notchSpan;
                        }
                    }
                    if (placement == 6 && notchPosition == 0 && style != -1) {
                        columnLp.leftMargin = notchSpan + dipToPxInt(getContext(), 6);
                    } else if (placement == 6 && notchPosition == 0 && this.style == -1) {
                        columnLp.leftMargin = (notchSpan / 2) + dipToPxInt(getContext(), 6);
                    } else if (placement == 6 && notchPosition != 0 && this.style == -1) {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    } else if (placement == 6 && notchPosition != 0 && style != -1) {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    } else {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    }
                } else if (style != -1 && placement == 0) {
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - notchSpan - dipToPxInt(getContext(), 6);
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - notchSpan - notchSpan;
                } else if (style != -1) {
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - dipToPxInt(getContext(), 14);
                } else {
                    columnLp.width = (int) bounds.width() / 2;
                    if (placement != 0) {
                        columnLp.width = (int) bounds.width() - (int) bounds.height() - (int) bounds.height() - dipToPxInt(getContext(), 9);
                    } else {
                        columnLp.width = (int) bounds.width() - (int) bounds.height() - (int) bounds.height() - dipToPxInt(getContext(), 9) - notchSpan;
                    }
                }

                LinearLayout col = new LinearLayout(getContext());
                col.setOrientation(LinearLayout.VERTICAL);
                col.setLayoutParams(columnLp);
                col.setGravity(Gravity.CENTER_VERTICAL);
                col.setPadding(dipToPxInt(getContext(), 2), 0, dipToPxInt(getContext(),2), 0);
                // Style 1 shows only the body line.
                if (style != 1)
                    col.addView(tvTitle, labelLp);
                col.addView(tvBody, labelLp);
                root.addView(col);

                applyStyleBackground(root, entity);
                if (this.style == 2 || this.style == 95 || this.style == 97) {
                } else {
                    // The text is set after the views are in the row. `entity.text` is trimmed
                    // without a null check, so it must be non-null for styles that show text.
                    tvTitle.setText(entity.title);
                    tvBody.setText(entity.text.trim());
                    // Same blur conditions as the icon, applied to both text lines of regular
                    // entries only.
                    if (Build.VERSION.SDK_INT >= 31 && interactive && blurActive && this.canBlur)
                        if (entity.type == 0) {
                            tvTitle.setRenderEffect(BlurEffects.createBlur());
                            tvBody.setRenderEffect(BlurEffects.createBlur());
                        }
                    // The marquee scrolls only while the view is selected, so selecting the body
                    // here starts the scroll.
                    tvTitle.setSelected(true);
                    tvBody.setSelected(true);
                }
            }
        }

        root.setClickable(false);
        root.setFocusable(false);
        // `rebuildItems` sets the same key tag again after this method returns.
        root.setTag(entity.key);

        return root;
    }

    /**
     * Clears the flipper and rebuilds every row. Keys are walked from the last inserted to the
     * first, so for entries A, B, C the children become C, B, A, child 0 is C, and `currentKey`
     * ends as A.
     */
    public final void rebuildItems() {
        LinkedHashMap source = entries;
        // Without the flipper, rows are still built and the flags are still updated, but nothing
        // is shown.
        MixerFlipper flipper = container.findViewById(R.id.mixer_flipper);
        if (flipper != null) flipper.removeAllViews();

        // The keys are copied into a list so that a `ListIterator` starting at `size()` can walk
        // them backwards.
        List<String> keys = new ArrayList<>(source.keySet());
        for (ListIterator<String> it = keys.listIterator(keys.size()); it.hasPrevious(); ) {
            String key = it.previous();
            NotificationData entity = (NotificationData) source.get(key);
            View root = buildRow(entity);
            root.setTag(entity.key);
            currentKey = entity.key;


            if (flipper != null) flipper.addView(root);
            // `autoHidePending` is reset for each entry, so only the last processed entry (the
            // oldest) decides its final value. `groupKey` and `dismissable` carry over between
            // entries.
            autoHidePending = false;
            if (currentKey != null && currentKey.equals("ACTION_INTERACTIVE_LIMIT")) {
                groupKey = currentKey;
                autoHidePending = false;
            }
            // By precedence this reads (`autoHideMode != 0` and `displayMode == 0`) or
            // (`autoOnLock` and `initialScreenOff`). Once an entry sets `dismissable` to false,
            // mode 1 then matches every later unread entry too.
            if (autoHideMode != 0 && displayMode == 0 || autoOnLock && initialScreenOff) {
                if (autoHideMode == 1 && !entity.seen && !dismissable || autoHideMode == 2 && !entity.seen && entity.isHeadsUp || autoOnLock && initialScreenOff) {
                    groupKey = currentKey;
                    dismissable = false;
                    autoHidePending = false;
                }
                // The screen-off lock case re-sets `autoHidePending` after the reset above, so these
                // entries end with it true.
                if (autoOnLock && initialScreenOff) {
                    autoHidePending = true;
                }
            }
            // This literal key sets `autoHidePending`, while the next one clears it and
            // `dismissable`. Both also claim `groupKey`.
            if (currentKey != null && currentKey.equals("713095999")) {
                groupKey = currentKey;
                autoHidePending = true;
            }
            if (currentKey != null && currentKey.equals("713095")) {
                groupKey = currentKey;
                dismissable = false;
                autoHidePending = false;
            }
        }
        // Shows child 0, which is the most recently inserted entry.
        if (flipper != null) flipper.setDisplayedChild(0);
    }
    /**
     * One switch sets full preview, outline clipping and the entry animation together.
     */
    public void setFullPreview(boolean value) {
        this.fullPreview = value;
        this.clipToOutline = value;
        this.animateIn = value;
    }

    /**
     * Acts only when `effect` is 2 and `effectStyle` is 24. A positive `strength` gives a
     * `strokeWidth`-wide stroke in `baseColor` with a blur mask of that radius, and clears
     * `glareActive`. Zero or a negative value gives a 1px stroke in `backgroundColor` with no
     * mask, and sets `glareActive`. A redraw is requested in every case.
     */
    public void setGlare(float strength) {
        if (effect == 2 && effectStyle == 24) {
            if (strength > 0f) {
                glareActive = false;
                dashPaint.setStrokeWidth(strokeWidth);
                dashPaint.setColor(baseColor);
                dashPaint.setMaskFilter(new BlurMaskFilter(strength, BlurMaskFilter.Blur.NORMAL));
            } else {
                glareActive = true;
                dashPaint.setStrokeWidth(1f);
                dashPaint.setColor(backgroundColor);
                dashPaint.setMaskFilter(null);
            }
            invalidate();
        } else{
            if (effect == 2 && effectStyle == 24) {
                dashPaint.setMaskFilter(null);
            }
            invalidate();
        }
    }

    /**
     * Read by `rebuildItems`, which together with `autoOnLock` uses it to group entries and set
     * `autoHidePending`.
     */
    public void setInitialScreenStateWasOff(boolean value) {
        this.initialScreenOff = value;
    }

    /*
     * Builds and styles one notification card from its public fields. The main entry point,
     * applyCardStyle, draws a rounded background and then branches on previewMode and iconType to fill
     * the icons, texts and action buttons. In preview mode it shows a sample image and fixed sample
     * buttons. Otherwise it reads the NotificationData stored under activeKey in entries and builds
     * one button per notification action. Each button is wired to a listener that receives this view,
     * both action rows and the reply field. dismiss hides the content, stops the background image and
     * may ask the GradientStyle callback to refresh; applyCardStyle reads the style fields on every
     * call, so they need to be assigned before it runs.
     */
    /*
     * A RelativeLayout that is also its own listener. It registers itself as attach-state listener on
     * the background image, and as click listener on the title and message when interactive is set.
     */

    /**
     * Holds the textsizeTitle setting.
     */
    public int titleTextSize;
    /**
     * Message text color; with colorMode 0 it also colors the time text and the icon-only action
     * buttons.
     */
    public int messageColor;
    /**
     * When false, the card always gets a fixed 4 dp top and bottom padding instead of the
     * inset-based top padding.
     */
    public boolean hasTopInset;
    public boolean attached;
    public int[] colors;
    public boolean layoutChanged;
    public int[] altColors;


    /**
     * In preview mode this adds a third sample button, switches the labels to the full_action
     * strings and turns the foreground red for iconType 2 and 22.
     */
    public boolean fullActions;
    public boolean pressed;
    /**
     * Makes action buttons full width with 8 dp side and top margins and 16 sp text. It also
     * raises the text blur radius from 8 to 12.
     */
    public boolean largeActions;
    /**
     * Only consulted with largeActions. A value of 1 keeps the buttons without an outlined
     * background; 2 gives the outline a transparent fill.
     */
    public int buttonStyle;

    /**
     * Rebuilds the card from the current fields. It styles the background and texts, then either
     * fills sample content (previewMode) or real content from entries.get(activeKey). Action rows
     * are cleared before buttons are added, so repeated calls replace the buttons instead of
     * stacking them.
     */
    public final void applyCardStyle() {
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setShape(GradientDrawable.RECTANGLE);
        
        // For example, radiusMode 0 with cornerRadiusDp 12 uses dipToPxInt(12), while radiusMode 1
        // with cornerRadius 30 uses 30 unchanged.
        int actualRadius = (this.radiusMode == 0) ? dipToPxInt(getContext(), cornerRadiusDp) : this.cornerRadius;
        cardBg.setCornerRadius(actualRadius);
        cardBg.setColor(backgroundColor);
        
        // iconType 8 keeps contentLayout's own background, although the same drawable may still go
        // to the root card in other branches.
        if (this.iconType != 8) {
            contentLayout.setBackground(cardBg);
        }
        TextView titleTextView = findViewById(R.id.title);
        TextView msgTextView = findViewById(R.id.msgg);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSizePx);
        
        if (this.iconType != 5) {
            titleTextView.setTextColor(titleColor);
            msgTextView.setTextColor(messageColor);
        }
        PrefsHelper.getPrefs(getContext().getApplicationContext()).getBoolean("premium", false);
        TextView plusTag = findViewById(R.id.msgg_lock);
        // One outline drawable shared by every action button built in this call, so its color and
        // stroke apply to all of them.
        GradientDrawable buttonOutline = new GradientDrawable();
        buttonOutline.setShape(GradientDrawable.RECTANGLE);
        
        if (previewMode) {
            // The full-image variants get a sample background; on API 31 (S) and higher it is also
            // blurred with the icon blur effect.
            if (this.iconType == 1 || this.iconType == 9 || this.iconType == 0 || this.iconType == 10) {
                ExpandedImgView bgImageView = findViewById(R.id.icon);
                bgImageView.addOnAttachStateChangeListener(this);
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    bgImageView.setImageResource(R.drawable.test_img);
                    bgImageView.setRenderEffect(BlurEffects.iconBlur());
                } else {
                    bgImageView.setImageResource(R.drawable.test_img);
                }

                if (this.iconType == 0 || this.iconType == 9 || this.iconType == 10) {
                    bgImageView.addOnAttachStateChangeListener(this);
                    bgImageView.setImageResource(R.drawable.test_img);
                    
                    // Only iconType 0 with notchPosition 1 swaps the shadow drawable; every other case
                    // keeps the layout's shadow.
                    if (notchPosition == 1 && this.iconType == 0) {
                        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadow_ltr);
                    }
                    
                    // Variants 9 and 10 also put the rounded background on the root card view.
                    if (this.iconType == 9 || this.iconType == 10) {
                        RelativeLayout rootCardView = findViewById(R.id.card);
                        rootCardView.setBackground(cardBg);
                    }
                }
            } else if (this.iconType == 0 || this.iconType == 9 || this.iconType == 10) {
                ExpandedImgView bgImageView = findViewById(R.id.icon);
                bgImageView.addOnAttachStateChangeListener(this);
                bgImageView.setImageResource(R.drawable.test_img);
                if (notchPosition == 1 && this.iconType == 0) {
                    findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadow_ltr);
                }
                if (this.iconType == 9 || this.iconType == 10) {
                    RelativeLayout rootCardView = findViewById(R.id.card);
                    rootCardView.setBackground(cardBg);
                }
            } else if (this.iconType == 4) {
                // Both Lottie views take the stylePreview flag for prestyle and heaviness.
                LottieAnimationViewVis animView = findViewById(R.id.lottie_animation);
                animView.setPrestyle(stylePreview);
                animView.setIsHeavy(stylePreview);
                LottieAnimationViewVis animViewCentered = findViewById(R.id.lottie_animation2);
                animViewCentered.setPrestyle(stylePreview);
                animViewCentered.setIsHeavy(stylePreview);
                ShapeableImageView bgImageView = findViewById(R.id.icon);
                bgImageView.setImageResource(R.drawable.test_img);
                findViewById(R.id.fed_red);
                findViewById(R.id.fed_blue);
            } else if (this.iconType == 3 || this.iconType == 2 || this.iconType == 8 || this.iconType == 22 || this.iconType == 5 || this.iconType == 7 || this.iconType == 6) {
                ShapeableImageView bgImageView = findViewById(R.id.icon);
                bgImageView.setImageResource(R.drawable.test_img);

                if (fullActions) {
                    bgImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    bgImageView.setImageResource(2131165602);
                }
            }

            // Variants 3 and 5 also configure the first Lottie view, in addition to the image set
            // above.
            if (this.iconType == 3 || this.iconType == 5) {
                LottieAnimationViewVis animView = findViewById(R.id.lottie_animation);
                animView.setPrestyle(stylePreview);
                animView.setIsHeavy(stylePreview);
            }

            // Preview foreground color, traced: iconType 2 or 22 gives #ffd1d1, or #d83025 with
            // fullActions. Any other iconType ends at -1, which is opaque white (0xFFFFFFFF).
            int fgColor = Color.parseColor("#ffd1d1");
            if (fullActions) {
                fgColor = Color.parseColor("#d83025");
            }
            if (this.iconType != 2 && this.iconType != 22) {
                fgColor = Color.WHITE;
            }
            
            // The action rows are made clickable and the reply row is hidden. noti_actions is
            // emptied first so that the sample buttons are not added twice.
            RelativeLayout mainActions = findViewById(R.id.main_actions);
            LinearLayout notiActions = findViewById(R.id.noti_actions);
            mainActions.setClickable(true);
            notiActions.setClickable(true);
            LinearLayout replyActions = findViewById(R.id.replay_actions);
            replyActions.setVisibility(GONE);
            replyActions.setClickable(true);
            notiActions.removeAllViews();

            // Outline per variant: 5 gets a half-black fill with a pink stroke, and 6 and 1 get
            // the same fill with a white stroke. The rest use fgColor for the stroke, with a
            // transparent fill for largeActions plus buttonStyle 2, otherwise #60000000.
            if (this.iconType == 5) {
                buttonOutline.setColor(Color.parseColor("#80000000"));
                buttonOutline.setStroke(strokeWidth, Color.parseColor("#F5BECD"));
            } else if (this.iconType == 6) {
                buttonOutline.setColor(Color.parseColor("#80000000"));
                buttonOutline.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
            } else if (this.iconType == 1) {
                buttonOutline.setColor(Color.parseColor("#80000000"));
                buttonOutline.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
            } else {
                if (largeActions && buttonStyle == 2) {
                    buttonOutline.setColor(Color.parseColor("#00000000"));
                    buttonOutline.setStroke(strokeWidth, fgColor);
                } else {
                    buttonOutline.setColor(Color.parseColor("#60000000"));
                    buttonOutline.setStroke(strokeWidth, fgColor);
                }
            }
            buttonOutline.setCornerRadius(dipToPxInt(getContext(), 16));

            // Weight 1 splits the row evenly between buttons. The same LayoutParams instance is
            // attached to every button, so changing it later changes all of them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = dipToPxInt(getContext(), 8);
            
            if (largeActions) {
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.leftMargin = dipToPxInt(getContext(), 8);
                lp.rightMargin = dipToPxInt(getContext(), 8);
                lp.topMargin = dipToPxInt(getContext(), 8);
            }
            
            Button button1 = new Button(getContext());
            // Padding is zero unless actionsBordered is set; with strokeWidth 2 it becomes 6 px
            // left and right and 2 px top and bottom.
            int padding = (actionsBordered) ? strokeWidth : 0;
            button1.setPadding(padding * 3, padding, padding * 3, padding);
            button1.setGravity(Gravity.CENTER);
            button1.setLayoutParams(lp);
            button1.setBackground(null);
            // The gray outline drawable is set first, then replaced by buttonOutline. For
            // example, iconType 2 with actionsBordered and no largeActions keeps the gray outline.
            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                button1.setBackgroundResource(R.drawable.border_rect_gray_slim);
                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                    button1.setBackground(buttonOutline);
                }
                button1.setShadowLayer(2f, 1.0f, 1.0f, 0xff444444);
            }
            // Variants 5, 6 and 1 always use white text; the others use the computed foreground
            // color.
            if (this.iconType == 5) {
                button1.setTextColor(Color.WHITE);
            } else if (this.iconType == 6) {
                button1.setTextColor(Color.WHITE);
            } else if (this.iconType == 1) {
                button1.setTextColor(Color.WHITE);
            } else {
                button1.setTextColor(fgColor);
            }
            button1.setTypeface(Typeface.DEFAULT_BOLD);
            if (largeActions) {
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            }
            // Sample labels are ok and agree, replaced by full_action1 and full_action2 when
            // fullActions is set.
            button1.setText(getContext().getString(R.string.ok));
            if (fullActions) {
                button1.setText(getContext().getString(R.string.full_action1));
            }
            notiActions.addView(button1);
            
            Button button2 = new Button(getContext());
            button2.setPadding(padding * 3, padding, padding * 3, padding);
            button2.setGravity(Gravity.CENTER);
            button2.setLayoutParams(lp);
            button2.setBackground(null);
            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                button2.setBackgroundResource(R.drawable.border_rect_gray_slim);
                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                    button2.setBackground(buttonOutline);
                }
                button2.setShadowLayer(2f, 1.0f, 1.0f, 0xff444444);
            }
            if (this.iconType == 5) {
                button2.setTextColor(Color.WHITE);
            } else if (this.iconType == 6) {
                button2.setTextColor(Color.WHITE);
            } else if (this.iconType == 1) {
                button2.setTextColor(Color.WHITE);
            } else {
                button2.setTextColor(fgColor);
            }
            button2.setTypeface(Typeface.DEFAULT_BOLD);
            if (largeActions) {
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            }
            button2.setText(getContext().getString(R.string.agree));
            if (fullActions) {
                button2.setText(getContext().getString(R.string.full_action2));
            }
            notiActions.addView(button2);

            // The third sample button exists only with fullActions. With largeActions as well, its
            // text is forced to the red #d83025.
            if (fullActions) {
                Button button3 = new Button(getContext());
                button3.setPadding(padding * 3, padding, padding * 3, padding);
                button3.setGravity(Gravity.CENTER);
                button3.setLayoutParams(lp);
                button3.setBackground(null);
                if (actionsBordered || (largeActions && buttonStyle != 1)) {
                    button3.setBackgroundResource(R.drawable.border_rect_gray_slim);
                    if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                        button3.setBackground(buttonOutline);
                    }
                    button3.setShadowLayer(2f, 1.0f, 1.0f, 0xff444444);
                }
                if (this.iconType == 5) {
                    button3.setTextColor(Color.WHITE);
                } else if (this.iconType == 6) {
                    button3.setTextColor(Color.WHITE);
                } else if (this.iconType == 1) {
                    button3.setTextColor(Color.WHITE);
                } else {
                    button3.setTextColor(fgColor);
                }
                button3.setTypeface(Typeface.DEFAULT_BOLD);
                if (largeActions) {
                    if (fullActions) {
                        button3.setTextColor(Color.parseColor("#d83025"));
                    }
                    button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                }
                button3.setText(getContext().getString(R.string.full_action3));
                notiActions.addView(button3);
            }
            // The 2 and 22 variants tint the app icon with the foreground color unless fullActions
            // is set; they always color the app name with it.
            if (this.iconType == 2 || this.iconType == 22) {
                ImageView appIcon = findViewById(R.id.app_icon);
                if (!fullActions) {
                    appIcon.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
                }
                TextView appName = findViewById(R.id.app);
                TextView time = findViewById(R.id.time);
                appName.setTextColor(fgColor);
                appName.setTypeface(Typeface.DEFAULT_BOLD);
                time.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            RelativeLayout cardLayout = findViewById(R.id.card);
            
            // A fixed 4 dp top and bottom padding applies unless the inset applies. With the
            // inset, top padding becomes notchHeight - notchTop and bottom stays 4 dp; a
            // missing card view is skipped.
            if (!hasTopInset || placement == 7 || placement == 4) {
                if (cardLayout != null) cardLayout.setPadding(0, dipToPxInt(getContext(), 4), 0, dipToPxInt(getContext(), 4));
            } else {
                if (cardLayout != null) cardLayout.setPadding(0, notchHeight - notchTop, 0, dipToPxInt(getContext(), 4));
            }

            // With no entry under activeKey (or a null key with no entry), nothing beyond the
            // padding above is changed.
            NotificationData data = entries.get(activeKey);
            if (data != null) {
                Icon largeIcon = data.largeIcon;
                int type = data.type;
                String pkg = data.packageName;

                // Type 1 notifications get icon-only buttons, which are never bordered; this
                // overwrite stays on the field for later calls.
                if (type == 1) {
                    actionsBordered = false;
                }

                if (plusTag != null) plusTag.setVisibility(GONE);
                
                int sdk = Build.VERSION.SDK_INT;
                // Blur is applied only when all five conditions hold. The radius is 8 px, or 12
                // with largeActions, and the icon gets double that: 16 or 24.
                if (sdk >= Build.VERSION_CODES.S && interactive && blurActive && canBlur && type == 0) {
                    float blurRadiusPx = largeActions ? 12f : 8f;
                    titleTextView.setRenderEffect(BlurEffects.blur(blurRadiusPx, blurRadiusPx));
                    msgTextView.setRenderEffect(BlurEffects.blur(blurRadiusPx, blurRadiusPx));
                    View iconView = contentLayout.findViewById(R.id.icon);
                    iconView.setRenderEffect(BlurEffects.blur(blurRadiusPx * 2, blurRadiusPx * 2));
                }
                
                // A notification color of 0 falls back to -1 (opaque white), which then tints the
                // app name, the app icon and the action text.
                int accentColor = data.color != 0 ? data.color : Color.WHITE;
                // 12-hour time with AM/PM in the default locale; a post time of 14:05 formats as
                // 02:05 PM.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String timeText = sdf.format(data.postTime);
                // Header variants show the app label, time and tinted app icon. The icon comes
                // from the large icon when present, otherwise from loadIcon's other mode. Any
                // exception in the try skips the remaining loads, leaving the app icon unloaded.
                if (this.iconType == 2 || this.iconType == 8 || this.iconType == 3 || this.iconType == 22 || this.iconType == 5 || this.iconType == 7 || this.iconType == 6) {
                    TextView appName = findViewById(R.id.app);
                    TextView time = findViewById(R.id.time);
                    time.setText(timeText);
                    if (colorMode == 0) time.setTextColor(messageColor);
                    appName.setTypeface(Typeface.DEFAULT_BOLD);
                    time.setTypeface(Typeface.DEFAULT_BOLD);
                    appName.setText(getAppLabel(pkg));
                    appName.setTextColor(accentColor);
                    ImageView appIcon = findViewById(R.id.app_icon);
                    appIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                    ShapeableImageView iconView = findViewById(R.id.icon);
                    try {
                        if (largeIcon != null) {
                            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, iconView, false);
                        } else {
                            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, iconView, true);
                        }
                        iconView.setVisibility(VISIBLE);
                        loadIcon(data, appIcon, true);
                    } catch (Exception ignored) {}
                } else if (this.iconType == 4) {
                    findViewById(R.id.fed_red);
                    findViewById(R.id.fed_blue);
                    TextView appName = findViewById(R.id.app);
                    TextView time = findViewById(R.id.time);
                    if (colorMode == 0) time.setTextColor(messageColor);
                    appName.setTypeface(Typeface.DEFAULT_BOLD);
                    time.setTypeface(Typeface.DEFAULT_BOLD);
                    time.setText(timeText);
                    appName.setText(getAppLabel(pkg));
                    appName.setTextColor(accentColor);
                    ImageView appIcon = (ShapeableImageView) findViewById(R.id.app_icon);
                    appIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                    ShapeableImageView iconView = findViewById(R.id.icon);
                    try {
                        if (largeIcon != null) {
                            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, iconView, false);
                        } else {
                            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, iconView, true);
                        }
                        iconView.setVisibility(VISIBLE);
                        loadIcon(data, appIcon, true);
                    } catch (Exception ignored) {}
                } else {
                    // Variants other than 9 and 10 read app and time as VerticalTextView; the cast
                    // throws if the layout holds a different view type.
                    if (this.iconType != 9 && this.iconType != 10) {
                        TextView appName = (VerticalTextView) findViewById(R.id.app);
                        TextView time = (VerticalTextView) findViewById(R.id.time);
                        if (colorMode == 0) time.setTextColor(messageColor);
                        appName.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setText(timeText);
                        appName.setText(getAppLabel(pkg));
                        appName.setTextColor(accentColor);
                    } else {
                        TextView appName = findViewById(R.id.app);
                        TextView time = findViewById(R.id.time);
                        if (colorMode == 0) time.setTextColor(messageColor);
                        appName.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setText(timeText);
                        appName.setText(getAppLabel(pkg));
                        appName.setTextColor(accentColor);
                        cardLayout.setBackground(cardBg);
                    }
                    ImageView appIcon = findViewById(R.id.app_icon);
                    appIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                    // The background image stays INVISIBLE until loading succeeds, so a failed
                    // load leaves it hidden. The Ken Burns transition runs 5000 ms with linear
                    // pacing.
                    ExpandedImgView bgImageView = findViewById(R.id.icon);
                    bgImageView.addOnAttachStateChangeListener(this);
                    bgImageView.setVisibility(INVISIBLE);
                    bgImageView.setTransitionGenerator(new KenBurnsTransition(5000L, new LinearInterpolator()));
                    try {
                        // On API 31 and higher the view is prepared for blur before the image is
                        // loaded. The full-image variants then get the icon blur effect once the
                        // image is set.
                        if (sdk >= Build.VERSION_CODES.S) {
                            BlurEffects.prepareView(bgImageView);
                        }
                        if (largeIcon != null) {
                            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, bgImageView, false);
                            if ((this.iconType == 1 || this.iconType == 9 || this.iconType == 0 || this.iconType == 10) && sdk >= Build.VERSION_CODES.S) {
                                bgImageView.setRenderEffect(BlurEffects.iconBlur());
                            }
                        } else {
                            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadIcon(data, bgImageView, true);
                            if ((this.iconType == 1 || this.iconType == 9 || this.iconType == 0 || this.iconType == 10) && sdk >= Build.VERSION_CODES.S) {
                                bgImageView.setRenderEffect(BlurEffects.iconBlur());
                            }
                        }
                        bgImageView.setVisibility(VISIBLE);
                        loadIcon(data, appIcon, true);
                    } catch (Exception ignored) {}
                }
                if (notchPosition == 1 && this.iconType == 0) {
                    View shadow = findViewById(R.id.shadow);
                    if (shadow != null) shadow.setBackgroundResource(R.drawable.shadow_ltr);
                }
                // Same reset as in preview: every action row becomes clickable, the reply row is
                // hidden and old buttons are removed.
                RelativeLayout mainActions = findViewById(R.id.main_actions);
                LinearLayout notiActions = findViewById(R.id.noti_actions);
                LinearLayout replyActions = findViewById(R.id.replay_actions);
                notiActions.setClickable(true);
                replyActions.setClickable(true);
                mainActions.setClickable(true);
                ImageView replyButton = findViewById(R.id.et_send);
                EditText editText = findViewById(R.id.et);
                // The reply field takes text, capitalizes sentences and shows a send action on the
                // keyboard.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                editText.setFocusableInTouchMode(true);
                replyActions.setVisibility(GONE);
                notiActions.removeAllViews();
                titleTextView.setText(data.title);
                String msgText = data.text;
                if (this.iconType == 1) {
                    // Give every non-empty line of the message its own background
                    SpannableString ss = new SpannableString(msgText);
                    int len = msgText.length();
                    int lineEnd;
                    for (int i = 0; i < len; i = lineEnd + 1) {
                        lineEnd = msgText.indexOf('\n', i);
                        if (lineEnd == -1) lineEnd = len;
                        if (lineEnd > i) {
                            BackgroundColorSpan bgSpan = new BackgroundColorSpan(0x80000000);
                            ss.setSpan(bgSpan, i, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    msgTextView.setText(ss);
                }
                // The message is bottom-aligned, ellipsized at the start and scrollable through
                // ScrollingMovementMethod. A permanent scrollbar sits on the left with a vertical
                // fading edge.
                msgTextView.setEllipsize(TextUtils.TruncateAt.START);
                msgTextView.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
                msgTextView.setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
                msgTextView.setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
                msgTextView.setVerticalFadingEdgeEnabled(true);
                msgTextView.setGravity(Gravity.BOTTOM);
                msgTextView.setHorizontalScrollBarEnabled(false);
                msgTextView.setMovementMethod(new ScrollingMovementMethod());
                msgTextView.setVerticalScrollBarEnabled(true);
                msgTextView.setScrollbarFadingEnabled(false);
                msgTextView.setScrollBarDefaultDelayBeforeFade(2500);
                if (this.iconType != 1) msgTextView.setText(msgText);
                // Title and message forward clicks to this view only in interactive mode.
                if (interactive) {
                    titleTextView.setOnClickListener(this);
                }
                if (interactive) {
                    msgTextView.setOnClickListener(this);
                }
                // Same outline rules as in preview, with accentColor (notification color or white)
                // in place of the preview foreground.
                if (this.iconType == 5) {
                    buttonOutline.setColor(Color.parseColor("#80000000"));
                    buttonOutline.setStroke(strokeWidth, Color.parseColor("#F5BECD"));
                } else if (this.iconType == 6) {
                    buttonOutline.setColor(Color.parseColor("#80000000"));
                    buttonOutline.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
                } else if (this.iconType == 1) {
                    buttonOutline.setColor(Color.parseColor("#80000000"));
                    buttonOutline.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
                } else {
                    if (largeActions && buttonStyle == 2) {
                        buttonOutline.setColor(Color.parseColor("#00000000"));
                        buttonOutline.setStroke(strokeWidth, accentColor);
                    } else {
                        buttonOutline.setColor(Color.parseColor("#60000000"));
                        buttonOutline.setStroke(strokeWidth, accentColor);
                    }
                }
                buttonOutline.setCornerRadius(dipToPxInt(getContext(), 16));
                // Shared LayoutParams with weight 1 for all action buttons. largeActions switches
                // them to full width with 8 dp margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.leftMargin = dipToPxInt(getContext(), 8);
                if (largeActions) {
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.leftMargin = dipToPxInt(getContext(), 8);
                    lp.rightMargin = dipToPxInt(getContext(), 8);
                    lp.topMargin = dipToPxInt(getContext(), 8);
                }
                // A null action array leaves the action row empty.
                Notification.Action[] actions = data.actions;
                if (actions != null) {
                    for (Notification.Action action : actions) {
                        // Type 1 shows each action as an ImageButton. The icon is loaded from
                        // the posting package; if the package lookup throws, the
                        // icon is left unset.
                        if (type == 1) {
                            ImageButton button = new ImageButton(getContext());
                            button.setPadding(0, 0, 0, 0);
                            // Bordered icon buttons get 3x and 2x strokeWidth padding; with 2 that
                            // is 6 px sides and 4 px top and bottom.
                            if (actionsBordered) button.setPadding(strokeWidth * 3, strokeWidth * 2, strokeWidth * 3, strokeWidth * 2);
                            button.setLayoutParams(lp);
                            button.setBackground(null);
                            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                                button.setBackgroundResource(R.drawable.border_rect_gray_slim);
                                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1))
                                    button.setBackground(buttonOutline);
                            }
                            try {
                                packageManager.getResourcesForApplication(pkg);
                                button.setImageDrawable(action.getIcon().loadDrawable(getContext().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY)));
                            } catch (Exception ignored) {}
                            // The tag is the semantic action as text; for example, a reply action
                            // (SEMANTIC_ACTION_REPLY, 1) is tagged "1".
                            button.setTag(action.getSemanticAction() + "");
                            if (colorMode == 0) button.setColorFilter(messageColor, PorterDuff.Mode.SRC_ATOP);
                            // The listener receives the action, both action rows and the reply
                            // field, so it can switch between them.
                            button.setOnClickListener(new IconActionListener(this, action, replyActions, notiActions, editText));
                            notiActions.addView(button);
                        } else {
                            Button button = new Button(getContext());
                            button.setPadding(0, 0, 0, 0);
                            if (actionsBordered) button.setPadding(strokeWidth * 3, strokeWidth * 2, strokeWidth * 3, strokeWidth * 2);
                            button.setGravity(Gravity.CENTER);
                            button.setLayoutParams(lp);
                            button.setBackground(null);
                            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                                button.setBackgroundResource(R.drawable.border_rect_gray_slim);
                                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1))
                                    button.setBackground(buttonOutline);
                                button.setShadowLayer(2f, 1.0f, 1.0f, 0xff444444);
                            }
                            if (this.iconType == 5) {
                                button.setTextColor(Color.WHITE);
                            } else if (this.iconType == 6) {
                                button.setTextColor(Color.WHITE);
                            } else if (this.iconType == 1) {
                                button.setTextColor(Color.WHITE);
                            } else {
                                button.setTextColor(accentColor);
                            }
                            button.setTypeface(Typeface.DEFAULT_BOLD);
                            // Without largeActions the text shrinks on one line, in 1 sp steps
                            // from buttonTextSize down to 4 sp, to fit the button.
                            if (largeActions) {
                                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            } else {
                                button.setAutoSizeTextTypeUniformWithConfiguration(4, buttonTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
                                button.setLines(1);
                            }
                            // A null action title becomes an empty label instead of being passed
                            // on.
                            button.setText(action.title != null ? action.title : "");
                            button.setTag(action.getSemanticAction() + "");
                            // For a reply action, its icon is also put on the send button;
                            // failures leave the send button's current image.
                            if (action.getSemanticAction() == Notification.Action.SEMANTIC_ACTION_REPLY) {
                                try {
                                    packageManager.getResourcesForApplication(pkg);
                                    replyButton.setImageDrawable(action.getIcon().loadDrawable(getContext().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY)));
                                } catch (Exception ignored) {}
                            }
                            // The send button's listener is installed again for every text action;
                            // each call creates a new RateOkClickListener with the same arguments.
                            button.setOnClickListener(new ButtonActionListener(this, action, replyActions, notiActions, editText, replyButton));
                            replyButton.setOnClickListener(new RateOkClickListener(this, editText, 1));
                            notiActions.addView(button);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Hides the card content and sets frontLocked. It stops the background image for the
     * full-image variants and asks the callback to refresh only when interactive and not animated.
     * It ends with invalidate to request a redraw.
     */
    public final void dismiss() {
        frontLocked = true;
        if (contentLayout != null) contentLayout.setVisibility(INVISIBLE);

        if (contentLayout != null) {
            if (this.iconType == 0 || this.iconType == 1 || this.iconType == 9 || this.iconType == 10) {
                View icon = contentLayout.findViewById(R.id.icon);
                // The type check guards against a layout whose icon view is not an
                // ExpandedImgView; without it the released flag could not be set.
                if (icon != null && icon instanceof ExpandedImgView) {
                    ExpandedImgView iconView = contentLayout.findViewById(R.id.icon);
                    iconView.released = true;
                }
            }
        }
        if (callback != null && interactive && !animated) {
            callback.onExpandChanged(false, false, false);
        }
        invalidate();
    }
    
    /**
     * Sets stylePreview to true and stores the style before calling initViews. The other fields get
     * the shared defaults.
     */
    public Tv(Context context, int style) {
        super(context);
        // accessOrder false keeps entries in insertion order; reading with get does not reorder
        // them.
        entries = new LinkedHashMap<>(16, 0.75f, false);
        animating = false;
        clipPath = new Path();
        outlinePath = new Path();
        borderPath = new Path();
        screenSize = new Point();
        animStartTime = 0L;
        pivotXFraction = 0.5f;
        pivotYFraction = 0.5f;
        progress = 0f;
        durationMs = 4000;
        effectAnimation = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        this.style = style;
        styleLoaded = true;
        stylePreview = true;
        previewMode = false;
        initViews(context);
    }

    /**
     * Stores effect and sets effectPreview. A non-zero effectStyle marks effectStyleLoaded and
     * is stored in the field; zero leaves both at their defaults.
     */
    public Tv(SaStyle context, int effect, int effectStyle) {
        super(context);
        entries = new LinkedHashMap<>(16, 0.75f, false);
        animating = false;
        clipPath = new Path();
        outlinePath = new Path();
        borderPath = new Path();
        screenSize = new Point();
        animStartTime = 0L;
        pivotXFraction = 0.5f;
        pivotYFraction = 0.5f;
        progress = 0f;
        durationMs = 4000;
        effectAnimation = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        this.effect = effect;
        effectLoaded = true;
        effectPreview = true;
        stylePreview = false;
        previewMode = false;
        if (effectStyle != 0) {
            effectStyleLoaded = true;
            this.effectStyle = effectStyle;
        }
        initViews(context);
    }

    /**
     * Sets the shared defaults with every animation and effect flag false, then calls initViews.
     */
    public Tv(ContextWrapper context) {
        super(context);
        entries = new LinkedHashMap<>(16, 0.75f, false);
        animating = false;
        clipPath = new Path();
        outlinePath = new Path();
        borderPath = new Path();
        screenSize = new Point();
        animStartTime = 0L;
        pivotXFraction = 0.5f;
        pivotYFraction = 0.5f;
        progress = 0f;
        durationMs = 4000;
        effectAnimation = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        stylePreview = false;
        previewMode = false;
        effectPreview = false;
        effectStyleLoaded = false;
        initViews(context);
    }

    /**
     * Only calls the superclass: fields keep Java defaults, so entries and the paths stay null and
     * initViews is not called.
     */
    public Tv(Context context) {
        super(context);
    }
}
