/*
 * Draws an outline around the display cutout, or around a rounded rectangle sized from a preview
 * card, and encodes battery state in that outline through dash offsets, colours and a pulsing
 * blur. loadSettings gathers screen size, rotation, system dimensions, preferences and battery
 * state. It converts sizes from dp to px and derives notchTopOffset, notchBodyHeight, notchWidth
 * and notchLeft. It then fills notchPath, chargePath and progressPath from buildNotchPath and
 * restarts the animators. Two ObjectAnimators call setGlare and setChargePhase by property name,
 * while setLevel and setPhase turn the battery percentage into a dash offset. onDraw chooses which
 * path to stroke from hasProgress, isCharging, isTest and the indicate flags.
 */
package com.gartatra.notifications.ui.card;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.gartatra.notifications.data.NotificationStore;

import prefs.PrefsHelper;

/**
 * Renderer do Dynamic Notch: contorno, glow e formato Bill.
 */
public class RingView extends RelativeLayout {

    /**
     * Stroked with strokePaint; setPhase and setGlare measure its length. All three paths are
     * rebuilt together whenever geometry or isTest changes.
     */
    public Path notchPath = new Path();
    public Path chargePath = new Path();
    public Path progressPath = new Path();
    /**
     * Set only in loadSettings when isBillShape is true; buildNotchPath reads it only on the
     * isBillShape branches, and it must be assigned before those paths are built.
     */
    public RectF previewBounds;

    /**
     * Colour changes with state (custom colour, white, green or red), and its path effect and mask
     * filter are replaced by setPhase and setGlare.
     */
    public final Paint strokePaint = new Paint();
    public final Paint chargePaint = new Paint();
    /**
     * Assigned in the constructor; it strokes progressPath only while hasProgress is true.
     */
    public final Paint progressPaint;

    // Animações
    public final ObjectAnimator glareAnimator;
    /**
     * Animates the "chargePhase" property from 1 to 0 in 1000 ms and reverses forever, so
     * setChargePhase must keep that exact name to be found.
     */
    public final ObjectAnimator chargeAnimator;

    // Configurações e estado
    public int notchTop,
            notchRadius,
            notchHeight,
            notchManualHeight,
            notchManualWidth,
            notchWidth,
            notchLeft,
            notchRight,
            notchPosition,
            notchSide,
            minGap,
            indicateColor,
            cutoutSize;
    /**
     * Read with default "o"; buildNotchPath branches on "o", "oo", "u", "vn", "vw" and treats any
     * other value as the flat-bottomed shape.
     */
    public String notchType;
    /**
     * isTest, hasProgress, isCharging and isFull change at runtime through setters; the rest come
     * from preferences in loadSettings.
     */
    public boolean isBillShape,
            isAdvancedNotch,
            isNotchHole,
            isIndicateCharging,
            isIndicateStatus,
            isIndicateFull,
            isIndicateLow,
            isNotch,
            hasProgress,
            isCharging,
            isFull,
            isTest;

    // Dimensões e cálculos
    public float notchRadiusDp,
            notchHeightDp,
            notchTopDp,
            notchLeftDp,
            notchRightDp,
            notchWidthDp,
            notchSideDp,
            notchManualHeightDp,
            notchManualWidthDp,
            minGapDp;
    /**
     * Two dp in px, used as both the dash and gap length of the charging pattern.
     */
    public int dashLength;
    /**
     * Distance from the screen edge to the start of the outline, derived in loadSettings from
     * notchTop, cutoutSize and minGap.
     */
    public int notchTopOffset;
    /**
     * Thickness of the outline shape away from the edge, and the circle diameter for holes.
     */
    public int notchBodyHeight;
    public int screenWidth;
    /**
     * Full screen size along the axis the centred circle sits on: the width in rotation 0, the
     * height when rotated.
     */
    public int screenDimension;
    public int screenRotation;
    /**
     * loadSettings fills this with the status bar height, while updateSize stores the caller's
     * height; rotated shapes centre themselves on half of it.
     */
    public int screenHeight;
    /**
     * Placeholder until loadSettings reads the real capacity from BatteryManager.
     */
    public int batteryLevel = 50;
    public int currentColor = Color.WHITE;
    /**
     * Corner radius of the Bill rounded rectangle, set together with previewBounds.
     */
    public int cornerRadius;

