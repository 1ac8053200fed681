/*
 * Lays out a notification card against the real screen size and rotation, and clips its children
 * to rounded shapes when it draws. updateClipBounds reads the display and picks a card height in
 * dp from displayMode2 and the rotation. It then places a RectF using the padding and inset rules
 * and, once bounds2 has a positive size, rebuilds clipPath, outlinePath and borderPath.
 * dispatchDraw clips with clipPath or outlinePath depending on backVisible and centered, so those
 * paths only have content after updateClipBounds has run with a sized bounds2. reset and
 * clearViews empty the entries map and child containers and then call stopFrameLoop.
 */
package com.gartatra.notifications.ui.card;

import android.app.KeyguardManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import data.NotificationData;

import settings.Config;

import widget.MixerFlipper;
import java.util.LinkedHashMap;

import style.GradientStyle;

/**
 * All state lives in public mutable fields that other code sets directly; updateClipBounds and
 * dispatchDraw re-read them on every call instead of caching derived values.
 */
public class NotificationCardView extends RelativeLayout implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
        View.OnClickListener, View.OnLongClickListener, Choreographer.FrameCallback {
    /**
     * Pixel inset used as the default padding around bounds; the non-notch border circle for
     * alignment 0 also grows its radius by half of it.
     */
    public int cornerPadding;
    public boolean isInitial;
    public int contentWidth;
    public int iconPadding;
    public boolean interactive;
    public int cardTopInset;
    public int endMargin;
    public int leftOffset;
    /**
     * Set by updateClipBounds to 1 or 3 for those rotations and to 0 otherwise, so rotation 2 is
     * treated the same as rotation 0.
     */
    public int displayMode;
    public int strokeWidth;
    public int cornerRadiusDp;
    public int cornerRadius;
    public boolean forceVisible;
    public int descTextSizePx;
    public int radiusMode;
    public boolean alignedEnd;
    public boolean centered2;
    /**
     * Raises the top padding to half its own value when it is at least cornerPadding, and serves
     * as the side margin when endMargin is 0.
     */
    public int cutoutSize;
    public Config config;
    public GradientStyle callback;
    /**
     * Result of updateClipBounds, replaced with a new RectF on each call.
     */
    public RectF bounds;
    public boolean backVisible;
    public int screenWidth;
    /**
     * Must be non-null with positive width and height, or no paths are rebuilt and dispatchDraw
     * draws children unclipped.
     */
    public RectF bounds2;
    public boolean effectExpand;
    public int rowHeight;
    /**
     * Passed to Path.addRoundRect, which reads an x and y radius per corner, so eight values are
     * expected.
     */
    public float[] cornerRadii;
    public Matrix matrix;
    public int[] gradientColors;
    public boolean advancedNotch;
    public String currentKey;
    public LinearLayout contentLayout;
    public RelativeLayout container;
    public String label;
    public int effectPlacement;
    public int resolvedRadius;
    public int alignment;
    public int alignment2;
    public int arrowWidth;
    public int alignment3;
    public int contentHeight;
    /**
     * Selects the height rule in updateClipBounds: 0, 1 and 2 are fixed or configured dp, 3
     * measures the current entry's text.
     */
    public int displayMode2;
    public float cornerScale;
    /**
     * Raw map whose values are cast to NotificationData and looked up by currentKey.
     */
    public LinkedHashMap entries;
    public Path clipPath;
    public Path outlinePath;
    public Path borderPath;
    /**
     * Reused Point that getRealSize fills with the full display size, system bars included.
     */
    public Point screenSize;
    public int style;
    public boolean centered;
    public boolean animated;
    public boolean animateIn;
    public int iconType;
    public int contentGap;

    /**
     * Recomputes the card bounds for the current screen size and rotation and rebuilds the
     * clip, outline and cut-out paths used while drawing.
     */
    public final RectF updateClipBounds() {
        Path path = this.outlinePath;
        Path path2 = this.clipPath;
        // The "window" service is the WindowManager; its default display gives the real size and
        // rotation read below.
        Display defaultDisplay = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
        Point point = this.screenSize;
        defaultDisplay.getRealSize(point);
        this.screenWidth = point.x;
        this.rowHeight = point.y;
        // Rotation values 1 and 3 are the two landscape orientations (90 and 270 degrees).
        int rotation = defaultDisplay.getRotation();
        if (rotation == 3 || rotation == 1) {
            this.displayMode = rotation;
        } else {
            this.displayMode = 0;
        }
        int width = this.screenWidth;
        int displayMode = this.displayMode2;
        // Height stays at 120 dp when displayMode2 is outside 0 to 3.
        int dp2 = 120;
        int i;
        // Landscape uses a smaller height, e.g. displayMode2 1 gives 175 dp in portrait and 150 dp
        // in landscape.
        if (displayMode == 0) {
            dp2 = this.displayMode == 0 ? 150 : 120;
        } else if (displayMode == 1) {
            dp2 = this.displayMode == 0 ? 175 : 150;
        } else if (displayMode == 2) {
            // alignment3 is taken as the height in dp and halved in landscape.
            dp2 = this.displayMode == 0 ? this.alignment3 : this.alignment3 / 2;
        } else if (displayMode == 3) {
            // i holds the fallback height used when currentKey has no entry.
            i = this.displayMode == 0 ? 150 : 120;
            NotificationData data = (NotificationData) this.entries.get(this.currentKey);
            if (data != null) {
                TextPaint paint = new TextPaint();
                // Unit 1 is dip, so descTextSizePx is scaled by display density before it becomes
                // the paint's text size.
                paint.setTextSize((float) ((int) TypedValue.applyDimension(1, (float) this.descTextSizePx, getResources().getDisplayMetrics())));
                // The entry text is wrapped at half the screen width; the layout's pixel height
                // goes through pxToDp and is added to 170, so a result of 40 gives 210 dp.
                dp2 = (int) (170.0f + pxToDp(new StaticLayout(data.text, paint, this.screenWidth / 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getHeight()));
                if (this.displayMode != 0) {
                    dp2 /= 2;
                }
                i = this.rowHeight;
                // Caps the height at two thirds of rowHeight, e.g. 2400 gives 2400 - 800 = 1600.
                dp2 = dp2 > i - (i / 3) ? (i - (i / 3)) : dp2;
            } else {
                dp2 = i;
            }
        }
        // The chosen dp height is turned into pixels with dipToPxInt.
        int heightPx = this.displayMode != 0 ? dipToPxInt(getContext(), dp2) : dipToPxInt(getContext(), dp2);
        int padding = this.cornerPadding;
        int top;
        // A centered2 card with alignment2 7, 3 or 4 sits flush with the top edge, but keeps
        // cornerPadding on the sides.
        if (this.centered2 && (this.alignment2 == 7 || this.alignment2 == 3 || this.alignment2 == 4)) {
            top = 0;
        } else {
            // For other centered2 cards, alignment2 6 drops the padding. Otherwise a non-zero
            // cardTopInset wins; failing that, cornerPadding 16 with cutoutSize 80 becomes 40.
            if (this.centered2) {
                if (this.alignment2 == 6) {
                    padding = 0;
                } else if (this.cardTopInset == 0) {
                    if (this.cutoutSize != 0 && this.cutoutSize >= padding) {
                        padding = this.cutoutSize / 2;
                    }
                } else {
                    padding = this.cardTopInset;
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
            float f = (float) padding;
            this.bounds = new RectF(f, f, (float) ((this.displayMode != 0 && !this.interactive ? point.x / 2 : point.x) - padding), (float) (heightPx + padding));
        } else {
            float f = (float) padding;
            float f2 = (float) top;
            float f3 = (float) (width - padding);
            float bottom = (float) (heightPx + top);
            // Right and bottom are clamped to left and top, so a screen narrower than twice the
            // padding yields a zero-width rect instead of an inverted one.
            this.bounds = new RectF(f, f2, f3 < f ? f : f3, bottom < f2 ? f2 : bottom);
        }
        // Without a positively sized bounds2 the previous clipPath, outlinePath and borderPath
        // stay as they were.
        if (!(this.bounds2 == null || this.bounds == null || this.bounds2.width() <= 0.0f || this.bounds2.height() <= 0.0f)) {
            path2.rewind();
            // For alignment2 3, 4, 6 and 7 the clip keeps bounds2's size but is placed at a fixed
            // 10 px origin instead of bounds2's position.
            if (this.cornerRadii.length == 8 && (this.alignment2 == 3 || this.alignment2 == 4 || this.alignment2 == 7 || this.alignment2 == 6)) {
                path2.addRoundRect(10.0f, 10.0f, (int) this.bounds2.width() + 10, (int) this.bounds2.height() + 10, this.cornerRadii, Path.Direction.CW);
            } else {
                path2.addRoundRect((int) this.bounds2.left, (int) this.bounds2.top, (int) this.bounds2.right, (int) this.bounds2.bottom, this.cornerRadii, Path.Direction.CW);
            }
            path2.close();
            // radiusMode 0 takes cornerRadiusDp through dipToPxInt; any other mode uses
            // cornerRadius as pixels.
            this.resolvedRadius = this.radiusMode == 0 ? dipToPxInt(getContext(), this.cornerRadiusDp) : this.cornerRadius;
            path.rewind();
            float width2 = this.bounds.width();
            float height2 = this.bounds.height();
            if (width2 > 0.0f && height2 > 0.0f) {
                if (!this.effectExpand || this.contentGap == 0 || this.effectPlacement == 0) {
                    // The outline is in the view's own coordinates, starting at 0,0 with the size
                    // of bounds.
                    path.addRoundRect(0.0f, 0.0f, width2, height2, (float) this.resolvedRadius, (float) this.resolvedRadius, Path.Direction.CW);
                } else {
                    // Inset by half the stroke width so a stroke centred on the path stays inside
                    // the bounds; a 4 px stroke insets by 2.
                    float f4 = ((float) this.strokeWidth) / 2.0f;
                    path.addRoundRect(f4, f4, width2 - f4, height2 - f4, (float) this.resolvedRadius, (float) this.resolvedRadius, Path.Direction.CW);
                }
            }
            path.close();
            Path path3 = new Path();
            if (this.advancedNotch) {
                TypedValue.applyDimension(5, 0.74f, getContext().getResources().getDisplayMetrics());
                path3 = new Path();
                path3.rewind();
                // EVEN_ODD fill makes any region covered twice count as outside, so overlapping
                // shapes read as holes.
                path3.setFillType(Path.FillType.EVEN_ODD);
                // label selects the cut-out shape and displayMode selects the screen edge it sits
                // on; rotation 0 uses leftOffset across and cardTopInset down.
                if (this.label.equals("o")) {
                    if (this.displayMode == 0) {
                        path3.addCircle(
                                (float) (this.leftOffset + (this.contentWidth / 2)),
                                (float) (this.cardTopInset + (this.contentWidth / 2)),
                                (float) (this.contentWidth / 2),
                                Path.Direction.CW);
                    } else if (this.displayMode == 1) {
                        // For rotation 1 the shape sits cardTopInset in from the left, with its
                        // position measured up from the bottom as rowHeight minus leftOffset.
                        path3.addCircle(
                                (float) (this.cardTopInset + (this.contentWidth / 2)),
                                (float) ((this.rowHeight - this.leftOffset) - (this.contentWidth / 2)),
                                (float) (this.contentWidth / 2),
                                Path.Direction.CW);
                    } else if (this.displayMode == 3) {
                        // For rotation 3 the shape is measured in from the right edge by
                        // cardTopInset.
                        path3.addCircle(
                                (float) ((this.screenWidth - this.cardTopInset) - (this.contentWidth / 2)),
                                (float) (this.leftOffset + (this.contentWidth / 2)),
                                (float) (this.contentWidth / 2),
                                Path.Direction.CW);
                    }
                } else if (this.label.equals("oo")) {
                    if (this.displayMode == 0) {
                        // The pill is contentHeight wide and contentWidth tall here, with end
                        // radius contentHeight / 2.
                        path3.addRoundRect((float) this.leftOffset, (float) this.cardTopInset, (float) (this.leftOffset + this.contentHeight), (float) (this.cardTopInset + this.contentWidth), (float) (this.contentHeight / 2), (float) (this.contentHeight / 2), Path.Direction.CW);
                    } else if (this.displayMode == 1) {
                        int i4 = (this.rowHeight - this.leftOffset) - this.contentHeight;
                        path3.addRoundRect((float) this.cardTopInset, (float) i4, (float) (this.cardTopInset + this.contentWidth), (float) (i4 + this.contentHeight), (float) (this.contentHeight / 2), (float) (this.contentHeight / 2), Path.Direction.CW);
                    } else if (this.displayMode == 3) {
                        int right = this.screenWidth - this.cardTopInset;
                        path3.addRoundRect((float) (right - this.contentWidth), (float) this.leftOffset, (float) right, (float) (this.leftOffset + this.contentHeight), (float) (this.contentHeight / 2), (float) (this.contentHeight / 2), Path.Direction.CW);
                    }
                } else if (this.displayMode == 0) {
                    // Cut-out centred at the top edge of the screen
                    int centerX = this.screenWidth / 2;
                    // contentHeight is the cut-out's span along the edge and contentWidth its
                    // depth; screenWidth 1080 with contentHeight 200 spans x 440 to 640.
                    int halfWidth = this.contentHeight / 2;
                    int depth = this.contentWidth;
                    if (this.label.equals("u")) {
                        int quarter = this.contentHeight / 4;
                        int third = this.contentHeight / 3;
                        // Starts arrowWidth in from each end and curves down to the full depth at
                        // the centre and back up; arrowWidth also shifts the control points.
                        path3.moveTo(centerX - halfWidth + this.arrowWidth, 0.0f);
                        path3.cubicTo(centerX - quarter + this.arrowWidth, 0.0f, centerX - third - this.arrowWidth, depth, centerX, depth);
                        path3.cubicTo(third + centerX + this.arrowWidth, depth, quarter + centerX - this.arrowWidth, 0.0f, halfWidth + centerX - this.arrowWidth, 0.0f);
                    } else if (this.label.equals("vn")) {
                        int sixth = this.contentHeight / 6;
                        int quarterDepth = depth / 4;
                        int quarter = this.contentHeight / 4;
                        path3.moveTo(centerX - halfWidth, 0.0f);
                        path3.cubicTo(centerX - sixth, quarterDepth, centerX - quarter, depth, centerX, depth);
                        path3.cubicTo(quarter + centerX, depth, sixth + centerX, quarterDepth, halfWidth + centerX, 0.0f);
                    } else if (this.label.equals("vw")) {
                        int quarter = this.contentHeight / 4;
                        int quarterDepth = depth / 4;
                        path3.moveTo(centerX - halfWidth, 0.0f);
                        path3.cubicTo(centerX - quarter, quarterDepth, centerX - quarter, depth, centerX, depth);
                        path3.cubicTo(quarter + centerX, depth, quarter + centerX, quarterDepth, halfWidth + centerX, 0.0f);
                    } else {
                        // Builds a flat-bottomed notch whose shoulders flare out arrowWidth / 2
                        // beyond each side at the top edge, with a straight line along the bottom.
                        int left = centerX - halfWidth;
                        int right = halfWidth + centerX;
                        path3.moveTo(left - this.arrowWidth / 2, 0.0f);
                        path3.cubicTo(left - this.arrowWidth / 2, 0.0f, left, 0.0f, left, depth / 2);
                        path3.cubicTo(left, depth / 2, left, depth, this.arrowWidth / 2 + left, depth);
                        path3.lineTo(right - this.arrowWidth / 2, depth);
                        path3.cubicTo(right - this.arrowWidth / 2, depth, right, depth, right, depth / 2);
                        path3.cubicTo(right, depth / 2, right, 0.0f, this.arrowWidth / 2 + right, 0.0f);
                    }
                } else {
                    // Cut-out centred on the left (rotation 1) or right (rotation 3) edge of the screen
                    int edge = this.displayMode == 3 ? this.screenWidth : 0;
                    // Here the cut-out is centred vertically; edge is the screen side it starts
                    // from and tip is the point depth pixels inside it.
                    int centerY = this.rowHeight / 2;
                    int halfWidth = this.contentHeight / 2;
                    int depth = this.contentWidth;
                    int tip = this.displayMode == 3 ? this.screenWidth - depth : depth;
                    if (this.label.equals("u")) {
                        int quarter = this.contentHeight / 4;
                        int third = this.contentHeight / 3;
                        path3.moveTo(edge, centerY - halfWidth + this.arrowWidth);
                        path3.cubicTo(edge, centerY - quarter + this.arrowWidth, tip, centerY - third - this.arrowWidth, tip, centerY);
                        path3.cubicTo(tip, third + centerY + this.arrowWidth, edge, quarter + centerY - this.arrowWidth, edge, halfWidth + centerY - this.arrowWidth);
                    } else if (this.label.equals("vn")) {
                        int quarterDepth = depth / 4;
                        // The first control point lies a quarter of the depth in from whichever
                        // edge is used.
                        int control = this.displayMode == 3 ? this.screenWidth - quarterDepth : quarterDepth;
                        int sixth = this.contentHeight / 6;
                        int third = this.contentHeight / 3;
                        path3.moveTo(edge, centerY - halfWidth);
                        path3.cubicTo(control, centerY - sixth, tip, centerY - third, tip, centerY);
                        path3.cubicTo(tip, third + centerY, control, sixth + centerY, edge, halfWidth + centerY);
                    } else if (this.label.equals("vw")) {
                        int quarterDepth = depth / 4;
                        int control = this.displayMode == 3 ? this.screenWidth - quarterDepth : quarterDepth;
                        int quarter = this.contentHeight / 4;
                        path3.moveTo(edge, centerY - halfWidth);
                        path3.cubicTo(control, centerY - quarter, tip, centerY - quarter, tip, centerY);
                        path3.cubicTo(tip, quarter + centerY, control, quarter + centerY, edge, halfWidth + centerY);
                    } else if (this.displayMode == 1) {
                        // Same flat-bottomed notch as in portrait, turned to open from the left
                        // edge.
                        int upper = centerY - halfWidth;
                        int lower = halfWidth + centerY;
                        path3.moveTo(0.0f, upper - this.arrowWidth / 2);
                        path3.cubicTo(0.0f, upper - this.arrowWidth / 2, 0.0f, upper, depth / 2, upper);
                        path3.cubicTo(depth / 2, upper, depth, upper, depth, this.arrowWidth / 2 + upper);
                        path3.lineTo(depth, lower - this.arrowWidth / 2);
                        path3.cubicTo(depth, lower - this.arrowWidth / 2, depth, lower, depth / 2, lower);
                        path3.cubicTo(depth / 2, lower, 0.0f, lower, 0.0f, this.arrowWidth / 2 + lower);
                    } else if (this.displayMode == 3) {
                        // Mirror of the rotation 1 notch, measured back from screenWidth.
                        int upper = centerY - halfWidth;
                        int lower = halfWidth + centerY;
                        path3.moveTo(this.screenWidth, upper - this.arrowWidth / 2);
                        path3.cubicTo(this.screenWidth, upper - this.arrowWidth / 2, this.screenWidth, upper, this.screenWidth - depth / 2, upper);
                        path3.cubicTo(this.screenWidth - depth / 2, upper, this.screenWidth - depth, upper, this.screenWidth - depth, this.arrowWidth / 2 + upper);
                        path3.lineTo(this.screenWidth - depth, lower - this.arrowWidth / 2);
                        path3.cubicTo(this.screenWidth - depth, lower - this.arrowWidth / 2, this.screenWidth - depth, lower, this.screenWidth - depth / 2, lower);
                        path3.cubicTo(this.screenWidth - depth / 2, lower, this.screenWidth, lower, this.screenWidth, this.arrowWidth / 2 + lower);
                    }
                }
            } else {
                // Without advancedNotch the border shape depends on contentGap and alignment;
                // contentGap 0 leaves the path empty.
                path3.rewind();
                path3.setFillType(Path.FillType.EVEN_ODD);
                if (this.contentGap != 0) {
                    if (this.alignment == 0) {
                        int radius = this.contentWidth / 2;
                        // Circle centred contentHeight / 2 after leftOffset, with radius half
                        // contentWidth plus half cornerPadding.
                        path3.addCircle((float) (this.contentHeight / 2 + this.leftOffset), (float) (this.iconPadding + radius), (float) (this.cornerPadding / 2 + radius), Path.Direction.CW);
                    } else if (this.alignment == 1) {
                        // Right-side start x; endMargin replaces cutoutSize when set, e.g. 1080 -
                        // 100 - 40 = 940.
                        int end = (this.screenWidth - this.contentHeight) - (this.endMargin != 0 ? this.endMargin : this.cutoutSize);
                        if (this.alignedEnd) {
                            int radius = this.contentWidth / 2;
                            path3.addCircle((float) (end + radius), (float) (this.iconPadding + radius), (float) radius, Path.Direction.CW);
                        } else {
                            float cornerRadius = (float) (this.contentHeight / 2);
                            // Not alignedEnd: a pill running from leftOffset to end, contentWidth
                            // tall.
                            path3.addRoundRect((float) this.leftOffset, (float) this.iconPadding, (float) end, (float) (this.iconPadding + this.contentWidth), cornerRadius, cornerRadius, Path.Direction.CW);
                        }
                    } else if (this.alignment == -1) {
                        // Start x is endMargin when set, otherwise leftOffset plus cutoutSize.
                        int leftOffset;
                        if (this.endMargin == 0) {
                            leftOffset = this.leftOffset + this.cutoutSize;
                        } else {
                            leftOffset = this.endMargin;
                        }
                        if (this.alignedEnd) {
                            int contentWidth2 = this.contentWidth / 2;
                            path3.addCircle((float) (leftOffset + contentWidth2), (float) (this.iconPadding + contentWidth2), (float) contentWidth2, Path.Direction.CW);
                        } else {
                            float cornerRadius = (float) (this.contentHeight / 2);
                            path3.addRoundRect((float) leftOffset, (float) this.iconPadding, (float) (leftOffset + this.contentHeight), (float) (this.iconPadding + this.contentWidth), cornerRadius, cornerRadius, Path.Direction.CW);
                        }
                    }
                }
                path3.close();
            }
            // borderPath is replaced on every rebuild rather than modified in place.
            this.borderPath = path3;
        }
        // Returns bounds even when the paths were left untouched.
        return this.bounds;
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
        MixerFlipper mixerFlipper = (MixerFlipper) this.container.findViewById(com.gartatra.notifications.R.id.mixer_flipper);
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
            // Edit mode or an unsized bounds2 draws children with no clipping at all.
            if (this.bounds2 == null || this.bounds2.width() <= 0.0f || this.bounds2.height() <= 0.0f) {
                super.dispatchDraw(canvas);
                return;
            }

            boolean isUnread = this.backVisible;
            boolean clip;
            if (!isCentered && !isUnread) {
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
                int next_layer = canvas.saveLayer(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight(), null);

                if (!this.backVisible && !isCentered) {
                    // The card shape comes from clipPath, while backVisible or centered cards use
                    // the rounded outlinePath.
                    canvas.clipPath(this.clipPath);
                } else {
                    canvas.clipPath(this.outlinePath);
                }

                super.dispatchDraw(canvas);
                canvas.restoreToCount(next_layer);
            } else {
                super.dispatchDraw(canvas);
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
