/*
 * Lays out and colours a notification card that sits around the display cutout or the status bar.
 * updateLayout reads the real screen size and rotation, turns the stored dp dimensions into
 * pixels, and derives the card rectangle bounds2 and the corner radii of the shared background
 * drawable. applyStyleBackground then fills that drawable and the inner content background, and
 * may build a gradient sized from bounds2, so updateLayout has to run before it. setData copies
 * incoming entries into the insertion-ordered map and rebuilds the views, either as a flipper when
 * several entries exist or as the last notification alone. Lottie tints are applied through
 * colour-filter callbacks matched by layer name, and startFrameLoop and stopFrameLoop post and
 * remove this view as a Choreographer frame callback.
 */
package com.gartatra.notifications.ui.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.g_2;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.SaStyle;
import com.gartatra.notifications.view.LottieAnimationViewVis;

import model.NotificationData;

import settings.Config;

import widget.MixerFlipper;
import theme.GradientStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;

import prefs.PrefsHelper;

public class NotificationCardView extends RelativeLayout implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener, View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {
    /**
     * Value of displayMode for the upright case; any other value makes updateLayout use a top bar
     * with square corners.
     */
    public static final int MODE_NONE = 0;
    public boolean dimmed;
    public int cardTopPadding;
    public float cornerScale;
    public int cornerPadding;
    public boolean scrollable;
    public boolean isInitial;
    public int contentWidth;
    public boolean initialScreenOff;
    public boolean hidden;
    public int iconPadding;
    public boolean autoHide2;
    public boolean interactive;
    public int cardTopInset;
    public boolean flipping;
    public int endMargin;
    public int leftOffset;
    public Handler handler;
    /**
     * Set by updateLayout to the display rotation when it is 1 or 3 (sideways) and to MODE_NONE
     * otherwise, or when the caller forces the upright layout.
     */
    public int displayMode;
    public g_2 fragmentHost;
    public boolean lockedHidden;
    public int cardHeight;
    public int timeoutMs;
    public boolean animated;
    public int cornerRadiusDp;
    public boolean strokeVisible;
    public int cornerRadius;
    public boolean defaultIcon;
    public int strokeWidth;
    public boolean animating2;
    public boolean animating;
    public int iconType2;
    public boolean canBlur;
    public int rowHeight;
    public boolean forceVisible;
    public int layoutMode;
    public boolean animated2;
    public int fontStyle2;
    public boolean hasBeenSeen;
    public int iconOnly;
    public boolean actionsBordered;
    public int textColor;
    public boolean clipped;
    public int accentColor;
    public boolean alignedEnd;
    public int backgroundColor;
    public boolean centered2;
    public int baseColor;
    public boolean emptyFlag;
    public int animationStyle;
    public int applyLightingColor;
    /**
     * Touchable cutout size in pixels, from the platform dimen or 24dp rounded up; half of it
     * becomes the top inset when it is at least cornerPadding.
     */
    public int cutoutSize;
    public int paddingStart;
    public boolean collapsing;
    public int extraOffset;
    public Config config;
    public boolean highAlpha;
    public int iconColor2;
    public GradientStyle gradientStyle;
    public boolean flipperEnabled;
    public boolean notch;
    public RectF bounds;
    public boolean backVisible;
    public int displayWidth;
    /**
     * Card rectangle in screen pixels produced by updateLayout; applyStyleBackground sizes its
     * gradient from it, so it must be set before that gradient path runs.
     */
    public RectF bounds2;
    public boolean signaled;
    public int accentColor2;
    public PackageManager packageManager;
    public boolean clickPending;
    /**
     * Eight radii in GradientDrawable order (top-left, top-right, bottom-right, bottom-left, each
     * as an x and y pair), rebuilt on every updateLayout call.
     */
    public float[] cornerRadii;
    public Paint dashPaint;
    public boolean animationFlag;
    public boolean frontGate;
    public Matrix matrix;
    public float leftDp;
    public boolean dismissable;
    /**
     * Transparent-to-colour pair for the border gradient; compared by content with
     * lastGradientColors so the shader is rebuilt only when the colour changes.
     */
    public int[] gradientColors;
    public float notchSide;
    public boolean advancedNotch;
    public int[] lastGradientColors;
    public float bottomDp;
    public String currentKey;
    public LinearGradient gradient;
    public float notchManualHeightDp;
    public String activeKey;
    public LinearLayout contentLayout;
    public float marginDp;
    public String groupKey;
    public RelativeLayout container;
    public float notchManualWidthDp;
    public String pendingKey;
    public int animMode;
    public float unsetDp;
    public GradientDrawable background;
    public int colorMode;
    public float heightDp;
    public boolean containerVisible;
    public float notchRadiusDp;
    public boolean advanced;
    public float radiusDp;
    public float notchBottomDp;
    public int cornerRadius2;
    public float dashLength;
    public int gravityOverride;
    public int alignment3;
    public int contentGap;
    public int heightMode;
    public int alignment;
    public int alignment2;
    public int arrowWidth;
    public int displayMode2;
    public int contentHeight;
    public int contentGap2;
    public int notchManualWidth;
    public boolean customInAnim;
    public boolean clip;
    public int innerWidth;
    public float notchSideDp2;
    /**
     * Entries keyed by notification, created with access order off so iteration follows insertion
     * order; setData replaces its contents in place.
     */
    public LinkedHashMap entries;
    public boolean glareActive;
    public Path borderPath;
    public Path clipPath;
    public Path outlinePath;
    /**
     * Reused Point filled by getRealSize, so it holds the full physical size, including system
     * bars, as of the last updateLayout call.
     */
    public Point screenSize;
    public long animStartTime;
    public float pivotXFraction;
    public float pivotYFraction;
    public float progress;
    public int durationMs;
    public int frameCount;
    public long lastFrameTime;
    public int activeIndex;
    public int style;
    public boolean centered;
    public boolean clipToOutline;
    public boolean clickPending2;
    public boolean inputVisible;
    public boolean autoOnLock;
    public boolean autoHide;
    public boolean animateIn;
    public int fontStyle;
    public int iconType;
    public int mediaLayerColor;
    public int animKey;