    /**
     * The constructor sets up paints and animators before calling loadSettings, because
     * loadSettings calls setLevel and the stop and start methods, which use them.
     */
    public RingView(ContextWrapper contextWrapper) {
        super(contextWrapper);
        this.progressPaint = new Paint();
        // A RelativeLayout skips onDraw by default, so drawing has to be switched on for the
        // outline to appear.
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
        setFitsSystemWindows(false);
        setBackgroundColor(Color.TRANSPARENT);

        // Paints
        strokePaint.setColor(currentColor);
        // 0.74 mm converted to px and truncated; buildNotchPath uses half of the same value to
        // inset the Bill rectangle so the whole stroke stays inside previewBounds.
        strokePaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.74f, getContext().getResources().getDisplayMetrics()));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        chargePaint.setColor(Color.GREEN);
        chargePaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.74f, getContext().getResources().getDisplayMetrics()));
        chargePaint.setAntiAlias(true);
        chargePaint.setDither(true);

        chargePaint.setStyle(Paint.Style.STROKE);
        // Three dp wide, so the progress stroke is usually thicker than the 0.74 mm outline.
        progressPaint.setColor(Color.parseColor("#3FB1FF"));
        progressPaint.setStrokeWidth(intToPixels(getContext(), 3));
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);

        progressPaint.setStyle(Paint.Style.STROKE);

        Paint transparencyPaint = new Paint();
        transparencyPaint.setColor(Color.parseColor("#000000"));
        transparencyPaint.setStrokeWidth(intToPixels(getContext(), 3));
        transparencyPaint.setAntiAlias(true);
        transparencyPaint.setDither(true);

        transparencyPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Animações
        glareAnimator = ObjectAnimator.ofFloat(this, "glare", 0f, 5f);
        // Drives setGlare with values from 0 to 5, used there as a blur radius, so the glow grows
        // and shrinks without end once started.
        glareAnimator.setRepeatMode(ValueAnimator.REVERSE);
        glareAnimator.setRepeatCount(ValueAnimator.INFINITE);
        glareAnimator.setInterpolator(new LinearInterpolator());

        // Charge
        chargeAnimator = ObjectAnimator.ofFloat(this, "chargePhase", 1f, 0f);
        chargeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        chargeAnimator.setDuration(1000);
        chargeAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Reads preferences, builds the paths and starts whichever animators the current battery
        // state needs.
        loadSettings();
    }

    // Funções para conversão de pixels e dp
    public static int floatToPixels(float dpValue, Context context) {
        // Converts dp to px and truncates toward zero; for example 10 dp at density 2.75 gives
        // 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int intToPixels(Context context, int value) {
        // Same dp-to-px conversion for whole numbers; 3 dp at density 2.75 gives 8.25, returned as
        // 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static DashPathEffect createDashEffect(float length, float phase) {
        // Equal dash and gap of the given length, offset by phase times length and clamped at 0.
        // With length equal to the path length L, phase p hides the first p of the pattern, so
        // about (1 - p)·L of the path stays visible; L 300 and p 0.4 give an offset of 120 and 180
        // px drawn.
        return new DashPathEffect(new float[]{length, length}, Math.max(phase * length, 0));
    }

    public final float pxToDp(int px) {
        // Inverse of the dp conversion, kept as a float so a round trip loses only the truncation
        // done on the way back.
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Returns a new Path on every call and changes no fields, so the caller decides which path
     * field receives it. All geometry fields, and previewBounds for the Bill shape, must be set
     * first.
     */
    public final Path buildNotchPath() {
        Path path = new Path();

        // The advanced shapes below use notchTop, notchLeft and the raw screen size directly,
        // rather than the offset and side rules of the standard branch.
        boolean shouldShowPill = isAdvancedNotch && !notchType.equals("o");
        if (shouldShowPill) {
            // Here the px width is truncated first and then halved; the standard branch halves
            // first and then truncates, so the two can differ by one pixel.
            int halfStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.74f, getContext().getResources().getDisplayMetrics()) / 2;

            Path finalPath = new Path();
            finalPath.rewind();
            finalPath.setFillType(Path.FillType.EVEN_ODD);
            if (notchType.equals("o")) {
                if (screenRotation == 0) {
                    if (isBillShape && !isTest) {
                        float left = halfStroke;
                        float top = halfStroke;
                        float right = previewBounds.width() - halfStroke;
                        float bottom = previewBounds.height() - halfStroke;
                        finalPath.addRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, Path.Direction.CW);
                    } else {
                        finalPath.addCircle(notchLeft + notchBodyHeight / 2, notchTop + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                    }
                } else if (screenRotation == 1) {
                    finalPath.addCircle(notchTop + notchBodyHeight / 2, screenHeight - notchLeft - notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else if (screenRotation == 3) {
                    finalPath.addCircle(screenWidth - notchTop - notchBodyHeight / 2, notchLeft + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                }
            } else if (notchType.equals("oo")) {
                // Pill whose radius is half its width; in rotation 0 it spans notchLeft to
                // notchLeft + notchWidth across and notchTop to notchTop + notchBodyHeight down.
                if (screenRotation == 0) {
                    finalPath.addRoundRect(
                            notchLeft, notchTop,
                            notchLeft + notchWidth, notchTop + notchBodyHeight,
                            notchWidth / 2, notchWidth / 2,
                            Path.Direction.CW);
                } else if (screenRotation == 1) {
                    // Rotation 1 turns the pill onto the left edge: x runs from notchTop inward,
                    // and y is counted up from screenHeight by notchLeft.
                    finalPath.addRoundRect(
                            notchTop, screenHeight - notchLeft - notchWidth,
                            notchTop + notchBodyHeight, screenHeight - notchLeft,
                            notchWidth / 2, notchWidth / 2,
                            Path.Direction.CW);
                } else if (screenRotation == 3) {
                    // Rotation 3 mirrors it onto the right edge, with x counted in from
                    // screenWidth.
                    finalPath.addRoundRect(
                            screenWidth - notchTop - notchBodyHeight, notchLeft,
                            screenWidth - notchTop, notchLeft + notchWidth,
                            notchWidth / 2, notchWidth / 2,
                            Path.Direction.CW);
                }
            } else {
                if (screenRotation == 0) {
                    if (notchType.equals("u")) {
                        // Open curve that starts at the top edge, dips to notchBodyHeight at the
                        // centre and returns. With screenWidth 1080, notchWidth 200 and
                        // notchRadius 20 it runs from x 460 through (540, notchBodyHeight) to x
                        // 620.
                        int mid = screenWidth / 2;
                        finalPath.moveTo(mid - notchWidth / 2 + notchRadius, 0);
                        finalPath.cubicTo(
                                mid - notchWidth / 4 + notchRadius, 0,
                                mid - notchWidth / 3 - notchRadius, notchBodyHeight,
                                mid, notchBodyHeight
                        );
                        finalPath.cubicTo(
                                mid + notchWidth / 3 + notchRadius, notchBodyHeight,
                                mid + notchWidth / 4 - notchRadius, 0,
                                mid + notchWidth / 2 - notchRadius, 0
                        );
                    } else if (notchType.equals("vn")) {
                        // V shape whose control points sit at a sixth and a quarter of the width,
                        // giving a narrower tip. With notchWidth 200 the ends are at 440 and 640
                        // and the first controls at x 507 and 490, after integer division of 200
                        // by 6 gives 33.
                        int mid = screenWidth / 2;
                        finalPath.moveTo(mid - notchWidth / 2, 0);
                        finalPath.cubicTo(
                                mid - notchWidth / 6, notchBodyHeight / 4,
                                mid - notchWidth / 4, notchBodyHeight,
                                mid, notchBodyHeight
                        );
                        finalPath.cubicTo(
                                mid + notchWidth / 4, notchBodyHeight,
                                mid + notchWidth / 6, notchBodyHeight / 4,
                                mid + notchWidth / 2, 0
                        );
                    } else if (notchType.equals("vw")) {
                        // Same V, but both control points sit a quarter width from the centre, so
                        // the sides bulge wider than in "vn".
                        int mid = screenWidth / 2;
                        finalPath.moveTo(mid - notchWidth / 2, 0);
                        finalPath.cubicTo(
                                mid - notchWidth / 4, notchBodyHeight / 4,
                                mid - notchWidth / 4, notchBodyHeight,
                                mid, notchBodyHeight
                        );
                        finalPath.cubicTo(
                                mid + notchWidth / 4, notchBodyHeight,
                                mid + notchWidth / 4, notchBodyHeight / 4,
                                mid + notchWidth / 2, 0
                        );
                    } else {
                        // Flat-bottomed cutout: it starts notchRadius/2 outside the side, curves
                        // down to half height, rounds into the bottom, runs straight across and
                        // mirrors up. With 1080, 200 and 20 the x stops are 430, 440, 450, 630,
                        // 640 and 650.
                        finalPath.moveTo(screenWidth / 2 - notchWidth / 2 - notchRadius / 2, 0);
                        finalPath.cubicTo(
                                screenWidth / 2 - notchWidth / 2 - notchRadius / 2, 0,
                                screenWidth / 2 - notchWidth / 2, 0,
                                screenWidth / 2 - notchWidth / 2, notchBodyHeight / 2
                        );
                        finalPath.cubicTo(
                                screenWidth / 2 - notchWidth / 2, notchBodyHeight / 2,
                                screenWidth / 2 - notchWidth / 2, notchBodyHeight,
                                screenWidth / 2 - notchWidth / 2 + notchRadius / 2, notchBodyHeight
                        );
                        finalPath.lineTo(
                                screenWidth / 2 + notchWidth / 2 - notchRadius / 2, notchBodyHeight
                        );
                        finalPath.cubicTo(
                                screenWidth / 2 + notchWidth / 2 - notchRadius / 2, notchBodyHeight,
                                screenWidth / 2 + notchWidth / 2, notchBodyHeight,
                                screenWidth / 2 + notchWidth / 2, notchBodyHeight / 2
                        );
                        finalPath.cubicTo(
                                screenWidth / 2 + notchWidth / 2, notchBodyHeight / 2,
                                screenWidth / 2 + notchWidth / 2, 0,
                                screenWidth / 2 + notchWidth / 2 + notchRadius / 2, 0
                        );
                    }
                } else if (notchType.equals("u")) {
                    // Rotated shapes reuse the same curves along the left edge (rotation 1, x
                    // grows from 0) or the right edge (rotation 3, x shrinks from screenWidth),
                    // centred on screenHeight / 2.
                    int x = (screenRotation == 3) ? screenWidth : 0;
                    finalPath.moveTo(x, screenHeight / 2 - notchWidth / 2 + notchRadius);
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth : 0,
                            screenHeight / 2 - notchWidth / 4 + notchRadius,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 - notchWidth / 3 - notchRadius,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2
                    );
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 + notchWidth / 3 + notchRadius,
                            (screenRotation == 3) ? screenWidth : 0,
                            screenHeight / 2 + notchWidth / 4 - notchRadius,
                            x,
                            screenHeight / 2 + notchWidth / 2 - notchRadius
                    );
                } else if (notchType.equals("vn")) {
                    int x = (screenRotation == 3) ? screenWidth : 0;
                    finalPath.moveTo(x, screenHeight / 2 - notchWidth / 2);
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth - notchBodyHeight / 4 : notchBodyHeight / 4,
                            screenHeight / 2 - notchWidth / 6,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 - notchWidth / 3,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2
                    );
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 + notchWidth / 3,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight / 4 : notchBodyHeight / 4,
                            screenHeight / 2 + notchWidth / 6,
                            x,
                            screenHeight / 2 + notchWidth / 2
                    );
                } else if (notchType.equals("vw")) {
                    int x = (screenRotation == 3) ? screenWidth : 0;
                    finalPath.moveTo(x, screenHeight / 2 - notchWidth / 2);
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth - notchBodyHeight / 4 : notchBodyHeight / 4,
                            screenHeight / 2 - notchWidth / 4,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 - notchWidth / 4,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2
                    );
                    finalPath.cubicTo(
                            (screenRotation == 3) ? screenWidth - notchBodyHeight : notchBodyHeight,
                            screenHeight / 2 + notchWidth / 4,
                            (screenRotation == 3) ? screenWidth - notchBodyHeight / 4 : notchBodyHeight / 4,
                            screenHeight / 2 + notchWidth / 4,
                            x,
                            screenHeight / 2 + notchWidth / 2
                    );
                } else {
                    // Only rotations 1 and 3 reach this point, since rotation 0 was handled above;
                    // any other rotation value leaves the path empty.
                    if (screenRotation == 1) {
                        finalPath.moveTo(0, screenHeight / 2 - notchWidth / 2 - notchRadius / 2);
                        finalPath.cubicTo(
                                0, screenHeight / 2 - notchWidth / 2 - notchRadius / 2,
                                0, screenHeight / 2 - notchWidth / 2,
                                notchBodyHeight / 2, screenHeight / 2 - notchWidth / 2
                        );
                        finalPath.cubicTo(
                                notchBodyHeight / 2, screenHeight / 2 - notchWidth / 2,
                                notchBodyHeight, screenHeight / 2 - notchWidth / 2,
                                notchBodyHeight, screenHeight / 2 - notchWidth / 2 + notchRadius / 2
                        );
                        finalPath.lineTo(notchBodyHeight, screenHeight / 2 + notchWidth / 2 - notchRadius / 2);
                        finalPath.cubicTo(
                                notchBodyHeight, screenHeight / 2 + notchWidth / 2 - notchRadius / 2,
                                notchBodyHeight, screenHeight / 2 + notchWidth / 2,
                                notchBodyHeight / 2, screenHeight / 2 + notchWidth / 2
                        );
                        finalPath.cubicTo(
                                notchBodyHeight / 2, screenHeight / 2 + notchWidth / 2,
                                0, screenHeight / 2 + notchWidth / 2,
                                0, screenHeight / 2 + notchWidth / 2 + notchRadius / 2
                        );
                    } else if (screenRotation == 3) {
                        finalPath.moveTo(screenWidth, screenHeight / 2 - notchWidth / 2 - notchRadius / 2);
                        finalPath.cubicTo(
                                screenWidth, screenHeight / 2 - notchWidth / 2 - notchRadius / 2,
                                screenWidth, screenHeight / 2 - notchWidth / 2,
                                screenWidth - notchBodyHeight / 2, screenHeight / 2 - notchWidth / 2
                        );
                        finalPath.cubicTo(
                                screenWidth - notchBodyHeight / 2, screenHeight / 2 - notchWidth / 2,
                                screenWidth - notchBodyHeight, screenHeight / 2 - notchWidth / 2,
                                screenWidth - notchBodyHeight, screenHeight / 2 - notchWidth / 2 + notchRadius / 2
                        );
                        finalPath.lineTo(screenWidth - notchBodyHeight, screenHeight / 2 + notchWidth / 2 - notchRadius / 2);
                        finalPath.cubicTo(
                                screenWidth - notchBodyHeight, screenHeight / 2 + notchWidth / 2 - notchRadius / 2,
                                screenWidth - notchBodyHeight, screenHeight / 2 + notchWidth / 2,
                                screenWidth - notchBodyHeight / 2, screenHeight / 2 + notchWidth / 2
                        );
                        finalPath.cubicTo(
                                screenWidth - notchBodyHeight / 2, screenHeight / 2 + notchWidth / 2,
                                screenWidth, screenHeight / 2 + notchWidth / 2,
                                screenWidth, screenHeight / 2 + notchWidth / 2 + notchRadius / 2
                        );
                    }
                }
            }

            // Returned as built, without close(), so the open curve shapes are not joined across
            // the screen edge.
            return finalPath;
        }

        // Cálculo normal do notch com base em sistema e rotação
        path.rewind();
        // The standard branch keys on notchPosition: 0 means centred, 1 means measured from the
        // right side and -1 means measured from the left side.
        path.setFillType(Path.FillType.EVEN_ODD);
        int halfStroke = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.74f, getContext().getResources().getDisplayMetrics()) / 2);
        if (notchPosition == 0) {
            // A Bill shape outside test mode outlines the preview card instead of the cutout,
            // inset by half the stroke on every side.
            if (isBillShape && !isTest) {
                float left = halfStroke;
                float top = halfStroke;
                float right = previewBounds.width() - halfStroke;
                float bottom = previewBounds.height() - halfStroke;
                path.addRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, Path.Direction.CW);
            } else {
                if (screenRotation == 3) {
                    // Rotation 3 ignores notchTopOffset and places the circle against the edge,
                    // while rotation 1 adds the offset.
                    path.addCircle(notchBodyHeight / 2, screenDimension / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else if (screenRotation == 1) {
                    path.addCircle(notchTopOffset + notchBodyHeight / 2, screenDimension / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else {
                    // Centred circle of diameter notchBodyHeight; with screenWidth 1080, offset 40
                    // and body 60 the centre is (540, 70) with radius 30.
                    path.addCircle(screenWidth / 2, notchTopOffset + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                }
            }
        } else if (notchPosition == 1) {
            if (isNotchHole) {
                int manualHorizontal = 0;
                if (notchSide != 0) {
                    // The right-side hole is placed notchWidth plus notchSide, or plus cutoutSize
                    // when notchSide is 0, in from the right. With 1080, width 60 and cutoutSize
                    // 66 it starts at 954, so the centre is at x 984.
                    manualHorizontal = screenWidth - notchWidth - notchSide;
                } else {
                    manualHorizontal = screenWidth - notchWidth - cutoutSize;
                }
                if (screenRotation == 3) {
                    path.addCircle(screenWidth - notchTopOffset - notchBodyHeight / 2, manualHorizontal + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else if (screenRotation == 1) {
                    path.addCircle(notchTopOffset + notchBodyHeight / 2, notchWidth - notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else {
                    path.addCircle(manualHorizontal + notchBodyHeight / 2, notchTopOffset + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                }
            } else {
                if (!isTest) {
                    if (screenRotation == 3) {
                        // Outside test mode the right-side pill spans from notchWidth in from the
                        // far edge to inset in from it. With 1080, width 200 and cutoutSize 66 that
                        // is x 880 to 1014.
                        int inset = (notchSide == 0) ? cutoutSize : notchSide;
                        path.addRoundRect(screenWidth - notchTopOffset - notchBodyHeight, screenHeight - notchWidth, screenWidth - notchTopOffset, screenHeight - inset, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else if (screenRotation == 1) {
                        int inset = (notchSide == 0) ? cutoutSize : notchSide;
                        path.addRoundRect(notchTopOffset, inset, notchTopOffset + notchBodyHeight, notchWidth, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else {
                        int inset = (notchSide == 0) ? cutoutSize : notchSide;
                        path.addRoundRect(screenWidth - notchWidth, notchTopOffset, screenWidth - inset, notchTopOffset + notchBodyHeight, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    }
                } else {
                    // In test mode the pill starts at notchLeft and reaches notchSide in from the
                    // right edge, or notchWidth further when notchSide is 0.
                    int right = 0;
                    if (notchSide != 0) {
                        right = screenWidth - notchSide;
                    } else {
                        right = notchLeft + notchWidth;
                    }
                    path.addRoundRect(notchLeft, notchTopOffset, right, notchTopOffset + notchBodyHeight, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                }
            }
        } else if (notchPosition == -1) {
            if (isNotchHole) {
                int leftEdge = 0;
                if (screenRotation == 3) {
                    // The left-side hole starts at notchSide when set, otherwise at notchLeft +
                    // cutoutSize; rotation 1 counts that distance up from screenHeight.
                    leftEdge = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                    path.addCircle(screenWidth - notchTopOffset - notchBodyHeight / 2, leftEdge + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else if (screenRotation == 1) {
                    leftEdge = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                    path.addCircle(notchTopOffset + notchBodyHeight / 2, screenHeight - leftEdge - notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                } else {
                    leftEdge = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                    path.addCircle(leftEdge + notchBodyHeight / 2, notchTopOffset + notchBodyHeight / 2, notchBodyHeight / 2, Path.Direction.CW);
                }
            } else {
                if (!isTest) {
                    if (screenRotation == 3) {
                        // The left-side pill uses the same start rule and is exactly notchWidth
                        // long, with ends rounded by half that width.
                        int left = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                        path.addRoundRect(screenWidth - notchTopOffset - notchBodyHeight, left, screenWidth - notchTopOffset, left + notchWidth, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else if (screenRotation == 1) {
                        int left = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                        path.addRoundRect(notchTopOffset, screenHeight - left - notchWidth, notchTopOffset + notchBodyHeight, screenHeight - left, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else {
                        int left = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                        path.addRoundRect(left, notchTopOffset, left + notchWidth, notchTopOffset + notchBodyHeight, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    }
                } else {
                    int left = (notchSide == 0) ? notchLeft + cutoutSize : notchSide;
                    path.addRoundRect(left, notchTopOffset, left + notchWidth, notchTopOffset + notchBodyHeight, notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                }
            }
        }
        // Any other notchPosition adds no shape, so an empty path is returned and nothing is
        // drawn.
        path.close();
        return path;
    }

    public final void loadSettings() {
        // Order matters: screen metrics and battery state come first, then preferences, the
        // dp-to-px conversion, cutout size, offsets and Bill bounds; only then are the paths built
        // and the animators restarted.
        SharedPreferences prefs = PrefsHelper.getPrefs(getContext().getApplicationContext());

        // Obter dimensões reais da tela
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes system bars, so screenWidth is the full physical width in the
        // current orientation.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        screenWidth = size.x;

        Context context = getContext();
        int resId = context
                .getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // The status bar height resource is used when present; otherwise 24 dp is rounded up, so
        // density 2.75 gives 66 px.
        if (resId > 0) {
            screenHeight = context.getResources().getDimensionPixelSize(resId);
        } else {
            screenHeight =
                    (int)
                            Math.ceil(
                                    24 * context.getResources().getDisplayMetrics().density);
        }

        int rotation =
                wm.getDefaultDisplay().getRotation();
        screenRotation = 0;
        // Only rotations 1 and 3 are kept; rotation 2 is treated like 0, so a rotated shape is
        // never drawn along the bottom edge.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            screenRotation = rotation;
        }
        if (screenRotation != 0) {
            // size is already in the current orientation, so the rotated cases take its y as the
            // length along the edge where the circle sits.
            screenDimension = size.y;
        } else {
            screenDimension = size.x;
        }
        Context batteryContext = getContext();
        Intent batteryIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering with a null receiver only returns the last sticky battery broadcast.
            // From Android 13 on, the export flag is passed as well.
            batteryIntent = batteryContext.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
        } else {
            batteryIntent = batteryContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // Only AC, USB and wireless count as charging; the -1 default and any other value leave
        // isCharging false.
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Determina se está conectado à energia
        isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                || (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                || (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);

        // Preferências e dimensões
        indicateColor = prefs.getInt("color_indicate_status", 0);
        // A stored colour of 0 means no custom colour, and the outline falls back to white; a
        // custom colour also stops setColor from changing currentColor.
        if (indicateColor != 0) {
            currentColor = indicateColor;
        } else {
            currentColor = Color.WHITE;
        }
        strokePaint.setColor(currentColor);
        notchType = prefs.getString("notchType", "o");
        isBillShape = prefs.getBoolean("isBillShape", false);
        isAdvancedNotch = prefs.getBoolean("isAdvancedNotch", false);
        isIndicateCharging = prefs.getBoolean("isIndicateCharging", false);
        isIndicateStatus = prefs.getBoolean("isIndicateStatus", false);
        isIndicateFull = prefs.getBoolean("isIndicateFull", false);
        isIndicateLow = prefs.getBoolean("isIndicateLow", false);
        isNotch = prefs.getBoolean("isnotch", false);
        // The stored hole flag applies only to the standard branch; in advanced mode a hole is
        // assumed exactly when the type is "o".
        isNotchHole = prefs.getBoolean("notchIsHole", true);
        if (isAdvancedNotch) {
            isNotchHole = notchType.equals("o");
        }
        // Also read by buildNotchPath: 0 is centred, 1 is the right side and -1 is the left side.
        notchPosition = prefs.getInt("notch_position", 0);
        notchRadius = prefs.getInt("notchRadius", 10);
        // Key names are used exactly as stored; the 75 px defaults apply only when no value is
        // saved.
        notchHeight = prefs.getInt("notchhight", 75);
        notchManualHeight = prefs.getInt("notchManualHeight", 0);
        notchManualWidth = prefs.getInt("notchManualWidth", 0);
        notchTop = prefs.getInt("notchTop", 0);
        notchLeft = prefs.getInt("notchLeft", 0);
        notchRight = prefs.getInt("notchRight", 0);
        notchWidth = prefs.getInt("notchwidth", 75);
        notchSide = prefs.getInt("notchSide", 0);
        // Fixed at 8 px, then sent through pxToDp and floatToPixels, which returns about 8 px
        // again, less any truncation.
        minGap = 8;

        // Valores em dp
        notchRadiusDp = prefs.getFloat("notchRadius_dp", 999713f);
        notchHeightDp = prefs.getFloat("notchhight_dp", 999713f);
        notchTopDp = prefs.getFloat("notchTop_dp", 999713f);
        notchLeftDp = prefs.getFloat("notchLeft_dp", 999713f);
        notchRightDp = prefs.getFloat("notchRight_dp", 999713f);
        notchWidthDp = prefs.getFloat("notchwidth_dp", 999713f);
        notchSideDp = prefs.getFloat("notchSide_dp", 999713f);
        notchManualHeightDp = prefs.getFloat("notchManualHeight_dp", 999713f);
        notchManualWidthDp = prefs.getFloat("notchManualWidth_dp", 999713f);

        if (notchRadiusDp == 999713f) {
            notchRadiusDp = pxToDp(notchRadius);
        }
        if (notchHeightDp == 999713f) {
            notchHeightDp = pxToDp(notchHeight);
        }
        if (notchTopDp == 999713f) {
            notchTopDp = pxToDp(notchTop);
        }
        if (notchLeftDp == 999713f) {
            notchLeftDp = pxToDp(notchLeft);
        }
        if (notchRightDp == 999713f) {
            notchRightDp = pxToDp(notchRight);
        }
        if (notchWidthDp == 999713f) {
            notchWidthDp = pxToDp(notchWidth);
        }
        if (notchSideDp == 999713f) {
            notchSideDp = pxToDp(notchSide);
        }
        if (notchManualHeightDp == 999713f) {
            notchManualHeightDp = pxToDp(notchManualHeight);
        }
        if (notchManualWidthDp == 999713f) {
            notchManualWidthDp = pxToDp(notchManualWidth);
        }
        minGapDp = pxToDp(minGap);

        // The manual sizes are always taken from their px preferences, converted to dp and then
        // back to px.
        float manualHeightDp = pxToDp(notchManualHeight);
        float manualWidthDp = pxToDp(notchManualWidth);

        // Conversão para pixels
        notchRadius = floatToPixels(notchRadiusDp, getContext());
        notchHeight = floatToPixels(notchHeightDp, getContext());
        notchManualHeight = floatToPixels(manualHeightDp, getContext());
        notchManualWidth = floatToPixels(manualWidthDp, getContext());
        notchTop = floatToPixels(notchTopDp, getContext());
        notchLeft = floatToPixels(notchLeftDp, getContext());
        notchRight = floatToPixels(notchRightDp, getContext());
        notchWidth = floatToPixels(notchWidthDp, getContext());
        // The manual width is applied here and again after the hole rule below, so a hole keeps
        // its width equal to its height.
        if (isAdvancedNotch && notchManualWidth != 0 && !isNotchHole) {
            notchWidth = notchManualWidth;
        }
        notchSide = floatToPixels(notchSideDp, getContext());
        minGap = floatToPixels(minGapDp, getContext());
        dashLength = intToPixels(getContext(), 2);

        int cutoutResId =
                context
                        .getResources()
                        .getIdentifier(
                                "display_cutout_touchable_region_size", "dimen", "android");
        if (cutoutResId > 0) {
            // The system cutout dimension is used when present; otherwise 24 dp is rounded up, the
            // same as the status bar fallback.
            cutoutSize = context.getResources().getDimensionPixelSize(cutoutResId);
        } else {
            cutoutSize =
                    (int)
                            Math.ceil(
                                    24 * context.getResources().getDisplayMetrics().density);
        }

        // Calcula a posição e altura do notch
        if (isNotch && notchTop == 0) {
            // With a notch and no stored top, the outline starts half the cutout size from the
            // edge, or minGap when that size is 0 or under minGap. A cutoutSize of 66 gives 33.
            if (cutoutSize == 0 || cutoutSize < minGap) {
                notchTopOffset = minGap;
            } else {
                notchTopOffset = cutoutSize / 2;
            }
        } else {
            notchTopOffset = notchTop;
        }

        // The body is what remains of notchHeight after the offset, so 75 minus 33 gives 42;
        // advanced non-hole shapes use the full height, and a manual height overrides both.
        notchBodyHeight = notchHeight - notchTopOffset;
        if (isAdvancedNotch && !isNotchHole) {
            notchBodyHeight = notchHeight;
        }
        if (notchManualHeight != 0) { 
            notchBodyHeight = notchManualHeight;
        }
        if (isNotchHole) {
            // A hole is as wide as it is tall, so its circle and its bounding pill match.
            notchWidth = notchBodyHeight;
        }
        if (isAdvancedNotch && notchManualWidth != 0 && !isNotchHole) {
            notchWidth = notchManualWidth;
        }

        if (isAdvancedNotch) {
            // In advanced mode a centred shape gets notchLeft = screenWidth/2 - notchWidth/2; 1080
            // and 200 give 440.
            notchLeft = (notchPosition == 0) ? (screenWidth / 2 - notchWidth / 2) : notchLeft;
        }
        if (isAdvancedNotch && isNotchHole) {
            notchLeft = (notchPosition == 0) ? (screenWidth / 2 - notchWidth / 2) : notchLeft;
        }
        if (isBillShape) {
            // The Bill shape takes its bounds from getRectBounds of the object created here with a
            // test notification, and its corner radius is half of (height minus 8 dp); height 120
            // with 8 dp = 22 gives 49.
            Tv billNotificationCard =
                    new Tv(getContext(), 2);
            billNotificationCard.setBackgroundColor(Color.TRANSPARENT);
            billNotificationCard.setTag("STYLE_MINI");
            billNotificationCard.showNotification(
                    com.gartatra.notifications.R.drawable.test_img, 0, "Test", "this is a Dynamic Notch test");
            previewBounds = billNotificationCard.getRectBounds();
            cornerRadius = ((int) previewBounds.height() - intToPixels(getContext(), 8)) / 2;
        }

        // Each path field gets its own Path object built from the same geometry.
        notchPath = buildNotchPath();
        chargePath = buildNotchPath();
        progressPath = buildNotchPath();
        buildNotchPath();

        // Configurações de carregamento
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            isFull = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) == BatteryManager.BATTERY_STATUS_FULL;
            setLevel(batteryLevel);
        }

        // Stopping first makes the start conditions use only the freshly loaded settings and
        // battery state.
        stopAnimators();
        startAnimators();
    }

    public final void stopAnimators() {
        // The repeat count is dropped, listeners removed, and the animator cancelled then ended,
        // so it halts at once.
        if (glareAnimator != null && glareAnimator.isStarted()) {
            glareAnimator.setRepeatCount(0);
            glareAnimator.removeAllUpdateListeners();
            glareAnimator.cancel();
            glareAnimator.end();
        }
        if (chargeAnimator != null && chargeAnimator.isStarted()) {
            chargeAnimator.setRepeatCount(0);
            chargeAnimator.removeAllUpdateListeners();
            chargeAnimator.cancel();
            chargeAnimator.end();
        }
        // Removes any blur left by setGlare, then redraws without it.
        strokePaint.setMaskFilter(null);
        invalidate();
    }

    public final void startAnimators() {
        // Glare runs when full-and-charging is shown with a level above 99, or when low is shown
        // with a level under 15, so 14% starts it and 15% does not.
        if ((isIndicateFull && batteryLevel > 99 && isCharging)
                || (isIndicateLow && batteryLevel < 15)) {
            if (glareAnimator != null) {
                glareAnimator.setRepeatCount(ValueAnimator.INFINITE);
                glareAnimator.start();
            }
        }
        if (isCharging && isIndicateCharging && chargeAnimator != null) {
            // The charge paint starts without a dash effect until the first setChargePhase call
            // sets one.
            chargePaint.setPathEffect(null);
            chargeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            chargeAnimator.start();
        }
    }

    public final void restartAnimators() {
        stopAnimators();
        startAnimators();
    }

    /**
     * Replaces the stored screen size and rotation and rebuilds the paths. Only loadSettings
     * recomputes notchLeft, notchTopOffset and the other derived values, so they keep their
     * earlier values here.
     */
    public final void updateSize(int width, int height, int rotation) {
        screenWidth = width;
        screenHeight = height;
        screenRotation = 0;
        // As in loadSettings, only rotations 1 and 3 count as rotated; screenDimension follows the
        // new size along the same axis.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            screenRotation = rotation;
            screenDimension = screenHeight;
        } else {
            screenRotation = 0;
            screenDimension = screenWidth;
        }

        notchPath = buildNotchPath();
        chargePath = buildNotchPath();
        progressPath = buildNotchPath();
        buildNotchPath();

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 1) Carregamento (tracejado)
        if (isCharging && !hasProgress && isIndicateCharging) {
            canvas.drawPath(chargePath, chargePaint);
        }

        // 2) Contorno
        if (!hasProgress) {
            // Test mode or the status indicator always shows the outline. Otherwise it appears
            // only in the charging, full-and-charging or low-battery states, with the same 99 and
            // 15 limits as startAnimators.
            if (isTest || isIndicateStatus) {
                // Mostra o contorno
                canvas.drawPath(notchPath, strokePaint);
            } else if ((isCharging && !hasProgress && isIndicateCharging)
                    || (isIndicateFull && batteryLevel > 99 && isCharging)
                    || (isIndicateLow && batteryLevel < 15)) {
                // Desenha o contorno
                canvas.drawPath(notchPath, strokePaint);
            }
        }

        // 3) Progresso
        if (hasProgress) {
            // With progress on, only progressPath is drawn, and both the charge dash and the
            // outline are skipped.
            canvas.drawPath(progressPath, progressPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            stopAnimators();
        } else {
            startAnimators();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startAnimators();
        } else {
            stopAnimators();
        }
    }

    /**
     * Called by chargeAnimator with values from 1 to 0. PathMeasure sees only the first contour.
     * In progress mode the dash spans the whole path, so phase 0.25 leaves 75% drawn; otherwise
     * the short dashLength pattern shifts by phase times dashLength, such as 2.5 px of a 5 px dash
     * at 0.5, which makes the dashes crawl.
     */
    public void setChargePhase(float phase) {
        PathMeasure pm = new PathMeasure(
                (hasProgress ? progressPath : chargePath), false);
        float len = pm.getLength();

        if (hasProgress) {
            progressPaint.setPathEffect(createDashEffect(len, phase));
        } else {
            chargePaint.setPathEffect(createDashEffect(dashLength, phase));
        }
        invalidate();
    }

    /**
     * currentColor follows the caller only when no custom colour is stored; charging with the
     * indicator on always ends in green, even over a custom colour.
     */
    public void setColor(int color) {
        if (indicateColor == 0) {
            currentColor = color;
            strokePaint.setColor(color);
        }
        if (isCharging && isIndicateCharging) {
            strokePaint.setColor(Color.GREEN);
        }
        invalidate();
    }

    @Keep
    public void setGlare(float strength) {
        if (strength > 0) {
            if (hasProgress) {
                progressPaint.setMaskFilter(new BlurMaskFilter(strength, BlurMaskFilter.Blur.NORMAL));
            } else {
                strokePaint.setMaskFilter(new BlurMaskFilter(strength, BlurMaskFilter.Blur.NORMAL));
            }
            invalidate();
        }
    }

    /**
     * Turning progress off stops the animators; turning it on starts nothing and does not redraw.
     */
    public void setHasProgress(boolean value) {
        hasProgress = value;
        if (!value) {
            stopAnimators();
        }
    }

    /**
     * Only stores the flag; setLevel reads it on its next call.
     */
    public void setIsFull(boolean value) {
        isFull = value;
    }

    /**
     * The branches are checked in priority order: low indicator while unplugged, then full while
     * charging, then the general status. When none applies, nothing changes and no redraw is
     * requested.
     */
    public void setLevel(int level) {
        batteryLevel = level;
        if (isIndicateLow && !isCharging) {
            // Below 16% the outline turns red, is drawn whole and pulses. Otherwise the dash hides
            // 100 - level percent, so 40% shows 40% of the outline.
            if (batteryLevel < 16) {
                strokePaint.setColor(Color.RED);
                setPhase(0f);
                if (glareAnimator != null && !glareAnimator.isStarted()) {
                    glareAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    glareAnimator.start();
                }
            } else {
                if (glareAnimator != null) {
                    glareAnimator.setRepeatCount(0);
                    glareAnimator.cancel();
                    glareAnimator.end();
                }
                strokePaint.setColor(currentColor);
                strokePaint.setMaskFilter(null);
                setPhase(100 - batteryLevel);
            }
            invalidate();
            return;
        } else if (isIndicateFull && isFull && isCharging) {
            if (isFull) {
                strokePaint.setColor(Color.GREEN);
                setPhase(0f);
                if (chargeAnimator != null) {
                    chargeAnimator.setRepeatCount(0);
                    chargeAnimator.cancel();
                    chargeAnimator.end();
                }
                if (glareAnimator != null && !glareAnimator.isStarted()) {
                    glareAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    glareAnimator.start();
                }
            } else {
                strokePaint.setColor(currentColor);
                strokePaint.setMaskFilter(null);
                setPhase(100 - batteryLevel);
                if (glareAnimator != null) {
                    glareAnimator.setRepeatCount(0);
                    glareAnimator.cancel();
                    glareAnimator.end();
                }
            }
            invalidate();
        } else if (isIndicateStatus || isCharging || isTest) {
            // Green when charging with the indicator on, or in test mode; otherwise the current
            // colour, with the level shown as the visible part of the outline.
            strokePaint.setColor((isCharging && isIndicateCharging) || isTest ? Color.GREEN : currentColor);
            strokePaint.setMaskFilter(null);
            setPhase(100 - batteryLevel);
        }
    }

    @Keep
    public void setPhase(float phase) {
        PathMeasure strokePathMeasure = new PathMeasure(notchPath, false);
        float length = strokePathMeasure.getLength();
        strokePaint.setPathEffect(createDashEffect(length, phase / 100f));
        invalidate();
    }

    public void setProgressPhase(float phase) {
        // Same percentage rule, applied to progressPath and progressPaint.
        PathMeasure progressPathMeasure = new PathMeasure(progressPath, false);
        float length = progressPathMeasure.getLength();
        progressPaint.setPathEffect(createDashEffect(length, phase / 100f));
        invalidate();
    }

    /**
     * Redraws the progress ring: with hasProgress, the store's progress percentage hides the rest
     * of progressPath by the same rule as setLevel; otherwise it only redraws.
     */
    public void refreshProgress() {
        if (hasProgress) {
            String text;
            synchronized (NotificationStore.getInstance()) {
                text = NotificationStore.getInstance().progressText;
            }
            setProgressPhase(100 - Integer.parseInt(text));
        }
        invalidate();
    }

    /**
     * Enabling test mode sets the colour to green and the width to 6 dp, and rebuilds the paths,
     * since isTest changes the Bill and pill branches. Disabling only clears the flag, so colour,
     * width and paths stay until something rebuilds them.
     */
    public void setTest(boolean value) {
        isTest = value;
        if (isTest) {
            strokePaint.setColor(Color.GREEN);
            strokePaint.setStrokeWidth(intToPixels(getContext(), 6));
            notchPath = buildNotchPath();
            chargePath = buildNotchPath();
            progressPath = buildNotchPath();
            buildNotchPath();
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            stopAnimators();
        } else {
            startAnimators();
        }
    }

    public void setisCharging(boolean value) {
        // The charge animator starts or stops with the plug state alone; onDraw still shows
        // chargePath only when isIndicateCharging is set.
        isCharging = value;
        if (isCharging) {
            if (chargeAnimator != null) {
                chargePaint.setPathEffect(null);
                chargeAnimator.setRepeatMode(ValueAnimator.REVERSE);
                chargeAnimator.setRepeatCount(ValueAnimator.INFINITE);
                chargeAnimator.start();
            }
        } else {
            if (chargeAnimator != null) {
                chargeAnimator.setRepeatCount(0);
                chargeAnimator.cancel();
                chargeAnimator.end();
            }
        }
        // Re-reads capacity and full status so setLevel applies the branch that matches the new
        // charging state.
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            isFull = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) == BatteryManager.BATTERY_STATUS_FULL;
            setLevel(batteryLevel);
        }
    }
}
