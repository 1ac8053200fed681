/*
 * Robolectric tests for SaStyle, which shows the single settings card named by its "card" extra.
 * Frame callbacks are paused, and settle advances the clock ten 16 ms frames, about 160 ms. start
 * returns the controller when a test drives the lifecycle; open returns just the activity.
 * shownPreview reads which carousel entry is current. The tests cover four things. Each card
 * reflects the stored settings. Toggles and sliders save and signal. Premium choices route to Pur.
 * A colour pick rebuilds the preview, and a preview display mode is put back on pause.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.card.Tv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SaStyleTest {
    private final SharedPreferences prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication());
    private final SharedPreferences signals = RuntimeEnvironment.getApplication().getSharedPreferences("settingsPref", 0);

    /** The effect previews animate without end; frames then run only when the clock moves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Ten frames and what they post; idle handlers (IdleUiUpdater) run between them, as on a device. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            // idleFor moves the clock 16 ms and runs whatever is due, including one frame; ten
            // passes give the looping previews about 160 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static ActivityController<SaStyle> start(String card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaStyle.class).putExtra("card", card);
        ActivityController<SaStyle> controller = Robolectric.buildActivity(SaStyle.class, intent).setup();
        settle();
        return controller;
    }

    private static SaStyle open(String card) {
        return start(card).get();
    }

    private static String startedClass(SaStyle style) {
        Intent next = shadowOf(style).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The tag of the preview a carousel shows (style, xstyle) or marks selected (fstyle). */
    private static Object shownPreview(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // The fstyle list marks its choice with the "selected" background drawable, while the
            // other carousels show only the current card.
            boolean shown = list.getId() == R.id.fstyle_list
                    ? shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.selected
                    : card.getVisibility() == View.VISIBLE;
            if (shown) {
                return card.getTag();
            }
        }
        return null;
    }

    @Test
    public void eachCardShowsItsSavedSettings() {
        // Seeded values that the table below expects to see, for example ticker_style 95 shown as
        // STYLE_LOTTIE_LED, xstyle 7 as XSTYLE_XDROP and fstyle 2 as FSTYLE_FSIMPLE.
        prefs.edit().putBoolean("isticker", false).putInt("ticker_style", 95).putInt("xstyle", 7).putInt("fstyle", 2)
                .putInt("display_when", 1).putInt("coloring_mode", 0).putInt("effect", 3).putInt("placing", 5)
                .putBoolean("iscover", true).putBoolean("isringer", true).putBoolean("isreplacer", true).apply();
        // Each row holds the card name, a view id and the expectation: a Boolean for a checked
        // state, a String for the selected preview tag, or null to check only that the card shows.
        Object[][] cards = {
                {"app_permissions", R.id.enable_ticker, false}, {"display_mode", R.id.display_when_repeat, true},
                {"customize", R.id.coloring_mode_classic, true}, {"effect", R.id.effect_border, true},
                {"sizeandplace", R.id.placing_within, true}, {"settings", R.id.cover, true},
                {"events", R.id.ringer, true}, {"replacer", R.id.replacer, true}, {"activities", 0, null},
                {"style", R.id.style_list, "STYLE_LOTTIE_LED"}, {"xstyle", R.id.xstyle_list, "XSTYLE_XDROP"},
                {"fstyle", R.id.fstyle_list, "FSTYLE_FSIMPLE"}};
        for (Object[] c : cards) {
            String name = (String) c[0];
            SaStyle style = open(name);
            // A card is located by the tag "<name>_card" inside setting_content.
            View card = style.findViewById(R.id.setting_content).findViewWithTag(name + "_card");
            assertEquals(name, View.VISIBLE, card.getVisibility());
            if (c[2] instanceof Boolean) {
                assertEquals(name, c[2], ((CompoundButton) style.findViewById((int) c[1])).isChecked());
            } else if (c[2] != null) {
                assertEquals(c[2], shownPreview((ViewGroup) style.findViewById((int) c[1])));
            }
        }
    }

    @Test
    public void toggleAndSliderAreSavedAndServicesReload() {
        SaStyle style = open("settings");
        style.coverCheck.performClick();
        assertTrue(prefs.getBoolean("iscover", false));
        assertTrue(signals.contains("settingschanged"));

        // commit clears the signals synchronously, so the next check proves that the slider itself
        // wrote settingschanged.
        signals.edit().clear().commit();
        SaStyle display = open("display_mode");
        // In a fresh store, one tap on plus leaves reminderTime at 9, and the description is
        // formatted with "9".
        display.findViewById(R.id.reminderTimeSeekBar_plus).performClick();
        assertEquals(9, prefs.getInt("reminderTime", 0));
        assertEquals(display.getString(R.string.repeater_des, "9"), display.repeaterDes.getText().toString());
        assertTrue(signals.contains("settingschanged"));
    }

    @Test
    public void premiumChoiceWithoutPremiumOpensPur() {
        SaStyle style = open("settings");
        style.screenOffRadio.performClick();
        assertEquals(Pur.class.getName(), startedClass(style));
        // No run state is written when the premium option is refused.
        assertFalse(prefs.contains("runstate"));
    }

    @Test
    public void colourPickIsSavedAndThePreviewRebuilt() {
        SaStyle style = open("effect");
        // The first preview child is kept so the test can prove that the preview is replaced, not
        // only recoloured.
        Tv before = (Tv) style.effectBorderPreview.getChildAt(0);
        style.borderColor2Chip.performClick();
        settle();
        // Swatch 3 of the dialog is tapped, the same one RingScreensTest expects to give
        // 0xFFFF0000.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(3).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0xFFFF0000, prefs.getInt("tk_border_color", 0));
        assertEquals(0xFFFF0000, style.borderColorChip.getChipIconTint().getDefaultColor());
        Tv after = (Tv) style.effectBorderPreview.getChildAt(0);
        assertNotSame(before, after);
        // The new preview is built with the picked colour as its base.
        assertEquals(0xFFFF0000, after.baseColor);
    }

    @Test
    public void clearNotiIsGatedOnTickingAndShareStartsItsChooser() {
        SaStyle style = open("settings");
        style.clearNotiCheck.performClick();
        assertEquals(Pur.class.getName(), startedClass(style));
        // Turning the option on without premium opens Pur and writes nothing.
        assertFalse(prefs.contains("isclearNoti"));

        // Once the option is already on, unticking it needs no premium.
        prefs.edit().putBoolean("isclearNoti", true).apply();
        SaStyle again = open("settings");
        again.clearNotiCheck.performClick();
        assertNull(startedClass(again));
        // The default of true makes a missing key fail; the stored value must really be false.
        assertFalse(prefs.getBoolean("isclearNoti", true));

        shadowOf(again).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void previewDisplayModeIsRestoredOnPause() {
        // Mode 2 is stored first; opening the xstyle card switches it to 1 for the preview, and
        // pausing must put 2 back.
        prefs.edit().putInt("display_mode", 2).apply();
        ActivityController<SaStyle> controller = start("xstyle");
        assertEquals(1, prefs.getInt("display_mode", -1));
        controller.pause();
        assertEquals(2, prefs.getInt("display_mode", -1));
    }
}
