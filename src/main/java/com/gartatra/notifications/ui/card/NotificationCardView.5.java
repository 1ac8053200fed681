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
package com.gartatra.notifications.ui.card;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.SaStyle;
import com.gartatra.notifications.utils.VerticalTextView;
import com.gartatra.notifications.view.ExpandedImgView;
import com.gartatra.notifications.view.LottieAnimationViewVis;
import com.google.android.material.imageview.ShapeableImageView;

import anim.GradientStyle;
import anim.KenBurnsTransition;

import listeners.ButtonActionListener;
import listeners.IconActionListener;

import model.NotificationData;

import prefs.PrefsHelper;

import app.span.BlurEffects;
import app.span.RateOkClickListener;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

/**
 * A RelativeLayout that is also its own listener. It registers itself as attach-state listener on
 * the background image, and as click listener on the title and message when interactive is set.
 */
public class NotificationCardView extends RelativeLayout implements
        View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
        View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {

    /**
     * Top padding source, used only when hasTopInset is set and alignment2 is neither 7 nor 4. The
     * card then gets cardTopPadding minus cardTopInset as its top padding, e.g. 48 - 24 = 24 px.
     */
    public int cardTopPadding;
    public boolean animated;
    public boolean interactive;
    /**
     * Subtracted from cardTopPadding when the card's top padding is computed; it is not used on
     * its own.
     */
    public int cardTopInset;
    /**
     * Stroke width of the action button outline, and also their padding unit. Preview buttons get
     * 3x horizontal and 1x vertical padding; live buttons get 3x and 2x. With 2 that is 6/2 and
     * 6/4 px.
     */
    public int strokeWidth;
    /**
     * Corner radius in dp, converted with dipToPxInt; it is used only when radiusMode is 0.
     */
    public int cornerRadiusDp;
    /**
     * Corner radius applied as is, without conversion, whenever radiusMode is not 0.
     */
    public int cornerRadius;
    /**
     * Text size in sp for action buttons. largeActions overrides it with a fixed 16 sp, and live
     * text buttons use it as the upper bound of auto-sizing.
     */
    public int buttonTextSize;
    public int titleTextSize;
    /**
     * One of the conditions for blurring title, message and icon in the live branch. The others
     * are interactive, blurReady, API 31 or higher, and a notification type of 0.
     */
    public boolean canBlur;
    public int descTextSize;
    /**
     * Selects the corner radius source: 0 means cornerRadiusDp, anything else means cornerRadius.
     */
    public int radiusMode;
    public boolean blurReady;
    /**
     * Applied to the title text, except for iconType 5, which keeps the layout's colors.
     */
    public int titleColor;
    /**
     * Message text color; with colorMode 0 it also colors the time text and the icon-only action
     * buttons.
     */
    public int messageColor;
    /**
     * Fill color of the rounded card background drawable.
     */
    public int backgroundColor;
    /**
     * When false, the card always gets a fixed 4 dp top and bottom padding instead of the
     * inset-based top padding.
     */
    public boolean hasTopInset;
    /**
     * Its refresh(false, false, false) is called by dismiss, but only when interactive is set and
     * animated is not.
     */
    public GradientStyle callback;
    public RectF bounds;
    public int extraOffset;
    public PackageManager packageManager;
    /**
     * Whether action buttons get padding and an outlined background. applyCardStyle overwrites it
     * to false for notifications of type 1, and the change persists into later calls.
     */
    public boolean actionsBordered;
    public boolean attached;
    public Matrix matrix;
    public int[] colors;
    public boolean layoutChanged;
    public int[] altColors;
    /**
     * Key into entries for the notification shown in the live branch; with no entry under it, only
     * the card padding is set.
     */
    public String activeKey;
    public LinearGradient gradient;
    /**
     * Receives the rounded card background unless iconType is 8. dismiss makes it INVISIBLE.
     */
    public LinearLayout contentLayout;
    public int cardWidth;
    /**
     * When 0, the time text and icon-only action tints follow messageColor; other values leave
     * those colors as they are.
     */
    public int colorMode;
    /**
     * Set to true by dismiss.
     */
    public boolean frontLocked;
    /**
     * A value of 1 combined with iconType 0 swaps the shadow view's background to the
     * left-to-right shadow drawable.
     */
    public int alignment;
    /**
     * Values 7 and 4 force the fixed 4 dp top padding even when hasTopInset is set.
     */
    public int alignment2;
    public int cardHeight;
    public boolean expanded;

    // Notification data store
    public LinkedHashMap<String, NotificationData> entries;

    /**
     * Animation bookkeeping seeded by the full constructors: pivots at the center (0.5), duration
     * 4000 ms, counters at zero and activeIndex at -1.
     */
    public boolean animating;
    public Path clipPath;
    public Path outlinePath;
    public Path borderPath;
    public Point screenSize;
    public long animStartTime;
    public float pivotXFraction;
    public float pivotYFraction;
    public float progress;
    public int durationMs;
    public int frameCount;
    public long lastFrameTime;
    public int activeIndex;
    /**
     * Assigned only by the constructor that takes a Context and an int.
     */
    public int style;
    /**
     * Passed to both Lottie views' setPrestyle and setIsHeavy in preview mode. It is true from the
     * (Context, int) constructor and false from the others.
     */
    public boolean collapsing;
    /**
     * Selects sample content over real notification data; every constructor shown starts it as
     * false.
     */
    public boolean previewMode;
    public boolean animated2;
    public boolean effectStyleLoaded;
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
     * Layout variant selector that decides which views exist and how they are filled. Groups 0, 1,
     * 9 and 10 use a full-image ExpandedImgView background; 2, 3, 5, 6, 7, 8 and 22 use a
     * ShapeableImageView icon; 4 adds two Lottie views.
     */
    public int iconType;
    /**
     * Copied from the tag argument of the SaStyle constructor.
     */
    public int contentGap;
    /**
     * Holds effectResId from the SaStyle constructor, only when that value is non-zero.
     */
    public int animKey;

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
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
        
        if (this.iconType != 5) {
            titleTextView.setTextColor(titleColor);
            msgTextView.setTextColor(messageColor);
        }
        PrefsHelper.getPrefs(getContext().getApplicationContext()).getBoolean("premium", false);
        TextView plusTag = findViewById(R.id.msgg_lock);
        // One outline drawable shared by every action button built in this call, so its color and
        // stroke apply to all of them.
        GradientDrawable selector_style = new GradientDrawable();
        selector_style.setShape(GradientDrawable.RECTANGLE);
        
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
                    
                    // Only iconType 0 with alignment 1 swaps the shadow drawable; every other case
                    // keeps the layout's shadow.
                    if (alignment == 1 && this.iconType == 0) {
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
                if (alignment == 1 && this.iconType == 0) {
                    findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadow_ltr);
                }
                if (this.iconType == 9 || this.iconType == 10) {
                    RelativeLayout rootCardView = findViewById(R.id.card);
                    rootCardView.setBackground(cardBg);
                }
            } else if (this.iconType == 4) {
                // Both Lottie views take the collapsing flag for prestyle and heaviness.
                LottieAnimationViewVis animView = findViewById(R.id.lottie_animation);
                animView.setPrestyle(collapsing);
                animView.setIsHeavy(collapsing);
                LottieAnimationViewVis animViewCentered = findViewById(R.id.lottie_animation2);
                animViewCentered.setPrestyle(collapsing);
                animViewCentered.setIsHeavy(collapsing);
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
                animView.setPrestyle(collapsing);
                animView.setIsHeavy(collapsing);
            }

            // Preview foreground color, traced: iconType 2 or 22 gives #ffd1d1, or #d83025 with
            // fullActions. Any other iconType ends at -1, which is opaque white (0xFFFFFFFF).
            int fgColor = Color.parseColor("#ffd1d1");
            if (fullActions) {
                fgColor = Color.parseColor("#d83025");
            }
            if (this.iconType != 2 && this.iconType != 22) {
                fgColor = -1;
            }
            
            // The action rows are made clickable and the reply row is hidden. noti_actions is
            // emptied first so that the sample buttons are not added twice.
            RelativeLayout mainActions = findViewById(R.id.main_actions);
            LinearLayout notiActions = findViewById(R.id.noti_actions);
            mainActions.setClickable(true);
            notiActions.setClickable(true);
            LinearLayout replayActions = findViewById(R.id.replay_actions);
            replayActions.setVisibility(GONE);
            replayActions.setClickable(true);
            notiActions.removeAllViews();

            // Outline per variant: 5 gets a half-black fill with a pink stroke, and 6 and 1 get
            // the same fill with a white stroke. The rest use fgColor for the stroke, with a
            // transparent fill for largeActions plus buttonStyle 2, otherwise #60000000.
            if (this.iconType == 5) {
                selector_style.setColor(Color.parseColor("#80000000"));
                selector_style.setStroke(strokeWidth, Color.parseColor("#F5BECD"));
            } else if (this.iconType == 6) {
                selector_style.setColor(Color.parseColor("#80000000"));
                selector_style.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
            } else if (this.iconType == 1) {
                selector_style.setColor(Color.parseColor("#80000000"));
                selector_style.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
            } else {
                if (largeActions && buttonStyle == 2) {
                    selector_style.setColor(Color.parseColor("#00000000"));
                    selector_style.setStroke(strokeWidth, fgColor);
                } else {
                    selector_style.setColor(Color.parseColor("#60000000"));
                    selector_style.setStroke(strokeWidth, fgColor);
                }
            }
            selector_style.setCornerRadius(dipToPxInt(getContext(), 16));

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
            int p = (actionsBordered) ? strokeWidth : 0;
            button1.setPadding(p * 3, p, p * 3, p);
            button1.setGravity(Gravity.CENTER);
            button1.setLayoutParams(lp);
            button1.setBackground(null);
            // The gray outline drawable is set first, then replaced by selector_style. For
            // example, iconType 2 with actionsBordered and no largeActions keeps the gray outline.
            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                button1.setBackgroundResource(R.drawable.border_rect_gray_slim);
                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                    button1.setBackground(selector_style);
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
            button2.setPadding(p * 3, p, p * 3, p);
            button2.setGravity(Gravity.CENTER);
            button2.setLayoutParams(lp);
            button2.setBackground(null);
            if (actionsBordered || (largeActions && buttonStyle != 1)) {
                button2.setBackgroundResource(R.drawable.border_rect_gray_slim);
                if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                    button2.setBackground(selector_style);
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
                button3.setPadding(p * 3, p, p * 3, p);
                button3.setGravity(Gravity.CENTER);
                button3.setLayoutParams(lp);
                button3.setBackground(null);
                if (actionsBordered || (largeActions && buttonStyle != 1)) {
                    button3.setBackgroundResource(R.drawable.border_rect_gray_slim);
                    if ((this.iconType != 2 && this.iconType != 22) || (largeActions && buttonStyle != 1)) {
                        button3.setBackground(selector_style);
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
            // inset, top padding becomes cardTopPadding - cardTopInset and bottom stays 4 dp; a
            // missing card view is skipped.
            if (!hasTopInset || alignment2 == 7 || alignment2 == 4) {
                if (cardLayout != null) cardLayout.setPadding(0, dipToPxInt(getContext(), 4), 0, dipToPxInt(getContext(), 4));
            } else {
                if (cardLayout != null) cardLayout.setPadding(0, cardTopPadding - cardTopInset, 0, dipToPxInt(getContext(), 4));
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
                if (sdk >= Build.VERSION_CODES.S && interactive && blurReady && canBlur && type == 0) {
                    float blurRadiusPx = largeActions ? 12f : 8f;
                    titleTextView.setRenderEffect(BlurEffects.blur(blurRadiusPx, blurRadiusPx));
                    msgTextView.setRenderEffect(BlurEffects.blur(blurRadiusPx, blurRadiusPx));
                    View iconView = contentLayout.findViewById(R.id.icon);
                    iconView.setRenderEffect(BlurEffects.blur(blurRadiusPx * 2, blurRadiusPx * 2));
                }
                
                // A notification color of 0 falls back to -1 (opaque white), which then tints the
                // app name, the app icon and the action text.
                int baseColor = data.color != 0 ? data.color : -1;
                // 12-hour time with AM/PM in the default locale; a post time of 14:05 formats as
                // 02:05 PM.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String time2 = sdf.format(data.postTime);
                // Header variants show the app label, time and tinted app icon. The icon comes
                // from the large icon when present, otherwise from loadIcon's other mode. Any
                // exception in the try skips the remaining loads, leaving the app icon unloaded.
                if (this.iconType == 2 || this.iconType == 8 || this.iconType == 3 || this.iconType == 22 || this.iconType == 5 || this.iconType == 7 || this.iconType == 6) {
                    TextView appName = findViewById(R.id.app);
                    TextView time = findViewById(R.id.time);
                    time.setText(time2);
                    if (colorMode == 0) time.setTextColor(messageColor);
                    appName.setTypeface(Typeface.DEFAULT_BOLD);
                    time.setTypeface(Typeface.DEFAULT_BOLD);
                    appName.setText(getAppLabel(pkg));
                    appName.setTextColor(baseColor);
                    ImageView appIcon = findViewById(R.id.app_icon);
                    appIcon.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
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
                    time.setText(time2);
                    appName.setText(getAppLabel(pkg));
                    appName.setTextColor(baseColor);
                    ImageView appIcon = (ShapeableImageView) findViewById(R.id.app_icon);
                    appIcon.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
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
                        time.setText(time2);
                        appName.setText(getAppLabel(pkg));
                        appName.setTextColor(baseColor);
                    } else {
                        TextView appName = findViewById(R.id.app);
                        TextView time = findViewById(R.id.time);
                        if (colorMode == 0) time.setTextColor(messageColor);
                        appName.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setTypeface(Typeface.DEFAULT_BOLD);
                        time.setText(time2);
                        appName.setText(getAppLabel(pkg));
                        appName.setTextColor(baseColor);
                        cardLayout.setBackground(cardBg);
                    }
                    ImageView appIcon = findViewById(R.id.app_icon);
                    appIcon.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
                    // The background image stays INVISIBLE until loading succeeds, so a failed
                    // load leaves it hidden. The Ken Burns transition runs 5000 ms with linear
                    // pacing.
                    ExpandedImgView bgImageView = findViewById(R.id.icon);
                    bgImageView.addOnAttachStateChangeListener(this);
                    bgImageView.setVisibility(INVISIBLE);
                    KenBurnsTransition randomTransition2 = new KenBurnsTransition(5000L, new LinearInterpolator());
                    bgImageView.setTransitionGenerator(randomTransition2);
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
                if (alignment == 1 && this.iconType == 0) {
                    View shadow = findViewById(R.id.shadow);
                    if (shadow != null) shadow.setBackgroundResource(R.drawable.shadow_ltr);
                }
                // Same reset as in preview: every action row becomes clickable, the reply row is
                // hidden and old buttons are removed.
                RelativeLayout mainActions = findViewById(R.id.main_actions);
                LinearLayout notiActions = findViewById(R.id.noti_actions);
                LinearLayout replayActions = findViewById(R.id.replay_actions);
                notiActions.setClickable(true);
                replayActions.setClickable(true);
                mainActions.setClickable(true);
                ImageView replyButton = findViewById(R.id.et_send);
                EditText editText = findViewById(R.id.et);
                // The reply field capitalizes sentences and shows a send action on the keyboard.
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                editText.setFocusableInTouchMode(true);
                replayActions.setVisibility(GONE);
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
                msgTextView.setText(msgText);
                // Title and message forward clicks to this view only in interactive mode.
                if (interactive) {
                    titleTextView.setOnClickListener(this);
                }
                if (interactive) {
                    msgTextView.setOnClickListener(this);
                }
                // Same outline rules as in preview, with baseColor (notification color or white)
                // in place of the preview foreground.
                if (this.iconType == 5) {
                    selector_style.setColor(Color.parseColor("#80000000"));
                    selector_style.setStroke(strokeWidth, Color.parseColor("#F5BECD"));
                } else if (this.iconType == 6) {
                    selector_style.setColor(Color.parseColor("#80000000"));
                    selector_style.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
                } else if (this.iconType == 1) {
                    selector_style.setColor(Color.parseColor("#80000000"));
                    selector_style.setStroke(strokeWidth, Color.parseColor("#FFFFFF"));
                } else {
                    if (largeActions && buttonStyle == 2) {
                        selector_style.setColor(Color.parseColor("#00000000"));
                        selector_style.setStroke(strokeWidth, baseColor);
                    } else {
                        selector_style.setColor(Color.parseColor("#60000000"));
                        selector_style.setStroke(strokeWidth, baseColor);
                    }
                }
                selector_style.setCornerRadius(dipToPxInt(getContext(), 16));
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
                        // Type 1 shows each action as an ImageButton. The icon resource id is
                        // resolved against this app's context; if the package lookup throws, the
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
                                    button.setBackground(selector_style);
                            }
                            try {
                                packageManager.getResourcesForApplication(pkg);
                                button.setImageDrawable(getContext().getDrawable(action.getIcon().getResId()));
                            } catch (Exception ignored) {}
                            // The tag is the semantic action as text; for example, a reply action
                            // (SEMANTIC_ACTION_REPLY, 1) is tagged "1".
                            button.setTag(action.getSemanticAction() + "");
                            if (colorMode == 0) button.setColorFilter(messageColor, PorterDuff.Mode.SRC_ATOP);
                            // The listener receives the action, both action rows and the reply
                            // field, so it can switch between them.
                            button.setOnClickListener(new IconActionListener(this, action, replayActions, notiActions, editText));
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
                                    button.setBackground(selector_style);
                                button.setShadowLayer(2f, 1.0f, 1.0f, 0xff444444);
                            }
                            if (this.iconType == 5) {
                                button.setTextColor(Color.WHITE);
                            } else if (this.iconType == 6) {
                                button.setTextColor(Color.WHITE);
                            } else if (this.iconType == 1) {
                                button.setTextColor(Color.WHITE);
                            } else {
                                button.setTextColor(baseColor);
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
                            CharSequence title = action.title != null ? action.title : "";
                            button.setText(title);
                            button.setTag(action.getSemanticAction() + "");
                            // For a reply action, its icon is also put on the send button;
                            // failures leave the send button's current image.
                            if (action.getSemanticAction() == 1) {
                                try {
                                    packageManager.getResourcesForApplication(pkg);
                                    replyButton.setImageDrawable(getContext().getDrawable(action.getIcon().getResId()));
                                } catch (Exception ignored) {}
                            }
                            // The send button's listener is installed again for every text action;
                            // each call creates a new RateOkClickListener with the same arguments.
                            button.setOnClickListener(new ButtonActionListener(this, action, replayActions, notiActions, editText, replyButton));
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
                // ExpandedImgView; without it the stopped flag could not be set.
                if (icon != null && icon instanceof ExpandedImgView) {
                    ExpandedImgView iconView = contentLayout.findViewById(R.id.icon);
                    iconView.stopped = true;
                }
            }
        }
        if (callback != null && interactive && !animated) {
            callback.refresh(false, false, false);
        }
        invalidate();
    }
    
    /**
     * Sets collapsing to true and stores the style before calling initViews. The other fields get
     * the shared defaults.
     */
    public NotificationCardView(Context context, int style) {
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
        frameCount = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        this.style = style;
        collapsing = true;
        previewMode = false;
        initViews(context);
    }

    /**
     * Copies tag into contentGap and sets animated2. A non-zero effectResId marks
     * effectStyleLoaded and is stored in animKey; zero leaves both at their defaults.
     */
    public NotificationCardView(SaStyle context, int tag, int effectResId) {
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
        frameCount = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        this.contentGap = tag;
        animated2 = true;
        collapsing = false;
        previewMode = false;
        if (effectResId != 0) {
            effectStyleLoaded = true;
            this.animKey = effectResId;
        }
        initViews(context);
    }

    /**
     * Sets the shared defaults with every animation and effect flag false, then calls initViews.
     */
    public NotificationCardView(ContextWrapper context) {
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
        frameCount = 0;
        lastFrameTime = 0L;
        activeIndex = -1;
        collapsing = false;
        previewMode = false;
        animated2 = false;
        effectStyleLoaded = false;
        initViews(context);
    }

    /**
     * Only calls the superclass: fields keep Java defaults, so entries and the paths stay null and
     * initViews is not called.
     */
    public NotificationCardView(Context context) {
        super(context);
    }
}
