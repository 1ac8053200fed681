/*
 * A notification card view that loads its look from stored preferences, clears and rebuilds its
 * children, and animates between two child layouts. loadSettings copies settings into public
 * fields, measures the display, pauses animations, empties contentLayout and container, resets the
 * outline paint and then calls buildLayout. showInternalNotification puts an entry in the entries
 * map, builds the layout and either starts the mixer flipper or shows the last notification.
 * loadIcon fills an ImageView from a notification's icon or from a resource of the posting
 * package. switchLayout cross-fades contentLayout and container. The shared state is the public
 * fields, which loadSettings overwrites on each call.
 */
package com.gartatra.notifications.ui.v;

import anim.AnimationEndListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.g_2;

import com.airbnb.lottie.LottieAnimationView;
import com.gartatra.notifications.R;
import com.gartatra.notifications.view.ExpandedImgView;
import com.gartatra.notifications.view.LottieAnimationViewVis;
import com.google.android.gms.internal.play_billing.s1_2;

import model.NotificationData;

import color.ColorResolver;

import widget.MixerFlipper;
import widget.ScaledDrawable;
import effect.GradientStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import prefs.PrefsHelper;

/**
 * Almost all state is in public fields that loadSettings rewrites on each call. Only style and
 * fontStyle (styleLoaded), contentGap (effectLoaded), animKey (effectStyleLoaded) and iconType
 * (xStyleLoaded) survive a reload, and only while their flag is set.
 */
