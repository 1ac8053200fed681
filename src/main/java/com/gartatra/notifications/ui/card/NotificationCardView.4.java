/*
 * Builds and shows one horizontal row per notification entry: an icon or Lottie animation, an
 * optional app-name label and a title/body column, all sized from `bounds`. `rebuildItems` walks
 * `entries` from newest to oldest, calls `buildRow` for each, adds the rows to the `MixerFlipper`
 * inside `container`, and updates `currentKey`, `groupKey`, `dismissable` and `clickPending2` from
 * each entry and the auto-hide settings. `setGlare` restyles `dashPaint` for one
 * `contentGap`/`animKey` combination and redraws. `bounds`, `container`, `entries` and, for glare,
 * `dashPaint` are used without null checks, so they must be set first. `config` is created on
 * first use and then reused.
 */
package com.gartatra.notifications.ui.card;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.airbnb.lottie.RenderMode;
import com.gartatra.notifications.R;
import com.gartatra.notifications.view.LottieAnimationViewVis;
import com.google.android.material.imageview.ShapeableImageView;

import e1.NotificationData;

import f4.CompatHelper;

import g.Config;

import app.span.BlurEffects;

import i1.MixerFlipper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import l3.ShapeModelBuilder;

import z0.PrefsHelper;

/**
 * Besides the other listener interfaces, this view registers itself with
 * `addOnAttachStateChangeListener` on every Lottie view that `buildRow` creates, so it receives
 * attach and detach events for those animations.
 */
