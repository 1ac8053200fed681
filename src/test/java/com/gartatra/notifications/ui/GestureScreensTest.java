/*
 * Checks the settings screens that choose what each gesture does and which apps it uses, by
 * reading the PrefsHelper preferences right after each click or check. SaTouch opens SaTouchSelect
 * with one suffix per gesture. SaTouchSelect stores its choice under activities plus that suffix,
 * and its app choice starts Ac with select_app and the same suffix. openAc() registers one
 * launcher app labelled Chat, so the apps list these tests read has that app at index 0; the last
 * test opens Ac in each of four ways.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartatra.notifications.R;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class GestureScreensTest {
    private final SharedPreferences prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication());

    /**
     * The suffix extra picks which gesture's keys the screen reads and writes.
     */
    private static SaTouchSelect openSelect(String suffix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaTouchSelect.class).putExtra("suffix", suffix);
        return Robolectric.buildActivity(SaTouchSelect.class, intent).setup().get();
    }

    private static Ac openAc(Intent extras) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.chat";
        info.activityInfo.name = "com.example.chat.Main";
        info.nonLocalizedLabel = "Chat";
        // Answers the launcher query with one app labelled Chat, so the first child of R.id.apps
        // stands for com.example.chat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // setClass changes the caller's intent in place, so each call is given a fresh Intent.
        extras.setClass(RuntimeEnvironment.getApplication(), Ac.class);
        return Robolectric.buildActivity(Ac.class, extras).setup().get();
    }

    @Test
    public void eachGestureRowOpensItsSelectScreen() {
        SaTouch touch = Robolectric.buildActivity(SaTouch.class).setup().get();
        ViewGroup rows = touch.findViewById(R.id.container);
        String[] suffixes = {"", "_double", "_long", "_right", "_left"};
        for (int i = 0; i < suffixes.length; i++) {
            // Row 0 is skipped; rows 1 to 5 match the suffixes in order, the first being empty for
            // the single tap.
            rows.getChildAt(i + 1).performClick();
            Intent next = shadowOf(touch).getNextStartedActivity();
            assertEquals(SaTouchSelect.class.getName(), next.getComponent().getClassName());
            assertEquals(suffixes[i], next.getStringExtra("suffix"));
        }
    }

    @Test
    public void choicesAreSavedUnderTheKeysTasReads() {
        SaTouchSelect select = openSelect("_long");
        select.smsRadio.setChecked(true);
        // Checking a radio saves at once: sms is stored as 7 under activities_long.
        assertEquals(7, prefs.getInt("activities_long", -1));
        // The radios exclude each other across the screen, as ringer-vibrate and sms show in both
        // directions.
        assertFalse(select.ringerVibrateRadio.isChecked());
        select.appRadio.setChecked(true);
        assertEquals(6, prefs.getInt("activities_long", -1));
        // Choosing the app option also starts Ac, carrying select_app and the same suffix.
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(Ac.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("select_app", false));
        assertEquals("_long", next.getStringExtra("suffix"));
        select.ringerVibrateRadio.setChecked(true);
        assertEquals(17, prefs.getInt("activities_long", -1));
        assertFalse(select.smsRadio.isChecked());
    }

    @Test
    public void fieldsAndDialDirectlySurviveReopening() {
        SaTouchSelect select = openSelect("_left");
        select.dialRadio.setChecked(true);
        ((EditText) select.findViewById(R.id.activities_dial_num)).setText("5550100");
        select.dialDirectlyBox.setChecked(true);
        // The number is saved under dial_num_left, the base key followed by the suffix.
        assertEquals("5550100", prefs.getString("dial_num_left", ""));
        // A second screen for the same suffix restores the checkbox, the number and the radio from
        // preferences.
        SaTouchSelect again = openSelect("_left");
        assertTrue(again.dialDirectlyBox.isChecked());
        assertEquals("5550100", again.dialNumberInput.getText().toString());
        assertTrue(again.dialRadio.isChecked());
    }

    @Test
    public void acSavesWhatEachModeIsFor() {
        Ac single = openAc(new Intent().putExtra("suffix", "_double").putExtra("select_app", true));
        ViewGroup apps = single.findViewById(R.id.apps);
        apps.getChildAt(0).performClick();
        // Single-app mode stores the choice under selectedApp plus the suffix and closes the
        // screen.
        assertEquals("com.example.chat", prefs.getString("selectedApp_double", ""));
        assertTrue(single.isFinishing());

        ViewGroup drawer = openAc(new Intent().putExtra("select_app_multi", true)).findViewById(R.id.apps);
        drawer.getChildAt(0).performClick();
        // Multi mode adds to the selectedApps set, the same key TasTest gives for code 13.
        assertEquals(Collections.singleton("com.example.chat"), prefs.getStringSet("selectedApps", null));

        ViewGroup noti = openAc(new Intent().putExtra("noti_enabled", true)).findViewById(R.id.apps);
        noti.getChildAt(0).performClick();
        // The read defaults to true, so false shows that the click wrote the switch off.
        assertFalse(prefs.getBoolean("noti_enabled_com.example.chat", true));

        Ac colors = openAc(new Intent());
        Chip chip = (Chip) ((ViewGroup) colors.findViewById(R.id.apps)).getChildAt(0);
        chip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Swatch 3 is picked and confirmed; 0xFFFF0000 is then expected both under the key
        // com.example.chat1 and as the chip's icon tint.
        swatches.getChildAt(3).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF0000, prefs.getInt("com.example.chat1", 0));
        assertEquals(0xFFFF0000, chip.getChipIconTint().getDefaultColor());
    }
}