public class Tv extends RelativeLayout
        implements View.OnAttachStateChangeListener,
        View.OnLayoutChangeListener,
        View.OnClickListener,
        View.OnLongClickListener,
        Choreographer.FrameCallback {

    /**
     * If true when loadSettings runs, styleLoaded is cleared after style and font are kept once,
     * and contentGap 2 and animKey 24 are forced, so the path-length outline branch is taken.
     */
    public boolean animating;
    public int cardTopPadding;
    public int contentHeight;
    /**
     * Together with interactive: loadSettings skips buildLayout only when interactive is true and
     * this is false.
     */
    public boolean animated;
    public boolean interactive;
    public int cardTopInset;
    public int endMargin;
    public int leftOffset;
    /**
     * Created on the main looper the first time switchLayout needs it, then reused.
     */
    public Handler handler;
    /**
     * Set to the display rotation when it is 1 or 3 (the two sideways rotations), otherwise 0.
     */
    public int displayMode;
    /**
     * Posted to handler, so it is a Runnable. It is built once with this view and then reused for
     * every scale-in.
     */
    public g_2 scaleInRunnable;
    /**
     * Half a millimetre in pixels (TypedValue unit 5 is millimetres), truncated to int. Used as
     * both outline stroke width and blur radius.
     */
    public int strokeWidth;
    public int cornerRadius;
    public int lineWidth;
    public int buttonTextSize;
    public boolean forceVisible;
    /**
     * Holds the textsizeTitle setting.
     */
    public int alignment2;
    public int descTextSizePx;
    public boolean autoOnLock;
    public int radiusMode;
    public boolean iconOnly;
    public int displayModeSetting;
    public boolean blurOnLock;
    public int minimizeTint;
    public boolean containerShowing;
    public int subtitleColor;
    public boolean contentShowing;
    public int iconTint;
    public boolean alignedEnd;
    public int accentColor;
    public boolean centered2;
    public int baseColor;
    public boolean hasBeenSeen;
    public int animationStyle;
    public int applyLightingColor;
    public boolean hasTitle;
    public boolean clearNoti;
    public int animMode;
    public GradientStyle gradientStyle;
    public boolean isTimeFlipperEnabled;
    public RectF bounds;
    public boolean effectShown;
    /**
     * Full real display width in pixels from getRealSize, taken without subtracting system bars.
     */
    public int screenWidth;
    public RectF bounds2;
    public boolean effectExpand;
    /**
     * Full real display height in pixels, from the same getRealSize call.
     */
    public int rowHeight;
    public PackageManager packageManager;
    /**
     * Outline paint. Every loadSettings strips its mask filter, path effect and shader before
     * choosing new ones.
     */
    public Paint dashPaint;
    public boolean actionsBordered;
    public Matrix matrix;
    public float leftDp;
    /**
     * Built fresh as {0, baseColor} on each gradient setup. It is compared by content with
     * lastGradientColors to decide whether gradient must be rebuilt.
     */
    public int[] gradientColors;
    public float notchSideDp;
    public boolean advancedNotch;
    public int[] lastGradientColors;
    public float notchTopDp;
    public LinearGradient gradient;
    public float notchManualHeightDp;
    public LinearLayout contentLayout;
    public float marginDp;
    public String groupKey;
    public RelativeLayout container;
    public float notchManualWidthDp;
    public String label;
    /**
     * Read from effect_placment, or from effect_placment_temp while effectLoaded is set.
     */
    public int effectPlacement;
    /**
     * Holds the same number used as the default for every *_dp float setting below.
     */
    public float unsetDp;
    public GradientDrawable background;
    public int colorMode;
    public float heightDp;
    public float notchRadiusDp;
    public float radiusDp;
    public float notchBottomDp;
    public int heightSize;
    public float dashLength;
    public int widthSize;
    public int clickToExpand;
    public int size;
    public int alignment;
    public int placing;
    public int cornerPadding;
    public int expandedSizeCustom;
    public int notchWidth;
    public int expandedSize;
    public int notchManualWidth;
    public boolean isInitialNotification;
    public int innerWidth;
    /**
     * Insertion-ordered map keyed by package name, so a new entry for a package replaces that
     * package's earlier one.
     */
    public LinkedHashMap entries;
    /**
     * Measured with PathMeasure to get dashLength when animKey is 23 or 24.
     */
    public Path clipPath;
    /**
     * Filled in place by getRealSize, and must be non-null before loadSettings runs.
     */
    public Point screenSize;
    /**
     * Start time, scale and alpha of the container scale-in, recorded by switchLayout just before
     * scaleInRunnable is posted.
     */
    public long animStartTime;
    public float animStartScaleX;
    public float animStartScaleY;
    public float animStartAlpha;
    public int style;
    /**
     * While true, loadSettings keeps the current style and fontStyle instead of reading them
     * again.
     */
    public boolean styleLoaded;
    public boolean xStyleLoaded;
    public boolean effectLoaded;
    public boolean effectStyleLoaded;
    public int fontStyle;
    public int iconType;
    /**
     * Holds the "effect" setting. 1 selects an outer blur outline, and 2 or 3 a plain stroke.
     */
    public int contentGap;
    /**
     * Holds the effectStyle setting. 21 and 22 pick gradient strokes, 23 and 24 measure the clip
     * path.
     */
    public int animKey;

    /**
     * Reloads every setting, measures the display and clears both child layouts. It builds the
     * layout again unless interactive is set and animated is not. background, dashPaint and
     * container must already exist, because they are used without a null check.
     */
    public final void loadSettings(Context mContext) {
        Point point = this.screenSize;
        // The flags are captured before anything changes, so the later checks see their values at
        // entry.
        boolean isApplied = this.xStyleLoaded;
        boolean isApplied2 = this.effectLoaded;
        boolean isShowing = this.animating;
        this.forceVisible = false;
        if (!this.styleLoaded) {
            this.style = s1_2.e(mContext, 2, "ticker_style");
        }
        if (!this.styleLoaded) {
            this.fontStyle = s1_2.e(mContext, 104, "fstyle");
        }
        // This runs after both reads, so a style kept while animating is used once and read again
        // on the next call.
        if (isShowing) {
            this.styleLoaded = false;
        }
        if (!isApplied2) {
            this.contentGap = s1_2.e(mContext, 2, "effect");
        }
        if (!this.effectStyleLoaded) {
            this.animKey = s1_2.e(mContext, 24, "effectStyle");
        }
        // Overrides the values just read. When animating is set, the outline is always the
        // path-length variant (contentGap 2, animKey 24).
        if (isShowing) {
            this.contentGap = 2;
        }
        if (isShowing) {
            this.animKey = 24;
        }
        if (!isApplied) {
            this.iconType = s1_2.e(mContext, 1, "xstyle");
        }
        // An xstyle of 5 is handled as 6 everywhere after this point.
        if (this.iconType == 5) {
            this.iconType = 6;
        }

        this.colorMode = s1_2.e(mContext, 1, "coloring_mode");
        this.effectPlacement = s1_2.e(mContext, 1, "effect_placment");
        if (isApplied2) {
            this.effectPlacement = s1_2.e(mContext, 1, "effect_placment_temp");
        }
        this.packageManager = mContext.getPackageManager();
        mContext.getResources().getDisplayMetrics();
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("activities", 0);
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("dontInLandscape", false);
        this.blurOnLock = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isBlurOnLock", false);
        this.iconOnly = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("icononly", false);
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("premium", false);
        this.animMode = PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("animation", 1);
        // Both scales default to 1.0, so if reading them throws, animations stay on and only a
        // real 0 disables them.
        float f1 = 1.0f;
        float f2 = 1.0f;
        try {
            ContentResolver mContentResolver = getContext().getApplicationContext().getContentResolver();
            f1 = Settings.Global.getFloat(mContentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            f2 = Settings.Global.getFloat(mContentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f);
        } catch (Exception ignored) {
        }
        // System animations disabled: turn off our own as well
        if (f1 == 0.0f || f2 == 0.0f) {
            this.animMode = 0;
        }

        this.placing = s1_2.e(mContext, 0, "placing");
        // Style 97 takes priority: its placing is 1 even for the initial notification, which
        // otherwise gets 5.
        if (this.style == 97) {
            this.placing = 1;
        } else if (this.isInitialNotification) {
            this.placing = 5;
        }

        this.size = s1_2.e(mContext, 0, "size");
        this.widthSize = s1_2.e(mContext, 0, "wsize");
        this.heightSize = s1_2.e(mContext, 0, "hsize");
        this.expandedSize = s1_2.e(mContext, 3, "expandedSize");
        this.expandedSizeCustom = s1_2.e(mContext, 200, "expandedSizeCustom");

        PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("iscover", false);
        this.clearNoti = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isclearNoti", false);
        this.hasTitle = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isreplacer", false);
        this.hasBeenSeen = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isseen", false);
        this.isTimeFlipperEnabled = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isMixer", false);
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isauto", false);
        this.displayModeSetting = PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("display_mode", 0);
        this.autoOnLock = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isautoOnLock", false);
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isblur", false);
        this.effectExpand = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("effectExpand", false);
        this.actionsBordered = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("actionsBordered", true);
        this.centered2 = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isnotch", false);
        this.advancedNotch = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("isAdvancedNotch", false);
        this.alignedEnd = PrefsHelper.getPrefs(mContext.getApplicationContext()).getBoolean("notchIsHole", true);
        this.label = PrefsHelper.getPrefs(mContext.getApplicationContext()).getString("notchType", "o");
        this.alignment = s1_2.e(mContext, 0, "notch_position");
        // With the advanced notch on, notchIsHole is ignored. alignedEnd becomes true only when
        // notchType is exactly "o".
        if (this.advancedNotch) {
            this.alignedEnd = this.label.equals("o");
        }
        this.cornerPadding = s1_2.e(mContext, 10, "notchRadius");
        this.notchWidth = s1_2.e(mContext, 75, "notchwidth");
        this.cardTopPadding = s1_2.e(mContext, 75, "notchhight");
        this.notchManualWidth = s1_2.e(mContext, 0, "notchManualWidth");
        this.innerWidth = s1_2.e(mContext, 0, "notchManualHeight");
        PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("notchBottom", getStatusBarHeight(getContext()));
        this.leftOffset = PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("notchLeft", 0);
        this.cardTopInset = s1_2.e(mContext, 0, "notchTop");
        this.endMargin = s1_2.e(mContext, 0, "notchSide");
        this.lineWidth = s1_2.e(mContext, 32, "radius");
        this.cornerRadius = s1_2.e(mContext, 20, "manual_radius");
        this.radiusMode = s1_2.e(mContext, 1, "expanded_corners");
        this.clickToExpand = s1_2.e(mContext, 0, "clickToExpand");
        // Fixed at 8 rather than read from settings.
        this.contentHeight = 8;
        this.alignment2 = s1_2.e(mContext, 14, "textsizeTitle");
        this.descTextSizePx = s1_2.e(mContext, 12, "textsizeDes");
        this.buttonTextSize = s1_2.e(mContext, 14, "textsizeBut");
        // Each *_dp value defaults to 999713.0f, the value also stored in unsetDp. The field names
        // do not always match their keys: leftDp holds notchwidth_dp, heightDp holds notchLeft_dp
        // and marginDp holds notchhight_dp.
        this.notchRadiusDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchRadius_dp", 999713.0f);
        this.leftDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchwidth_dp", 999713.0f);
        this.notchBottomDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchBottom_dp", 999713.0f);
        this.marginDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchhight_dp", 999713.0f);
        this.notchManualHeightDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchManualHeight_dp", 999713.0f);
        this.notchManualWidthDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchManualWidth_dp", 999713.0f);
        this.heightDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchLeft_dp", 999713.0f);
        this.notchTopDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchTop_dp", 999713.0f);
        this.notchSideDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("notchSide_dp", 999713.0f);
        this.radiusDp = PrefsHelper.getPrefs(mContext.getApplicationContext()).getFloat("radius_dp", 999713.0f);
        this.unsetDp = 999713.0f;
        this.strokeWidth = (int) TypedValue.applyDimension(5, 0.5f, getContext().getResources().getDisplayMetrics());
        // When isnotch is off, the notch radius, width and height are zeroed and notchBottomDp
        // goes back to its default, whatever was saved.
        if (!this.centered2) {
            this.cornerPadding = 0;
            this.notchWidth = 0;
            this.cardTopPadding = 0;
            this.leftDp = 0.0f;
            this.marginDp = 0.0f;
            this.notchBottomDp = 999713.0f;
        }
        this.accentColor = s1_2.e(mContext, -16777216, "tk_back_color");
        this.iconTint = s1_2.e(mContext, -1, "tk_icontint_color");
        this.minimizeTint = s1_2.e(mContext, -1, "tk_title_color");
        this.subtitleColor = PrefsHelper.getPrefs(mContext.getApplicationContext()).getInt("tk_subtitle_color", Color.parseColor("#c2c2c2"));
        this.baseColor = s1_2.e(mContext, -16777216, "tk_border_color");
        this.animationStyle = s1_2.e(mContext, -1, "tk_led_color");
        this.applyLightingColor = s1_2.e(mContext, 0, "apply_lighting_color");

        // Coloring mode 0 replaces the saved title, subtitle and background colors with the
        // classic resource colors. Mode 2 calls getDynamicColors, and any other mode keeps the
        // saved values.
        int i = this.colorMode;
        if (i == 0) {
            this.minimizeTint = ColorResolver.getColor(getContext(), R.color.classic_title);
            this.subtitleColor = ColorResolver.getColor(getContext(), R.color.classic_subtitle);
            this.accentColor = ColorResolver.getColor(getContext(), R.color.classic_back);
        } else if (i == 2) {
            getDynamicColors();
        }

        // Runs after the coloring mode, so style 101 always gets this background color.
        if (this.style == 101) {
            this.accentColor = Color.parseColor("#F5BECD");
        }
        // Gravity 16 is vertical centering. The view's own background is made transparent, and the
        // GradientDrawable field is reset to a rectangle.
        setGravity(16);
        setBackgroundColor(0);
        this.background.setShape(GradientDrawable.RECTANGLE);
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDefaultDisplay = mWindowManager.getDefaultDisplay();
        mDefaultDisplay.getRealSize(point);
        this.screenWidth = point.x;
        this.rowHeight = point.y;
        // Rotations 1 and 3 are the 90° and 270° orientations.
        int rotation = mDefaultDisplay.getRotation();
        if (rotation == 3 || rotation == 1) {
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
            // For icon types 0, 1, 9 and 10, the existing ExpandedImgView icon gets tickerIcon
            // set. This happens just before contentLayout is emptied further down.
            if (iconType == 0 || iconType == 1 || iconType == 9 || iconType == 10) {
                View findViewById = this.contentLayout.findViewById(R.id.icon);
                if (findViewById != null && (findViewById instanceof ExpandedImgView)) {
                    ((ExpandedImgView) this.contentLayout.findViewById(R.id.icon)).tickerIcon = true;
                }
            }
        }

        // Each tagged view is cast to LottieAnimationViewVis, so a view with this tag of another
        // type throws. Setting repeat count 0 and pausing stops any looping playback.
        LottieAnimationView mAnimationView = (LottieAnimationViewVis) findViewWithTag("back");
        if (mAnimationView != null) {
            mAnimationView.setRepeatCount(0);
            mAnimationView.pauseAnimation();
        }
        mAnimationView = (LottieAnimationViewVis) findViewWithTag("icon");
        if (mAnimationView != null) {
            mAnimationView.setRepeatCount(0);
            mAnimationView.pauseAnimation();
        }
        mAnimationView = (LottieAnimationViewVis) findViewWithTag("led");
        if (mAnimationView != null) {
            mAnimationView.setRepeatCount(0);
            mAnimationView.pauseAnimation();
        }
        // container is used here without a null check.
        ViewFlipper flipper = (MixerFlipper) this.container.findViewById(R.id.mixer_flipper);
        if (flipper != null) {
            flipper.stopFlipping();
        }

        // INVISIBLE, not GONE, so the emptied layouts keep their place in the parent's layout.
        ViewGroup viewGroup = this.contentLayout;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            this.contentLayout.setVisibility(View.INVISIBLE);
        }
        ViewGroup viewGroup2 = this.container;
        if (viewGroup2 != null) {
            viewGroup2.removeAllViews();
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
            int i2 = this.contentGap;
            // Mode 1: an outer blur whose radius equals the stroke width, e.g. 0.5 mm is about 3
            // px at 6.3 px/mm.
            if (i2 == 1) {
                this.dashPaint.setMaskFilter(new BlurMaskFilter((float) this.strokeWidth, BlurMaskFilter.Blur.OUTER));
                this.dashPaint.setStrokeWidth((float) this.strokeWidth);
            } else if (i2 == 3) {
                this.dashPaint.setStrokeWidth((float) this.strokeWidth);
            } else if (i2 == 2) {
                this.dashPaint.setStrokeWidth((float) this.strokeWidth);
                // 21 gives a diagonal gradient over bounds2, from transparent at the top-left to
                // baseColor at the bottom-right. 22 sets the end x to 0, so the gradient runs
                // straight down.
                int i4 = this.animKey;
                if (i4 == 21 || i4 == 22) {
                    this.matrix = new Matrix();
                    this.gradientColors = new int[]{0, this.baseColor};
                    float width = this.bounds2.width();
                    float height = this.bounds2.height();
                    if (this.animKey == 22) {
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
                } else if (i4 == 23 || i4 == 24) {
                    PathMeasure pathMeasure = new PathMeasure(this.clipPath, false);
                    this.dashLength = pathMeasure.getLength();
                    int i5 = this.animKey;
                    if (i5 == 23) {
                        this.dashPaint.setStrokeWidth((float) this.strokeWidth);
                    } else if (i5 == 24) {
                        this.dashPaint.setStrokeWidth((float) this.strokeWidth);
                    }
                }
            }
        }
        // In this case the children stay removed and invisible, because they were cleared above.
        if (this.interactive && !this.animated) {
            return;
        }
        buildLayout(mContext);
    }

    /**
     * Shows a notification from this app itself with the given icon resource, type, title and
     * text, then displays it alone or through the mixer flipper.
     */
    public final void showInternalNotification(int iconRes, int type, String title, String text) {
        // State is reset and the effect flag cleared before the new entry goes in. invalidate
        // makes sure any drawn effect is removed.
        reset();
        this.effectShown = false;
        invalidate();
        Icon icon = Icon.createWithResource(getContext(), iconRes);
        Map map = this.entries;
        NotificationData data = new NotificationData();
        // The small icon is fixed to the bell resource. The caller's iconRes only reaches
        // data.icon, which loadIcon draws when not using the app icon.
        data.smallIcon = R.drawable.ic_notifications_white;
        data.title = title;
        data.text = text;
        data.packageName = "com.gartatra.notifications";
        data.image = null;
        data.type = type;
        data.icon = icon;
        data.postTime = 0L;
        data.intent = null;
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
        if (this.isTimeFlipperEnabled && map.size() > 1) {
            rebuildItems();
            ViewFlipper flipper = (MixerFlipper) this.container.findViewById(R.id.mixer_flipper);
            if (flipper != null) {
                flipper.startFlipping();
            }
            return;
        }
        showLastNotification();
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
            size = dpToPx(context, 44);
        }
        Object result = null;
        try {
            // Resources and icons are resolved in the posting package's context, so resource ids
            // from its notification resolve against that package.
            Context packageContext = context.createPackageContext(data.packageName, Context.CONTEXT_IGNORE_SECURITY);
            Icon icon;
            Drawable drawable;
            if (!useAppIcon && (icon = data.icon) != null) {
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
                int iconRes = data.smallIcon;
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
                int iconSize = dpToPx(context, missingIcon ? 10 : 30);
                // Density 160 is the medium (mdpi) bucket, so the drawable is fetched at that
                // density before being wrapped at iconSize.
                Drawable drawableForDensity = resources.getDrawableForDensity(resId, 160, null);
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
                View containerView2 = this.container;
                if (containerView2 != null) {
                    // The container goes to half size and transparent in 250 ms. Its listener is
                    // cleared so an earlier end listener does not run.
                    containerView2.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setDuration(250L).setListener(null).start();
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
                    this.scaleInRunnable = new g_2(7, this);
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
                View contentView2 = this.contentLayout;
                if (contentView2 != null) {
                    // Content shrinks and fades in 250 ms, the same timing the container uses in
                    // the other branch.
                    contentView2.animate().scaleX(0.3f).scaleY(0.5f).alpha(0.0f).setDuration(250L).setListener(null).start();
                }
            }
        }
    }
}