public class NotificationCardView extends RelativeLayout
        implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
        View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {
    public Path outlinePath;
    /**
     * Row size: its width and height drive nearly every size and margin in `buildRow`, which reads
     * it directly, so it must be non-null.
     */
    public RectF bounds;
    /**
     * Written only by `setFullPreview`, together with `clipToOutline` and `animateIn`.
     */
    public boolean fullPreview;
    /**
     * Searched for the flipper by id on every `rebuildItems` call and never null-checked.
     */
    public RelativeLayout container;
    /**
     * Themed context built lazily with the MaterialComponents DayNight theme and shared by every
     * `ShapeableImageView` and Lottie view that `buildRow` creates.
     */
    public Config config;
    public int paddingStart, extraOffset;
    public int animKey;
    public LinearGradient gradient;
    public Matrix matrix;
    /**
     * Raw map from key to entry. Values are cast to `NotificationData` in `rebuildItems`, and its
     * insertion order decides the order of the rows.
     */
    public LinkedHashMap entries;

    /**
     * After `rebuildItems`, `currentKey` holds the key of the oldest entry, because that entry is
     * processed last. `groupKey` keeps the last key that matched one of the grouping rules and is
     * never cleared there.
     */
    public String currentKey, groupKey;
    public boolean animating, initialScreenOff;
    public int style;
    /**
     * Used by `setGlare` without a null check when `contentGap` is 2 and `animKey` is 24.
     */
    public Paint dashPaint;
    public int strokeWidth, baseColor, backgroundColor, iconTint, minimizeTint, lineWidth, endMargin, contentGap, contentHeight, iconType, cornerPadding;
    public int alignment, alignment2, animationStyle;
    public boolean clipToOutline;
    public boolean clickPending2;
    public boolean glareActive;
    public boolean blurActive;
    public boolean advancedNotch;
    public boolean canBlur;
    public boolean previewMode;
    /**
     * `animated2` is copied into `slim` in `buildRow`. When it is set, the profile placeholder,
     * the badge icon and the app-label text are left out.
     */
    public boolean defaultIcon, animated2;
    public int displayMode, autoHideMode;
    public boolean dismissable, autoOnLock, interactive;
    /**
     * When `applyLightingColor` is 1, `buildRow` overwrites the `iconTint` field from preferences.
     * The new value then carries over into the next rows it builds.
     */
    public int rowHeight, applyLightingColor;
    public boolean animateIn;
    public int[] gradientColors;
    public boolean alignedEnd, ledFullHeight;
    public int titleColor;

    /**
     * Returns a new, unattached row for one entry, tagged with `entity.key`. A regular entry
     * (iconKind 0, style not 95/97) gets a circular icon plus a badge. iconKind 0 with style 95 or
     * 97 gets an LED animation. Any other iconKind gets a status animation. Text is added only for
     * styles other than 2, 95 and 97.
     */
    public final LinearLayout buildRow(NotificationData entity) {
        LinearLayout root = null;
        boolean slim = this.animated2;
        // The outer params use the full `bounds` size and centre the row in its parent (-1 is
        // `RelativeLayout.TRUE`). For example, bounds of 600x80 give a 600x80 centred row.
        RelativeLayout.LayoutParams outerLp = new RelativeLayout.LayoutParams((int) bounds.width(), (int) bounds.height());
        outerLp.addRule(CENTER_IN_PARENT, -1);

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

        if (alignedEnd && alignment2 == 0) {
            root.setPadding(paddingStart, 0, extraOffset, 0);
        }
        // The main icon is a square of row height minus `dipToPxInt(8)`. With a height of 80 and
        // `dipToPxInt(8)` returning 16, it is 64x64.
        LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams((int) bounds.height() - dipToPxInt(getContext(), 8),
                (int) bounds.height() - dipToPxInt(getContext(), 8));
        flp1.gravity = Gravity.CENTER_VERTICAL;
        // Alignment variants 1, 3 and 7 centre the icon on both axes. All others centre it only
        // vertically.
        if (alignment2 == 1 || alignment2 == 3 || alignment2 == 7) {
            flp1.gravity = Gravity.CENTER;
        }
        // Variant 6 leaves a gap one row height wide, plus 4dp, before the icon.
        if (alignment2 == 6) {
            flp1.leftMargin = (int) bounds.height() + dipToPxInt(getContext(), 4);
        } else {
            flp1.leftMargin = dipToPxInt(getContext(), 4);
        }
        flp1.rightMargin = dipToPxInt(getContext(), 4);
        flp1.topMargin = dipToPxInt(getContext(), 4);
        flp1.bottomMargin = dipToPxInt(getContext(), 4);

        // The badge is a square a quarter of the row height, aligned to the bottom. Its negative
        // left margin is half the main icon's size, which pulls it back over the icon's lower
        // half. Example: height 80 with a 64px icon gives a 20x20 badge and a margin of -32.
        LinearLayout.LayoutParams flp0 = new LinearLayout.LayoutParams((int) bounds.height() / 4,
                (int) bounds.height() / 4);
        flp0.gravity = Gravity.BOTTOM;
        flp0.leftMargin = -((int) bounds.height() - dipToPxInt(getContext(), 8)) / 2;
        flp0.bottomMargin = dipToPxInt(getContext(), 4);

        String pkg = entity.pkg;
        // Regular-icon branch. Every check on `iconKind` inside it can only see 0.
        if (entity.iconKind == 0 && style != 95 && style != 97) {
            if (config == null) {
                config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
            }
            ShapeableImageView shape;
            ImageView img;
            shape = new ShapeableImageView(config);
            flp0.rightMargin = dipToPxInt(getContext(), 8);
            shape.setAdjustViewBounds(true);
            shape.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shape.setBackgroundColor(Color.TRANSPARENT);
            shape.d();
            ShapeModelBuilder model = shape.getShapeAppearanceModel().i();
            // Half the icon size as the corner radius on all four corners turns the square into a
            // circle, for example 64 / 2 = 32. The integer division drops a half pixel when the
            // size is odd.
            float rad2 = ((int) bounds.height() - dipToPxInt(getContext(), 8)) / 2;
            // Same rounded corner on all four sides
            PrefsHelper corner = CompatHelper.createCorner(0);
            model.topLeftCorner = corner;
            model.topRightCorner = corner;
            model.bottomRightCorner = corner;
            model.bottomLeftCorner = corner;
            model.setAllCornerSizes(rad2);
            shape.setShapeAppearanceModel(model.build());

            root.addView(shape, flp1);
            // `SRC_ATOP` paints `iconTint` only over the badge's own opaque pixels, so its shape
            // is kept.
            img = new ImageView(getContext());
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            root.addView(img, flp0);
            // The per-package key `pkg + "1"` wins. Without it the global `tk_icontint_color` is
            // used, and without that -1. Style 2 badges keep the filter set earlier from the
            // previous `iconTint`.
            if (applyLightingColor == 1) {
                int seeColor = PrefsHelper.getPrefs(getContext().getApplicationContext()).getInt("tk_icontint_color", -1);
                iconTint = PrefsHelper.getPrefs(getContext().getApplicationContext()).getInt(pkg + "1", seeColor);
                if (style != 2)
                    img.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            }
            // Any exception during icon loading is swallowed, so a row is still returned with
            // whatever icon state was already set.
            try {
                shape.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Icon icon = entity.icon;
                // Since `iconKind` is 0 here, this branch runs exactly when there is no icon and
                // `defaultIcon` is off. Both views are then filled by `loadIcon` with the flag
                // true.
                if (icon == null && (!defaultIcon || entity.iconKind != 0)) {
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
                    if (icon == null && defaultIcon && entity.iconKind == 0) {
                        if (!slim)
                            shape.setImageResource(R.drawable.ic_profile);
                    } else {
                        loadIcon(entity, shape, false);
                        // `setRenderEffect` exists only from API 31. The blur also requires
                        // `interactive`, `blurActive` and `canBlur` all to be true.
                        if (Build.VERSION.SDK_INT >= 31 && interactive && blurActive && this.canBlur)
                            if (entity.iconKind == 0) {
                                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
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
            if (entity.iconKind == 0 && (style == 95 || style == 97)) {
                if (style == 97) {
                    // Style 97 drops the row padding and sizes the LED from the notch values. Its
                    // width starts at the row height. When the LED is not full height, alignment 1
                    // or -1 gives `contentHeight - endMargin + 4 * cornerPadding`, and
                    // `advancedNotch` leaves out `endMargin`. Example: 60, 10 and 3 give 62, or 72
                    // with `advancedNotch`.
                    root.setPadding(0, 0, 0, 0);
                    int extra = cornerPadding;
                    flp1 = new LinearLayout.LayoutParams(
                            (int) bounds.height(),
                            ledFullHeight ? (int) bounds.height() : contentHeight
                    );
                    if (!ledFullHeight) {
                        if (alignment == 1) {
                            flp1.width = contentHeight - endMargin + 4 * extra;
                            if (advancedNotch) {
                                flp1.width = contentHeight + 4 * extra;
                            }

                        } else if (alignment == -1) {
                            flp1.width = ((endMargin != 0) ? contentHeight - endMargin : contentHeight) + 4 * extra;
                            if (advancedNotch) {
                                flp1.width = contentHeight + 4 * extra;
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
                int layerIdx = R.raw.lep;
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
                anim.setRepeatCount(-1);
                root.addView(anim, flp1);

                applyStyleBackground(root, entity);
                // For style 97 the scale type always ends as `FIT_START`, overriding the choices
                // made before the view was added.
                if (style == 97) {
                    if (ledFullHeight) {
                        anim.setScaleType(ImageView.ScaleType.FIT_START);
                        layerIdx = R.raw.be1;
                    } else {
                        anim.setScaleType(ImageView.ScaleType.FIT_START);
                        layerIdx = R.raw.be2;
                    }
                }
                anim.setAnimation(layerIdx);
                applyLottieTint(anim, animationStyle);
                // The row relies on the attach-state callbacks of this view for this animation
                // once it enters or leaves a window.
                anim.addOnAttachStateChangeListener(NotificationCardView.this);
            } else {
                if (config == null) {
                    config = new Config(getContext(), R.style.Theme_MaterialComponents_DayNight_NoActionBar);
                }
                LottieAnimationViewVis anim2;
                anim2 = new LottieAnimationViewVis(config);
                anim2.setPrestyle(true);
                anim2.setAdjustViewBounds(true);
                anim2.setTag("icon");
                // For iconKind values other than 1–4 the resource id stays 0 when it is passed to
                // `setAnimation`.
                int layerIdx2 = 0;
                anim2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                anim2.setRenderMode(RenderMode.HARDWARE);
                anim2.setRepeatCount(-1);
                root.addView(anim2, flp1);

                applyStyleBackground(root, entity);
                int kind = entity.iconKind;
                // Kind 2 loops `charging`. Kind 1 loops `vs`, cropped to fill. Kind 3 plays
                // `sound` once. Kind 4 plays the same clip once backwards through a negative
                // speed.
                if (kind == 2) {
                    layerIdx2 = R.raw.charging;
                } else if (kind == 1) {
                    anim2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    layerIdx2 = R.raw.vs;
                } else if (kind == 3) {
                    layerIdx2 = R.raw.sound;
                    anim2.setRepeatCount(0);
                } else if (kind == 4) {
                    anim2.setSpeed(-1f);
                    layerIdx2 = R.raw.sound;
                    anim2.setRepeatCount(0);
                }
                anim2.setAnimation(layerIdx2);

                anim2.addOnAttachStateChangeListener(this);
                // Kind 1 also gets the overlapping badge icon, loaded the same way as the regular
                // badge.
                if (entity.iconKind == 1) {
                    ImageView imv;
                    imv = new ImageView(getContext());
                    imv.setAdjustViewBounds(true);
                    imv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    try {
                        imv.setBackgroundResource(R.drawable.black);
                        root.addView(imv, flp0);
                        loadIcon(entity, imv, true);
                    } catch (Exception e) {
                    }
                }
            }
        }

        {
            if (!(this.style == 2) && !(this.style == 95) && !(this.style == 97)) {
                // The app-name label appears for alignment variants 5 and 6 and for style -1.
                boolean hasCombined = alignment2 == 5 || alignment2 == 6 || this.style == -1;
                if (hasCombined) {
                    // The starting width of three row heights is always replaced. Variant 5 gives
                    // `width / 2 - height`, variant 6 gives `width / 2 - 2 * contentHeight -
                    // height`, and all others give `width / 2 - contentHeight - height`. Example:
                    // 600x80 with variant 5 gives 220.
                    RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams((int) bounds.height() * 3, (int) bounds.height());
                    if (alignment2 != 5 && style == -1) {
                        titleLp.width = (int) bounds.height() * 2;
                    }
                    if (alignment2 == 5) {
                        titleLp.width = (int) bounds.width() / 2 - (int) bounds.height();
                    } else if (alignment2 == 6) {
                        titleLp.width = (int) bounds.width() / 2 - contentHeight * 2 - (int) bounds.height();
                    } else if (style != -1) {
                        titleLp.width = (int) bounds.width() / 2 - contentHeight - (int) bounds.height();
                    } else {
                        titleLp.width = (int) bounds.width() / 2 - contentHeight - (int) bounds.height();
                    }

                    TextView tv2 = new TextView(getContext());
                    tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv2.setLayoutParams(titleLp);
                    tv2.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                    tv2.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
                    tv2.setTextDirection(TEXT_DIRECTION_LTR);
                    tv2.setSingleLine(true);
                    tv2.setMaxLines(1);
                    // The entry's own text colour is used, or white when it is 0.
                    int txtColor = entity.textColor != 0 ? entity.textColor : Color.WHITE;
                    tv2.setTextColor(txtColor != 0 ? txtColor : Color.LTGRAY);
                    if (!slim)
                        tv2.setText(getAppLabel(pkg));

                    if (this.previewMode || defaultIcon) {
                        if (!slim)
                            tv2.setText("AppName");
                    }
                    // A unit of 2 is `COMPLEX_UNIT_SP`, so the label auto-sizes between 2sp and
                    // 8sp in 1sp steps.
                    tv2.setAutoSizeTextTypeUniformWithConfiguration(2, 8, 1, 2);
                    root.addView(tv2);
                    hasCombined = true;
                } else {
                    hasCombined = false;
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
                tvTitle.setPadding(lineWidth, 0, lineWidth, 0);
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
                    tvTitle.setAutoSizeTextTypeUniformWithConfiguration(2, 64, 1, 2);
                }

                TextView tvBody = new TextView(getContext());
                tvBody.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tvBody.setLayoutParams(labelLp);
                tvBody.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                tvBody.setTextDirection(TEXT_DIRECTION_FIRST_STRONG);
                if (this.style == 1) {
                    tvBody.setTextColor(titleColor);
                } else {
                    tvBody.setTextColor(minimizeTint);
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
                    tvBody.setAutoSizeTextTypeUniformWithConfiguration(2, 64, 1, 2);
                }
                // For variants 5 and 6 the width is `width / 2` (alignment set, style -1), `width
                // - 2 * contentHeight` (alignment set, other styles) or `width / 2 -
                // contentHeight` (alignment 0). Only variant 6 with alignment 0 widens the 6dp
                // left margin, by `contentHeight` or, for style -1, half of it.
                LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams((int) bounds.width(), (int) bounds.height());
                columnLp.gravity = Gravity.CENTER_VERTICAL;
                columnLp.leftMargin = dipToPxInt(getContext(), 4);
                columnLp.rightMargin = dipToPxInt(getContext(), 4);
                if (alignment2 == 5 || alignment2 == 6) {
                    if (alignment != 0 && style == -1) {
                        columnLp.width = (int) bounds.width() / 2;
                    } else if (alignment != 0 && style != -1) {
                        columnLp.width = (int) bounds.width() - contentHeight - contentHeight;
                    } else {
                        if (hasCombined) {
                            bounds.width();
                            bounds.height();
                            if (alignment2 == 6) {
                                bounds.width();
                                bounds.height();
                            }
                            columnLp.width = (int) bounds.width() / 2 - contentHeight;
                        } else {
                            columnLp.width = (int) bounds.width() / 2 - contentHeight;
                        }
                    }
                    if (alignment2 == 6 && alignment == 0 && style != -1) {
                        columnLp.leftMargin = contentHeight + dipToPxInt(getContext(), 6);
                    } else if (alignment2 == 6 && alignment == 0 && this.style == -1) {
                        columnLp.leftMargin = (contentHeight / 2) + dipToPxInt(getContext(), 6);
                    } else if (alignment2 == 6 && alignment != 0 && this.style == -1) {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    } else if (alignment2 == 6 && alignment != 0 && style != -1) {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    } else {
                        columnLp.leftMargin = dipToPxInt(getContext(), 6);
                    }
                } else if (style != -1 && alignment2 == 0) {
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - contentHeight - dipToPxInt(getContext(), 6);
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - contentHeight - contentHeight;
                } else if (style != -1) {
                    columnLp.width = (int) bounds.width() - (int) bounds.height() - dipToPxInt(getContext(), 14);
                } else {
                    columnLp.width = (int) bounds.width() / 2;
                    if (alignment2 != 0) {
                        columnLp.width = (int) bounds.width() - (int) bounds.height() - (int) bounds.height() - dipToPxInt(getContext(), 9);
                    } else {
                        columnLp.width = (int) bounds.width() - (int) bounds.height() - (int) bounds.height() - dipToPxInt(getContext(), 9) - contentHeight;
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
                        if (entity.iconKind == 0) {
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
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
            // `clickPending2` is reset for each entry, so only the last processed entry (the
            // oldest) decides its final value. `groupKey` and `dismissable` carry over between
            // entries.
            clickPending2 = false;
            if (currentKey != null && currentKey.equals("ACTION_INTERACTIVE_LIMIT")) {
                groupKey = currentKey;
                clickPending2 = false;
            }
            // By precedence this reads (`autoHideMode != 0` and `displayMode == 0`) or
            // (`autoOnLock` and `initialScreenOff`). Once an entry sets `dismissable` to false,
            // mode 1 then matches every later unread entry too.
            if (autoHideMode != 0 && displayMode == 0 || autoOnLock && initialScreenOff) {
                if (autoHideMode == 1 && !entity.read && !dismissable || autoHideMode == 2 && !entity.read && entity.ongoing || autoOnLock && initialScreenOff) {
                    groupKey = currentKey;
                    dismissable = false;
                    clickPending2 = false;
                }
                // The screen-off lock case re-sets `clickPending2` after the reset above, so these
                // entries end with it true.
                if (autoOnLock && initialScreenOff) {
                    clickPending2 = true;
                }
            }
            // This literal key sets `clickPending2`, while the next one clears it and
            // `dismissable`. Both also claim `groupKey`.
            if (currentKey != null && currentKey.equals("713095999")) {
                groupKey = currentKey;
                clickPending2 = true;
            }
            if (currentKey != null && currentKey.equals("713095")) {
                groupKey = currentKey;
                dismissable = false;
                clickPending2 = false;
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
     * Acts only when `contentGap` is 2 and `animKey` is 24. A positive `strength` gives a
     * `strokeWidth`-wide stroke in `baseColor` with a blur mask of that radius, and clears
     * `glareActive`. Zero or a negative value gives a 1px stroke in `backgroundColor` with no
     * mask, and sets `glareActive`. A redraw is requested in every case.
     */
    public void setGlare(float strength) {
        if (contentGap == 2 && animKey == 24) {
            if (strength > 0f) {
                glareActive = false;
                dashPaint.setStrokeWidth(strokeWidth);
                dashPaint.setColor(baseColor);
                BlurMaskFilter bm = new BlurMaskFilter(strength, BlurMaskFilter.Blur.NORMAL);
                dashPaint.setMaskFilter(bm);
            } else {
                glareActive = true;
                dashPaint.setStrokeWidth(1f);
                dashPaint.setColor(backgroundColor);
                dashPaint.setMaskFilter(null);
            }
            invalidate();
        } else{
            if (contentGap == 2 && animKey == 24) {
                dashPaint.setMaskFilter(null);
            }
            invalidate();
        }
    }

    /**
     * Read by `rebuildItems`, which together with `autoOnLock` uses it to group entries and set
     * `clickPending2`.
     */
    public void setInitialScreenStateWasOff(boolean value) {
        this.initialScreenOff = value;
    }
}
