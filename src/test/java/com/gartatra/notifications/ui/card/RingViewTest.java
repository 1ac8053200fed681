/*
 * Robolectric checks of RingView's charging ring, progress arc and notch outline. The @Before
 * method fakes a device on AC power at 40 % and stores the charging and notch preferences, so a
 * RingView built inside a test already sees them. Tests then inspect its public fields, or draw it
 * into a bitmap through pixels and count the pixels of one colour. The @After method empties the
 * progress text of the NotificationStore singleton.
 */
package com.gartatra.notifications.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.view.View;

import com.gartatra.notifications.data.NotificationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import prefs.PrefsHelper;

/**
 * Native graphics mode makes Canvas drawing actually rasterise into the Bitmap, and the pixel
 * counts in pixels depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void chargingAt40() {
        // Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still gets this
        // AC-plugged intent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf((BatteryManager) app.getSystemService(Application.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        // These are written before any test constructs a RingView, and the first test's charging
        // assertions rely on isIndicateCharging being true.
        PrefsHelper.getPrefs(app).edit().putBoolean("isIndicateCharging", true)
                .putInt("notchhight", 120).putInt("notchTop", 10).apply();
    }

    @After
    public void noProgress() {
        // NotificationStore is a singleton, so progress text set by one test would otherwise leak
        // into the next.
        NotificationStore.getInstance().progressText = "";
    }

    /** Counts the pixels of the given colour that the ring paints. */
    public static int pixels(RingView ring, int color) {
        // Only the top 200 rows are rasterised and counted, and onDraw is called straight on the
        // canvas with no attach or layout pass.
        Bitmap bitmap = Bitmap.createBitmap(ring.screenWidth, 200, Bitmap.Config.ARGB_8888);
        ring.onDraw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The match is exact, so anti-aliased edge pixels blended with the transparent
                // background are not counted.
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void drawsTheChargingRingAndStopsItsAnimationWhenHidden() {
        RingView ring = new RingView(app);
        assertTrue(ring.isCharging);
        assertEquals(Color.GREEN, ring.strokePaint.getColor());
        assertTrue(pixels(ring, Color.GREEN) > 0);
        assertTrue(ring.chargeAnimator.isStarted());
        // Hiding the view must stop the running charge animator, not just skip drawing.
        ring.setVisibility(View.GONE);
        assertFalse(ring.chargeAnimator.isStarted());
    }

    @Test
    public void readsTheStoredDpWidth() {
        PrefsHelper.getPrefs(app).edit().putFloat("notchwidth_dp", 33f).apply();
        assertEquals(33f, new RingView(app).notchWidthDp, 0f);
    }

    @Test
    public void refreshProgressFollowsTheStoresProgress() {
        RingView ring = new RingView(app);
        ring.setHasProgress(true);
        // The colour is read from the paint, so the test does not hard-code the progress colour.
        int blue = ring.progressPaint.getColor();
        NotificationStore.getInstance().progressText = "20";
        ring.refreshProgress();
        int at20 = pixels(ring, blue);
        NotificationStore.getInstance().progressText = "80";
        ring.refreshProgress();
        int at80 = pixels(ring, blue);
        assertTrue(at20 > 0);
        // 80 is four times 20, but only more than double is demanded, which leaves slack for edge
        // pixels.
        assertTrue(at80 > 2 * at20);
    }

    @Test
    public void billShapeOutlinesTheMiniCard() {
        PrefsHelper.getPrefs(app).edit().putBoolean("isBillShape", true).apply();
        RingView ring = new RingView(app);
        RectF outline = new RectF();
        // With exact set to true, the bounds come from the path's drawn extent rather than its
        // control points.
        ring.notchPath.computeBounds(outline, true);
        assertTrue(ring.previewBounds.width() > ring.previewBounds.height());
        // If left plus right equals the preview width, the outline is centred across it: in a 300
        // px preview, left 10 puts right at 290. The 1 px tolerance absorbs rounding.
        assertEquals(ring.previewBounds.width(), outline.left + outline.right, 1f);
        assertEquals(ring.previewBounds.height(), outline.top + outline.bottom, 1f);
    }
}
