/*
 * Robolectric tests for the ring screens: SaNotch calibration, SaIndicate, SaProgress, the Gdpr
 * consent screen and the share menus. Each notch seek bar saves an int under its tag and a float
 * under tag + "_dp", then pushes the value into the ringView preview. The buttons tagged "<bar>_A"
 * and "<bar>_M" step a value up or down by one. The premium switches route to Pur without premium.
 * With premium and a running tas service, a change reaches that service's ring through its worker
 * executor. The accessibility switches open Gdpr, and its agree button opens the system
 * accessibility settings.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RingScreensTest {
    private final SharedPreferences prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication());
    private final SharedPreferences signals = RuntimeEnvironment.getApplication().getSharedPreferences("settingsPref", 0);

    /** A phone always has a battery state; and the accessibility service is off until a test connects it. */
    @Before
    public void device() {
        // An 80/100 battery state is sent as sticky, so screens that read the battery get a value
        // at setup.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Starting every test with the service off makes the accessibility switches take their
        // Gdpr path.
        tas.serviceConnected = false;
    }

    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns the target class for explicit intents and the action for implicit ones (chooser,
        // settings), or null when nothing was started, so one helper covers every case.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void notchBarsAndButtonsSaveAndRedrawThePreview() {
        SaNotch notch = Robolectric.buildActivity(SaNotch.class).setup().get();
        SeekBar[] bars = {notch.topSeekBar, notch.sideSeekBar, notch.heightSeekBar, notch.widthSeekBar, notch.radiusSeekBar};
        for (SeekBar bar : bars) {
            bar.setProgress(40);
            // setProgress alone does not end a drag, so the test calls the stop-tracking callback
            // itself; that is the point where the screen saves.
            notch.onStopTrackingTouch(bar);
            // The bar's tag doubles as its preference key.
            String key = bar.getTag().toString();
            assertEquals(key, 40, prefs.getInt(key, -1));
            // The same value is stored as a float with the "_dp" suffix: 40 becomes 40f, checked
            // within 0.01.
            assertEquals(key, 40f, prefs.getFloat(key + "_dp", -1f), 0.01f);
        }
        int[] ring = {notch.ringView.notchTop, notch.ringView.notchSide, notch.ringView.notchManualHeight,
                notch.ringView.notchManualWidth, notch.ringView.notchRadius};
        // All five preview fields must now hold 40.
        for (int value : ring) assertEquals(40, value);

        // The "_A" button adds one to the top offset: 40 → 41, both stored and in the preview.
        notch.findViewById(R.id.container).findViewWithTag("notchTopSeekBar_A").performClick();
        assertEquals(41, prefs.getInt("notchTop", -1));
        assertEquals(41, notch.ringView.notchTop);
        // The "_M" button subtracts one from the radius: 40 → 39.
        notch.findViewById(R.id.container).findViewWithTag("notchRadiusSeekBar_M").performClick();
        assertEquals(39, prefs.getInt("notchRadius", -1));
        assertEquals(39, notch.ringView.notchRadius);
    }

    @Test
    public void notchTypeSticksWithTheAdvancedPanel() {
        SaNotch notch = Robolectric.buildActivity(SaNotch.class).setup().get();
        // Ticking advanced saves isAdvancedNotch and shows the advanced panel.
        notch.advancedCheck.setChecked(true);
        assertTrue(prefs.getBoolean("isAdvancedNotch", false));
        assertEquals(View.VISIBLE, notch.advancedSettings.getVisibility());
        // Notch types are picked through views tagged with the type name; "u" is saved and pushed
        // to the preview.
        notch.findViewById(R.id.container).findViewWithTag("u").performClick();
        assertEquals("u", prefs.getString("notchType", ""));
        assertEquals("u", notch.ringView.notchType);

        // A fresh screen restores the type and the advanced state: the top bar is hidden and the
        // radius bar stays visible.
        SaNotch again = Robolectric.buildActivity(SaNotch.class).setup().get();
        assertEquals("u", again.notchType);
        assertTrue(again.advancedCheck.isChecked());
        assertEquals(View.VISIBLE, again.advancedSettings.getVisibility());
        assertEquals(View.GONE, again.topSeekBar.getVisibility());
        assertEquals(View.VISIBLE, again.radiusSeekBar.getVisibility());
        // Unticked, the basic bars show as on a reopened screen.
        again.advancedCheck.setChecked(false);
        // The basic top bar shows again once advanced is unticked.
        assertEquals(View.VISIBLE, again.topSeekBar.getVisibility());
    }

    @Test
    public void notchOkRecordsSeenAndNotNowShowsOnlyFromTheIntro() {
        // The controller is kept so the test can drive pause after finishing.
        ActivityController<SaNotch> controller = Robolectric.buildActivity(SaNotch.class).setup();
        SaNotch notch = controller.get();
        // Opening the screen already writes the start-notch signal.
        assertTrue(signals.contains("notifyStartNotch"));
        // Without the intro extra, Not now is invisible but still keeps its space.
        assertEquals(View.INVISIBLE, notch.findViewById(R.id.not_now).getVisibility());
        notch.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("notch_seen", false));
        assertTrue(notch.isFinishing());
        // Pausing writes the stop-notch signal and a settings change.
        controller.pause();
        assertTrue(signals.contains("notifyStopNotch"));
        assertTrue(signals.contains("settingschanged"));

        Intent intro = new Intent(RuntimeEnvironment.getApplication(), SaNotch.class).putExtra("intro", true);
        SaNotch fromIntro = Robolectric.buildActivity(SaNotch.class, intro).setup().get();
        // Only when reached from the intro is Not now offered.
        assertEquals(View.VISIBLE, fromIntro.findViewById(R.id.not_now).getVisibility());
    }

    @Test
    public void indicatePremiumSwitchOpensPurWithoutPremium() {
        SaIndicate indicate = Robolectric.buildActivity(SaIndicate.class).setup().get();
        indicate.chargingSwitch.setChecked(true);
        assertEquals(Pur.class.getName(), nextStarted(indicate));
        // The switch opens Pur and the setting stays unsaved.
        assertFalse(prefs.getBoolean("isIndicateCharging", false));
    }

    @Test
    public void indicatePremiumSwitchSavesAndChangesTheRunningRing() throws Exception {
        // Premium and the status indicator are on before the service connects.
        prefs.edit().putBoolean("premium", true).putBoolean("isIndicateStatus", true).apply();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        // A home activity is registered for the HOME intent, so a lookup of it during the
        // service's connection resolves to one result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        tas service = Robolectric.buildService(tas.class).create().get();
        // The connect callback is called by hand, and idling runs the work it posts, so the
        // service's ringView exists before the asserts.
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idle();
        // The running ring starts with charging indication off.
        assertFalse(service.ringView.isIndicateCharging);
        SaIndicate indicate = Robolectric.buildActivity(SaIndicate.class).setup().get();
        indicate.chargingSwitch.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits on an empty task sent to the service's worker executor, so tasks queued before it
        // have had their turn when the executor runs tasks in order; the next idle then runs any
        // main-thread work they posted.
        service.workerExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isIndicateCharging", false));
        // The change reached the live service's ring, not only the stored preference.
        assertTrue(service.ringView.isIndicateCharging);
    }

    @Test
    public void indicateCustomColourIsSavedAndTintsTheChip() {
        SaIndicate indicate = Robolectric.buildActivity(SaIndicate.class).setup().get();
        indicate.customColorChip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatches are the first child of the dialog's custom view, and swatch 3 is expected
        // to give 0xFFFF0000.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(3).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour is stored as an ARGB int.
        assertEquals(0xFFFF0000, prefs.getInt("color_indicate_status", 0));
        assertEquals(0xFFFF0000, indicate.customColorChip.getChipIconTint().getDefaultColor());
        assertTrue(signals.contains("settingschanged"));
        // Tapped again to change the colour, the chip stays checked.
        indicate.customColorChip.performClick();
        // A second tap reopens the picker instead of unchecking the chip.
        assertTrue(indicate.customColorChip.isChecked());
        // Another swatch, then Cancel: the red stays.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is fetched again because the second tap opened a new one.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(5).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel discards swatch 5, so the stored colour is unchanged.
        assertEquals(0xFFFF0000, prefs.getInt("color_indicate_status", 0));
    }

    @Test
    public void progressSwitchSavesAndSignals() {
        SaProgress progress = Robolectric.buildActivity(SaProgress.class).setup().get();
        progress.progressSwitch.setChecked(true);
        // This switch has no premium gate here, and the test expects it saved straight away.
        assertTrue(prefs.getBoolean("isProgresser", false));
        assertTrue(signals.contains("settingschanged"));
    }

    @Test
    public void accessibilitySwitchesOpenGdprWhoseAgreeOpensTheSettings() {
        SaIndicate indicate = Robolectric.buildActivity(SaIndicate.class).setup().get();
        // Turning an accessibility feature on while tas is off routes to Gdpr with the
        // accessibility extra.
        indicate.accessibilitySwitch.setChecked(true);
        Intent gdpr = shadowOf(indicate).getNextStartedActivity();
        assertEquals(Gdpr.class.getName(), gdpr.getComponent().getClassName());
        assertTrue(gdpr.getBooleanExtra("accessibility", false));

        SaProgress progress = Robolectric.buildActivity(SaProgress.class).setup().get();
        progress.accessibilityCheck.setChecked(true);
        assertEquals(Gdpr.class.getName(), nextStarted(progress));

        // Gdpr is built from the same intent, so it carries the accessibility extra.
        Gdpr agree = Robolectric.buildActivity(Gdpr.class, gdpr).setup().get();
        agree.findViewById(R.id.agree).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(agree));
        assertTrue(agree.isFinishing());
        Gdpr decline = Robolectric.buildActivity(Gdpr.class, gdpr).setup().get();
        // Any start queued during setup is cleared, so the null check below sees only what decline
        // does.
        shadowOf(decline).clearNextStartedActivities();
        decline.findViewById(R.id.decline).performClick();
        assertNull(nextStarted(decline));
        // Declining finishes the screen without opening anything.
        assertTrue(decline.isFinishing());
    }

    @Test
    public void shareStartsAChooser() {
        SaIndicate indicate = Robolectric.buildActivity(SaIndicate.class).setup().get();
        shadowOf(indicate).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(indicate));
        SaProgress progress = Robolectric.buildActivity(SaProgress.class).setup().get();
        shadowOf(progress).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(progress));
        SaDynamic dynamic = Robolectric.buildActivity(SaDynamic.class).setup().get();
        shadowOf(dynamic).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(dynamic));
        // SaStyle needs a card extra to know which card to show.
        SaStyle style = Robolectric.buildActivity(SaStyle.class, new Intent().putExtra("card", "display_mode")).setup().get();
        shadowOf(style).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(style));
    }
}