    /**
     * Sets every default before initViews runs, because view setup may read these fields;
     * durationMs starts at 4000 and activeIndex at -1, the same values startFrameLoop restores.
     */
    public NotificationCardView(SaStyle context, int fontStyle) {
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
        this.frameCount = 0;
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
        this.initViews(context);
    }

    /**
     * Shows the keyboard for editText, or hides whatever keyboard is attached to this card's
     * window, since the hide uses the card's token and not the field's. A missing service is
     * skipped, and any exception is swallowed, so a call that fails leaves the keyboard as it was.
     */
    public static void toggleSoftInput(NotificationCardView view, boolean show, EditText editText) {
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
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    public static int dipToPxInt(Context context, int dp) {
        return (int) TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the platform status_bar_height dimen when it exists; otherwise it falls back to 24dp
     * rounded up, for example density 2.75 gives ceil(66.0) = 66 px.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : (int) Math.ceil((double) (24.0f * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Paints the outer card background and the inner content background, then, depending on
     * applyLightingColor, overrides one colour with a per-notification preference stored under the
     * entry key followed by the character '1'. Modes: 0 and 1 keep the style colours, 2 sets the
     * border colour, 3 the back colour, 4 the animation tint; modes 2 to 4 act only when the
     * entry's iconSource is 0.
     */
    public final void applyStyleBackground(LinearLayout lotinbackview, NotificationData entry) {
        float radius;
        int i;
        GradientDrawable innerBg = new GradientDrawable();
        innerBg.setShape(GradientDrawable.RECTANGLE);
        // layoutMode 0 keeps the radius as dp and converts it here; other modes use cornerRadius,
        // which updateLayout has already turned into pixels.
        if (this.layoutMode == 0) {
            radius = (float) dipToPxInt(this.getContext(), this.cornerRadiusDp);
        } else {
            radius = (float) this.cornerRadius;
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
            if (this.style != 3 && !(lotinbackview == null)) {
                lotinbackview.setBackground(background);
            }
            innerBg.setColor(backgroundColor);
            if (!(this.contentLayout == null) && this.iconType != 8) {
                this.contentLayout.setBackground(innerBg);
            }
        }
        if (this.applyLightingColor != 0) {
            int iconSource = entry.iconSource;
            String prefKey = entry.key;
            // Mode 1 takes this branch's guard as false, so it never reads a preference.
            if (iconSource == 0 && this.applyLightingColor != 1) {
                int defaultColor;
                if (this.applyLightingColor == 2) {
                    // The global border colour, white when unset, is only the default; a colour
                    // saved for this entry's key wins over it.
                    defaultColor = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt("tk_border_color", Color.WHITE);
                    i = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt(prefKey + '1', defaultColor);
                    this.baseColor = i;
                    // Animation keys 21 and 22 draw the border with a gradient that fades in from
                    // transparent; any other key returns without touching the shader.
                    if ((animKey == 21 || animKey == 22)) {
                        int mainColor = i;
                        int transparentColor = Color.TRANSPARENT;
                        gradientColors = new int[]{transparentColor, mainColor};
                        float endX = (float) this.bounds2.width();
                        float endY = (float) this.bounds2.height();

                        // Key 22 pins the end x to 0, so the gradient runs straight down the
                        // card's height; key 21 runs it diagonally from the top-left to the
                        // bottom-right of bounds2.
                        if (this.animKey == 22) {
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
                    i = PrefsHelper.getPrefs(this.getContext().getApplicationContext()).getInt(prefKey + '1', defaultColor);
                    this.backgroundColor = i;
                    background.setColor(i);
                    // The outer background is reassigned here because the style block above may
                    // have skipped it or set it to the old colour.
                    if (this.style < 100 && this.style != 3 && !(lotinbackview == null)) {
                        lotinbackview.setBackground(background);
                    }
                    innerBg.setColor(backgroundColor);
                    if (!(null == this.contentLayout)) {
                        this.contentLayout.setBackground(innerBg);
                    }
                    // Only Lottie styles (100 and above) with a host view also get the back
                    // animation tinted.
                    if (this.style < 100 || lotinbackview == null) {
                        return;
                    }
                    applyLottieBackColor((LottieAnimationViewVis) lotinbackview.findViewById(R.id.lotti_back));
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
                    this.animationStyle = defaultColor;
                    // Only styles 95 and 97 carry the lotti_eo animation that this tint targets.
                    if ((this.style == 95 || this.style == 97) && !(lotinbackview == null)) {
                        applyLottieTint((LottieAnimationViewVis) lotinbackview.findViewById(R.id.lotti_eo), defaultColor);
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
        animating2 = true;
        lastFrameTime = 0;
        activeIndex = -1;
        durationMs = 4000;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Clearing animating2 together with removing the callback lets any frame already in progress
     * see that the loop has stopped.
     */
    public final void stopFrameLoop() {
        animating2 = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    /**
     * Falls back to the view tagged "back" when no view is passed. Style 101 filters the direct
     * children of the "Fill 1" layer ("*" matches one level), and style 104 filters everything
     * under "Shape Layer 1" ("**" matches any depth); other styles leave the animation untouched.
     */
    public final void applyLottieBackColor(LottieAnimationViewVis buttonAnimation) {
        if ((null == buttonAnimation)) {
            buttonAnimation = (LottieAnimationViewVis) this.findViewWithTag("back");
        }
        if (!(null == buttonAnimation)) {
            if (this.style == 101) {
                // SRC_ATOP keeps each shape's own alpha and replaces its colour with
                // backgroundColor, so the animation's outline stays the same while its colour
                // changes.
                buttonAnimation.addValueCallback(new KeyPath("Fill 1", "*"), LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP)));
            } else if (this.style == 104) {
                buttonAnimation.addValueCallback(new KeyPath("Shape Layer 1", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP)));
            }
        }
    }

    /**
     * Tints every element under "Shape Layer 2", or the whole animation for style 97, with the
     * given colour using SRC_ATOP. A null view is skipped.
     */
    public final void applyLottieTint(LottieAnimationViewVis buttonAnimation, int color) {
        KeyPath obj = new KeyPath("Shape Layer 2", "**");
        if (this.style == 97) {
            obj = new KeyPath("**");
        }
        if (!(null == buttonAnimation)) {
            buttonAnimation.addValueCallback(obj, LottieProperty.COLOR_FILTER, new LottieValueCallback(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)));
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
                showLastNotification();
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
     * true forces the centred-on-screen alignment (alignment2 5) with upright handling, whatever
     * the rotation. Ends by writing the corner radii into the background drawable and
     * invalidating, so any new size shows on the next draw.
     */
    public final void updateLayout(boolean z) {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(this.screenSize);
        int screenWidth = this.screenSize.x;
        int rot = display.getRotation();
        // Rotations 1 and 3 are the two sideways orientations (90 and 270 degrees); upright and
        // upside-down both count as MODE_NONE.
        if (rot == 3 || rot == 1) {
            this.displayMode = rot;
        } else {
            this.displayMode = 0;
        }
        if (z) {
            this.alignment2 = 5;
            this.displayMode = 0;
        }
        // 999713 marks a dimension that has not been set yet
        if (this.notchRadiusDp == 999713) {
            this.notchRadiusDp = pxToDp(arrowWidth);
        }
        if (this.leftDp == 999713) {
            this.leftDp = pxToDp(contentHeight);
        }
        if (this.marginDp == 999713) {
            this.marginDp = pxToDp(cardTopPadding);
        }
        if (this.notchManualHeightDp == 999713) {
            this.notchManualHeightDp = pxToDp(innerWidth);
        }
        if (this.notchBottomDp == 999713) {
            this.notchBottomDp = pxToDp(cardTopPadding);
        }
        if (this.heightDp == 999713) {
            this.heightDp = pxToDp(leftOffset);
        }
        if (this.bottomDp == 999713) {
            this.bottomDp = pxToDp(cardTopInset);
        }
        if (this.notchSide == 999713) {
            this.notchSide = pxToDp(endMargin);
        }
        if (this.unsetDp == 999713) {
            this.unsetDp = pxToDp(cornerPadding);
        }
        if (this.radiusDp == 999713) {
            this.radiusDp = pxToDp(cornerRadius);
        }
        // Pixel fields are derived again from dp on every call, so the dp fields are what persists
        // between layouts.
        this.arrowWidth = dipToPx(this.notchRadiusDp, this.getContext());
        this.contentHeight = dipToPx(this.leftDp, this.getContext());
        this.cardTopPadding = dipToPx(this.marginDp, this.getContext());
        this.innerWidth = dipToPx(this.notchManualHeightDp, this.getContext());
        this.notchManualWidth = dipToPx(this.notchManualWidthDp, this.getContext());
        dipToPx(this.notchBottomDp, this.getContext());
        this.cardTopInset = dipToPx(this.bottomDp, this.getContext());
        this.endMargin = dipToPx(this.notchSide, this.getContext());
        this.leftOffset = dipToPx(this.heightDp, this.getContext());
        this.cornerPadding = dipToPx(this.unsetDp, this.getContext());
        this.cornerRadius = dipToPx(this.radiusDp, this.getContext());
        this.cardHeight = getStatusBarHeight(getContext());
        int cutoutHeight;
        int cutoutHeightY;
        Context context = getContext();
        cutoutHeight = context.getResources().getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        if (cutoutHeight > 0) {
            cutoutHeightY = context.getResources().getDimensionPixelSize(cutoutHeight);
        } else {
            cutoutHeightY = (int) Math.ceil((double) (24.0f * context.getResources().getDisplayMetrics().density));
        }
        this.cutoutSize = cutoutHeightY;
        this.paddingStart = 0;
        this.extraOffset = 0;
        // Width choice, for example screenWidth 1080 and contentHeight 200: alignment 0 gives
        // (1080-400)/2 = 340; other alignments give 440+180 = 620; alignment2 5 gives 540+200 =
        // 740; 6 gives 1080; 7 or 3 give 810; a card that is not centred gives 540. A non-zero
        // gravityOverride in dp wins over all of these.
        if (this.alignment == 0) {
            cutoutHeight = (screenWidth - contentHeight * 2) / 2;
        } else {
            cutoutHeight = (screenWidth - contentHeight) / 2 + screenWidth / 6;
        }
        if (this.alignment2 == 5) {
            cutoutHeight = screenWidth / 2 + contentHeight;
        }
        if (this.alignment2 == 6) {
            cutoutHeight = screenWidth;
        }
        if (this.alignment2 == 7 || this.alignment2 == 3) {
            cutoutHeight = screenWidth / 2 + screenWidth / 4;
        }
        if (!this.centered2) {
            cutoutHeight = screenWidth / 2;
        }
        cutoutHeightY = this.gravityOverride;
        if (cutoutHeightY != 0) {
            cutoutHeight = dipToPxInt(getContext(), cutoutHeightY);
        }
        // Top inset: with no explicit cardTopInset, half the cutout region is used when it is
        // non-zero and at least cornerPadding (for example 80 gives 40), otherwise cornerPadding.
        if (this.centered2 && this.cardTopInset == 0) {
            if (this.cutoutSize != 0 && this.cutoutSize >= this.cornerPadding) {
                this.iconPadding = this.cutoutSize / 2;
            } else {
                this.iconPadding = this.cornerPadding;
            }
        } else {
            this.iconPadding = this.cardTopInset;
        }
        // Off-centre cards use a fixed 1 mm inset (unit 5 is COMPLEX_UNIT_MM) and take the status
        // bar height as their top padding.
        if (!this.centered2) {
            int defaultPx = (int) TypedValue.applyDimension(5, 1, this.getContext().getResources().getDisplayMetrics());
            this.cardTopInset = defaultPx;
            this.iconPadding = defaultPx;
            this.cardTopPadding = this.cardHeight;
        }
        // contentWidth is the vertical space below the inset, for example cardTopPadding 100 and
        // iconPadding 30 give 70; advanced notch mode uses the full 100, and a non-zero innerWidth
        // replaces both.
        int notchTop = this.cardTopPadding;
        int insetTop = this.iconPadding;
        this.contentWidth = notchTop - insetTop;
        if (this.advancedNotch && !this.alignedEnd) {
            this.contentWidth = notchTop;
        }
        int height = this.innerWidth;
        if (height != 0) {
            this.contentWidth = height;
        }
        // End-aligned and off-centre cards make the content area square by copying the height into
        // contentHeight.
        if (this.alignedEnd) {
            this.contentHeight = this.contentWidth;
        }
        if (!this.centered2) {
            this.contentHeight = this.contentWidth;
        }
        if (this.advancedNotch && this.notchManualWidth != 0 && !this.alignedEnd) {
            this.contentHeight = this.notchManualWidth;
        }
        // leftOffset is the left edge of a content block centred on screen, for example 1080/2 -
        // 200/2 = 440; advanced notch mode centres it on displayWidth.
        if (this.alignment == 0) {
            this.leftOffset = screenWidth / 2 - this.contentHeight / 2;
        }
        if (this.advancedNotch && this.alignment == 0) {
            this.leftOffset = this.displayWidth / 2 - this.contentHeight / 2;
        }
        if (this.advancedNotch && this.alignedEnd && this.alignment == 0) {
            this.leftOffset = this.displayWidth / 2 - this.contentHeight / 2;
        }
        int top;
        int fallbackHeight;
        if (this.centered2 && this.heightMode != 1) {
            if (this.heightMode == 2 && this.cornerRadius2 == 0) {
                top = this.cornerPadding;
                fallbackHeight = this.cardHeight / 3 + this.cardHeight;
            } else if (this.heightMode == 2 && (fallbackHeight = this.cornerRadius2) != 0) {
                top = this.cornerPadding;
            } else {
                if (this.centered2 && this.cardTopInset == 0) {
                    if (this.cutoutSize != 0 && this.cutoutSize >= this.cornerPadding) {
                        top = this.cutoutSize / 2;
                    } else {
                        top = this.cornerPadding;
                    }
                } else {
                    top = this.cardTopInset;
                }
                fallbackHeight = height != 0 ? this.contentWidth : notchTop;
                int inset = this.cardTopInset;
                if (inset == 0 && height == 0) {
                    fallbackHeight = notchTop - top;
                }
                if (inset != 0 && height == 0) {
                    fallbackHeight = notchTop - top;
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
        if (this.alignment2 == 6) {
            fallbackHeight = this.cardHeight;
            top = 0;
        }
        // Final height: heightMode 2 gives either a third more than the status bar (72 becomes 96)
        // or cornerRadius2 in pixels. Otherwise, with no innerWidth, it is cardTopPadding minus
        // the inset, for example 100 - 30 = 70; when both innerWidth and cardTopInset are
        // non-zero, innerWidth is kept as it is.
        if (this.heightMode == 2 && this.cornerRadius2 == 0 && this.alignment2 != 6) {
            height = this.cardHeight / 3 + this.cardHeight;
        } else if (this.heightMode == 2 && this.cornerRadius2 != 0 && this.alignment2 != 6) {
            height = this.cornerRadius2;
        } else if (this.heightMode != 1 && this.alignment2 != 6) {
            if (height != 0) {
                fallbackHeight = this.contentWidth;
            }
            int inset = this.cardTopInset;
            if (inset == 0 && height == 0) {
                fallbackHeight = notchTop - top;
            }
            if (inset != 0 && height == 0) {
                fallbackHeight = notchTop - inset;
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
        if (!this.centered2) {
            height = this.cardHeight;
        }

        // Styles 2 and 95 are sized from the height: the width equals the height, so 70 gives 70,
        // except that alignment2 5 uses contentHeight plus the height, and off-centre cards use
        // twice the height. Alignment 1 keeps the earlier width.
        if (this.style == 2 || this.style == 95) {
            cutoutHeight = this.contentHeight + height;
            int span = this.alignment2 != 0 && this.alignment2 != 1 && this.alignment2 != 7 && this.alignment2 == 5 ? cutoutHeight : height;
            if (!this.centered2) {
                span = height * 2;
            }
            if (this.alignment != 1) {
                cutoutHeight = span;
            }
        }
        int pad = this.cornerPadding;
        int doublePad = pad * 2;
        if (this.style == 97) {
            if (this.alignedEnd) {
                cutoutHeight = height;
            } else {
                cutoutHeight = this.contentHeight;
            }
        }
        // Style 97 grows around the content by cornerPadding. For example, pad 10, iconPadding 30
        // and contentWidth 70 give top 30-20 = 10, height 70+10+40 = 120, and width
        // contentHeight+40, or the height when end-aligned.
        if (this.style == 97) {
            top = insetTop - doublePad;
            int quadPad = pad * 4;
            height = this.contentWidth + top + quadPad;
            if (this.alignedEnd) {
                cutoutHeight = height;
            } else {
                cutoutHeight = this.contentHeight + quadPad;
            }
        }

        int left;
        int right;
        // Horizontal placement. For alignment 0, alignment2 0 starts the card one pad left of the
        // centred content and adds contentHeight of padding on its right, alignment2 1 starts it
        // at the content's right edge, alignment2 5 centres it on screen, and any other value
        // spans the full width.
        if (this.centered2) {
            if (this.alignment == 0) {
                if (this.alignment2 == 0) {
                    left = this.leftOffset - pad;
                } else if (this.alignment2 == 1) {
                    left = this.leftOffset + this.contentHeight;
                    if (this.style == 97) {
                        left = screenWidth / 2 - cutoutHeight / 2;
                    }
                } else if (this.alignment2 != 5) {
                    left = 0;
                } else {
                    left = screenWidth / 2 - cutoutHeight / 2;
                    if (this.style == 2 || this.style == 95) {
                        left -= this.contentHeight;
                    }
                }
                if (this.alignment2 == 0) {
                    this.paddingStart = this.contentHeight;
                }
                if (this.alignment2 == 5 && (this.style == 2 || this.style == 95)) {
                    this.paddingStart = 0;
                }
                this.extraOffset = 0;
                if (this.style == 97) {
                    this.paddingStart = 0;
                }
                if (this.alignment2 == 0) {
                    right = this.paddingStart + left + cutoutHeight;
                } else if (this.alignment2 != 1) {
                    if (this.alignment2 == 5) {
                        right = screenWidth / 2 + cutoutHeight / 2;
                        if (this.style == 2 || this.style == 95) {
                            right += this.contentHeight;
                        }
                    } else {
                        right = screenWidth;
                    }
                } else {
                    right = this.paddingStart + left + cutoutHeight;
                }
            } else if (this.alignment != -1) {
                // For alignment 1 the card extends to the left of leftOffset. With alignment2 0
                // its right edge sits before the content, by one cutout size (two for alignment2
                // 5), unless an endMargin pins it that far from the screen's right edge.
                if (this.alignment == 1) {
                    if (this.alignment2 == 0 || this.style == -1) {
                        this.extraOffset = this.contentHeight / 2;
                    }
                    if (this.style == 97) {
                        this.extraOffset = 0;
                    }
                    this.paddingStart = 0;
                    if (this.alignment2 == 0) {
                        left = this.leftOffset - cutoutHeight;
                        right = this.leftOffset + this.contentHeight - this.cutoutSize;
                        if (this.endMargin != 0) {
                            right = screenWidth - this.endMargin;
                        }
                    } else if (this.alignment2 == 1) {
                        right = this.leftOffset;
                        left = right - cutoutHeight - this.extraOffset;
                        if (this.style == 97) {
                            left = right - doublePad;
                            right = left + cutoutHeight;
                        }
                    } else if (this.alignment2 != 5) {
                        right = screenWidth;
                        left = 0;
                    } else {
                        left = this.leftOffset - cutoutHeight;
                        right = this.leftOffset + this.contentHeight - this.cutoutSize * 2;
                        if (this.endMargin != 0) {
                            right = screenWidth - this.endMargin;
                        }
                    }
                } else {
                    right = screenWidth;
                    left = 0;
                }
            } else {
                if (this.alignment2 == 0) {
                    left = this.cutoutSize + this.leftOffset;
                    if (this.endMargin != 0) {
                        left = this.endMargin;
                    }
                } else if (this.alignment2 == 1) {
                    left = this.leftOffset + this.contentHeight;
                    if (this.endMargin != 0) {
                        left = this.contentHeight + this.endMargin;
                    }
                    if (this.style == 97) {
                        left = (this.endMargin == 0 ? this.leftOffset + top + doublePad : this.endMargin) - doublePad / 2;
                    }
                } else if (this.alignment2 == 5) {
                    left = this.cutoutSize + this.leftOffset;
                    if (this.endMargin != 0) {
                        left = this.endMargin;
                    }
                } else {
                    left = 0;
                }
                if (this.alignment2 == 0 || this.style == -1) {
                    this.paddingStart = this.contentHeight;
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
        if (this.alignment2 == 7 || this.alignment2 == 3 || !this.centered2) {
            left = screenWidth / 2 - cutoutHeight / 2;
            right = cutoutHeight / 2 + screenWidth / 2;
        }
        if (!this.centered2 && (this.style == 2 || this.style == 95)) {
            left = screenWidth / 2 - cutoutHeight;
            right = screenWidth / 2 + cutoutHeight;
        }
        if (this.alignment2 == 4) {
            left = screenWidth - cutoutHeight;
            right = screenWidth;
        }
        if (this.alignment2 == 6) {
            right = screenWidth;
            left = 0;
        }

        // Sideways cards become a status-bar-high strip at the top-left, half the screen wide
        // unless interactive. Upright cards use the computed box, with right and bottom clamped so
        // a negative size becomes zero width or height.
        if (this.displayMode != MODE_NONE) {
            this.bounds2 = new RectF(0f, 0f, this.displayMode != 0 && !this.interactive ? screenWidth / 2 : screenWidth, (float) this.cardHeight);
        } else {
            float rectLeft = left;
            float rectTop = top;
            float rectRight = right;
            float rectBottom = top + height;
            this.bounds2 = new RectF(rectLeft, rectTop, rectRight < rectLeft ? rectLeft : rectRight, rectBottom < rectTop ? rectTop : rectBottom);
        }

        // The radius is the card height truncated to whole pixels, applied to every corner, so the
        // ends are as round as the height allows.
        float radius = (int) this.bounds2.height();
        this.cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // A card flush with the right edge (alignment2 4) keeps its left corners rounded and its
        // right corners square.
        if (this.alignment2 == 4) {
            this.cornerRadii = new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius};
        }
        // A full-width bar (alignment2 6) has a square top against the screen edge and rounds only
        // its bottom corners, using cornerRadius.
        if (this.alignment2 == 6) {
            float corner = this.cornerRadius;
            this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, corner, corner, corner, corner};
        }
        if (this.displayMode != MODE_NONE) {
            this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        this.background.setCornerRadii(this.cornerRadii);
        this.invalidate();
    }
}
