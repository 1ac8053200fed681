/*
 * Lets the user choose which action one gesture triggers and edit that action's extra settings.
 * Everything is stored in shared preferences under keys ending in the gesture suffix taken from
 * the launching intent. onCreate resolves the suffix and binds every radio, chip, check box, seek
 * bar and text field to this activity. onResume then calls refreshUi, which reads the stored
 * values into fields and pushes them back into the views. User changes arrive in onCheckedChanged
 * and onStopTrackingTouch, which update the fields, save through saveSetting and re-run refreshUi.
 * The settingsLoaded flag makes the callbacks fired by refreshUi's own setChecked calls store
 * nothing.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;
import com.google.android.material.chip.Chip;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import watcher.FieldTextWatcher;

import com.gartatra.notifications.data.NotificationStore;

import prefs.PrefsHelper;

/**
 * Listens to its own toggles and seek bars, so each callback identifies its source by comparing
 * the view reference with the fields below and takes the preference key from that view's tag.
 */
public class SaTouchSelect extends ThemedBaseActivity implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Text inputs for the SMS number, dial number and URL; refreshUi shows each one only while its
     * action is selected.
     */
    public EditText smsNumberInput;
    public EditText dialNumberInput;
    public EditText urlInput;
    /**
     * False while refreshUi is pushing stored values into views; the listeners check it so
     * programmatic setChecked calls neither write preferences nor re-enter refreshUi.
     */
    public boolean settingsLoaded;
    /**
     * Set just before a write-settings screen is opened and cleared once this window regains
     * focus.
     */
    public boolean awaitingWriteSettings;
    public TextView taskDescription;
    /**
     * Code of the chosen action, 0 to 22, each matched by exactly one radio in refreshUi and
     * onCheckedChanged; for example 9 is dial, 10 is task, 11 is URL and 12 is brightness.
     */
    public int activitiesAction;
    public String smsNumber;
    public String dialNumber;
    public String activitiesUrl;
    /**
     * Appended to every preference key; the switches below recognise "", "_long", "_double",
     * "_right" and "_left", and any other value still acts as a key suffix but gets no title or
     * description word.
     */
    public String suffix;
    /**
     * Cached stored values; the brightness bounds default to 20 and 150, and taskIndex 0 to 3
     * selects which of the four task chips is checked.
     */
    public int brightnessMin, brightnessMax, taskIndex;
    public LinearLayout dialLayout;
    public LinearLayout urlLayout;
    public LinearLayout taskLayout;
    public LinearLayout brightLayout;
    public CheckBox dialDirectlyBox;
    public Chip taskOtherChip, taskTaskerChip, taskAutomateChip, taskMacrodroidChip;
    public String screenTitle;
    public SeekBar lowSeekBar, highSeekBar;
    public static final int ZERO_VALUE = 0;
    public boolean dialDirectly;
    /**
     * refreshUi casts each radio's parent to FrameLayout to colour its card, so each must sit
     * directly in a FrameLayout; it also sets every radio from activitiesAction, so selecting one
     * clears the rest.
     */
    public RadioButton nothingRadio, screenshotRadio, musicRadio, camRadio, recentRadio, ringerRadio, appRadio,
            dialRadio, urlRadio, drawerRadio, flashRadio, musicNextRadio, musicPrevRadio, powerRadio, taskRadio,
            brightRadio, ringerVibrateRadio, smsRadio, dndRadio, dayNightRadio, rotateRadio, offRadio, qrRadio;

    /**
     * Extra option panels shown only while action 10 (task) or 12 (brightness) is selected;
     * smsLayout's parent is the card coloured for the SMS action.
     */
    public LinearLayout taskSettingsLayout;
    public LinearLayout brightSettingsLayout;
    public LinearLayout smsLayout;

    // Loads the stored settings for the current gesture suffix and mirrors them in the UI.
    public final void refreshUi() {
        // Each read has a default, so a gesture never configured shows action 0, task index 0,
        // brightness 20 to 150 and empty texts.
        SharedPreferences sharedPreferences = PrefsHelper.getPrefs(getApplicationContext());
        boolean isPremium = sharedPreferences.getBoolean("premium", false);
        activitiesAction = PrefsHelper.getPrefs(getApplicationContext()).getInt("activities" + suffix,
                0);
        taskIndex = PrefsHelper.getPrefs(getApplicationContext()).getInt("taskerAppIndex" + suffix, 0);
        brightnessMin = PrefsHelper.getPrefs(getApplicationContext()).getInt("activitiesBrightnessMin" + suffix,
                20);
        brightnessMax = PrefsHelper.getPrefs(getApplicationContext()).getInt("activitiesBrightnessMax" + suffix,
                150);
        dialNumber = PrefsHelper.getPrefs(getApplicationContext()).getString("dial_num" + suffix, "");
        smsNumber = PrefsHelper.getPrefs(getApplicationContext()).getString("sms_num" + suffix, "");
        activitiesUrl = PrefsHelper.getPrefs(getApplicationContext()).getString("activitiesUrl" + suffix, "");
        dialDirectly = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("dialDirectly" + suffix, false);
        // Cleared before any setChecked below, because those calls fire onCheckedChanged, which
        // would otherwise save again and call refreshUi recursively.
        settingsLoaded = false;
        // Picks the description by taskIndex and then appends a gesture word; for example
        // taskIndex 1 with suffix "_double" gives the automate text followed by " double". An
        // index outside 0 to 3 keeps the generic text.
        String taskDesText = getString(R.string.activities_task_des);
        if (taskIndex == 0)
            taskDesText = getString(R.string.activities_task_des_tasker);
        else if (taskIndex == 1)
            taskDesText = getString(R.string.activities_task_des_automate);
        else if (taskIndex == 2)
            taskDesText = getString(R.string.activities_task_des_macro);
        else if (taskIndex == 3)
            taskDesText = getString(R.string.activities_task_des_other);
        // A suffix not listed here appends nothing to the description.
        switch (suffix) {
            case "":
                taskDesText += " single";
                break;
            case "_long":
                taskDesText += " long";
                break;
            case "_double":
                taskDesText += " double";
                break;
            case "_right":
                taskDesText += " right";
                break;
            case "_left":
                taskDesText += " left";
                break;
        }

        taskDescription.setText(taskDesText);
        // A programmatic setProgress does not trigger onStopTrackingTouch, so restoring the bounds
        // writes nothing back.
        lowSeekBar.setProgress(brightnessMin);
        highSeekBar.setProgress(brightnessMax);

        // Exactly one chip ends up checked when taskIndex is 0 to 3, and none otherwise.
        taskTaskerChip.setChecked(taskIndex == 0);
        taskAutomateChip.setChecked(taskIndex == 1);
        taskMacrodroidChip.setChecked(taskIndex == 2);
        taskOtherChip.setChecked(taskIndex == 3);
        // Every radio is set from the single stored code, so the radio the user just picked stays
        // checked and all others clear; for example code 8 checks only flashRadio.
        nothingRadio.setChecked(activitiesAction == 0);
        screenshotRadio.setChecked(activitiesAction == 1);
        musicRadio.setChecked(activitiesAction == 2);
        flashRadio.setChecked(activitiesAction == 8);
        camRadio.setChecked(activitiesAction == 3);
        recentRadio.setChecked(activitiesAction == 4);
        ringerRadio.setChecked(activitiesAction == 5);
        appRadio.setChecked(activitiesAction == 6);
        dialRadio.setChecked(activitiesAction == 9);
        urlRadio.setChecked(activitiesAction == 11);
        taskRadio.setChecked(activitiesAction == 10);
        brightRadio.setChecked(activitiesAction == 12);
        drawerRadio.setChecked(activitiesAction == 13);
        musicNextRadio.setChecked(activitiesAction == 15);
        musicPrevRadio.setChecked(activitiesAction == 16);
        powerRadio.setChecked(activitiesAction == 14);
        ringerVibrateRadio.setChecked(activitiesAction == 17);
        // The dial-directly box mirrors its own stored boolean, whatever action is selected.
        dialDirectlyBox.setChecked(dialDirectly);
        smsRadio.setChecked(activitiesAction == 7);
        dndRadio.setChecked(activitiesAction == 18);
        dayNightRadio.setChecked(activitiesAction == 19);
        rotateRadio.setChecked(activitiesAction == 20);
        offRadio.setChecked(activitiesAction == 21);
        qrRadio.setChecked(activitiesAction == 22);

        // Empty stored texts are skipped, leaving the field's current content in place; a
        // non-empty stored value replaces what is shown.
        if (smsNumber != null && !smsNumber.isEmpty())
            smsNumberInput.setText(smsNumber);

        if (dialNumber != null && !dialNumber.isEmpty())
            dialNumberInput.setText(dialNumber);

        if (activitiesUrl != null && !activitiesUrl.isEmpty())
            urlInput.setText(activitiesUrl);

        // Only the input or panel of the selected action is visible, which overrides the show and
        // hide done in onCheckedChanged.
        smsNumberInput.setVisibility(activitiesAction == 7 ? View.VISIBLE : View.GONE);
        dialNumberInput.setVisibility(activitiesAction == 9 ? View.VISIBLE : View.GONE);
        urlInput.setVisibility(activitiesAction == 11 ? View.VISIBLE : View.GONE);
        taskSettingsLayout.setVisibility(activitiesAction == 10 ? View.VISIBLE : View.GONE);
        brightSettingsLayout.setVisibility(activitiesAction == 12 ? View.VISIBLE : View.GONE);
        ((FrameLayout) nothingRadio.getParent()).setBackgroundResource(nothingRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) screenshotRadio.getParent()).setBackgroundResource(screenshotRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) musicRadio.getParent()).setBackgroundResource(musicRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) flashRadio.getParent()).setBackgroundResource(flashRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) camRadio.getParent()).setBackgroundResource(camRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) recentRadio.getParent()).setBackgroundResource(recentRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) ringerRadio.getParent()).setBackgroundResource(ringerRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) ringerVibrateRadio.getParent()).setBackgroundResource(ringerVibrateRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) appRadio.getParent()).setBackgroundResource(appRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) dialLayout.getParent()).setBackgroundResource(dialRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) taskLayout.getParent()).setBackgroundResource(taskRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) urlLayout.getParent()).setBackgroundResource(urlRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) brightLayout.getParent()).setBackgroundResource(brightRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) drawerRadio.getParent()).setBackgroundResource(drawerRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) musicNextRadio.getParent()).setBackgroundResource(musicNextRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) musicPrevRadio.getParent()).setBackgroundResource(musicPrevRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) powerRadio.getParent()).setBackgroundResource(powerRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) smsLayout.getParent()).setBackgroundResource(smsRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) dndRadio.getParent()).setBackgroundResource(dndRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) dayNightRadio.getParent()).setBackgroundResource(dayNightRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) rotateRadio.getParent()).setBackgroundResource(rotateRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) offRadio.getParent()).setBackgroundResource(offRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        ((FrameLayout) qrRadio.getParent()).setBackgroundResource(qrRadio.isChecked()
                ? R.drawable.border_one_card_orange
                : R.drawable.border_one_card_fill);
        // Re-enabled only after all views are set, including the cards above: the selected
        // action's card gets the orange border and the rest the filled one. For dial, task, URL,
        // brightness and SMS, the coloured card is the parent of the option's layout, not of the
        // radio.
        settingsLoaded = true;
    }

    // Stores the value under the key plus the gesture suffix, then notifies the store.
    public final void saveSetting(Object value, String key) {
        // Dispatches on the runtime type; for example key "activities" with suffix "_long" writes
        // "activities_long". A value of any other type stores nothing, but the store is still
        // notified. apply() updates the in-memory preferences at once, so the next refreshUi reads
        // the new value.
        if (value instanceof String)
            PrefsHelper.getPrefs(getApplicationContext()).edit().putString(key + suffix, (String) value)
                    .apply();
        else if (value instanceof Integer)
            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt(key + suffix, (Integer) value).apply();
        else if (value instanceof Float)
            PrefsHelper.getPrefs(getApplicationContext()).edit().putFloat(key + suffix, (Float) value).apply();
        else if (value instanceof Boolean)
            PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean(key + suffix, (Boolean) value).apply();
        NotificationStore.notifySettingsChanged(getApplicationContext());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with RESULT_OK sets the premium flag; any other result is ignored.
        if (requestCode == 11 && resultCode == RESULT_OK)
            PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("premium", true).apply();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Integer value;
        // Every view wired to this listener needs a tag in the layout, otherwise toString on the
        // null tag throws.
        String key = buttonView.getTag().toString();
        // Only checks made after refreshUi has finished count; each branch caches and saves its
        // code and may open a permission, settings or picker screen.
        if (isChecked && settingsLoaded) {
            if (buttonView == taskTaskerChip) {
                value = 0;
                taskIndex = value;
                saveSetting(value, key);
            } else if (buttonView == taskAutomateChip) {
                value = 1;
                taskIndex = value;
                saveSetting(value, key);
            } else if (buttonView == taskMacrodroidChip) {
                value = 2;
                taskIndex = value;
                saveSetting(value, key);
            } else if (buttonView == taskOtherChip) {
                value = 3;
                taskIndex = value;
                saveSetting(value, key);
                // On Android 13 and later, choosing the other-task chip also requests the
                // notification permission if it is not granted; the choice stays saved whatever
                // the user answers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && CompatHelper.checkPermission(this,
                        "android.permission.POST_NOTIFICATIONS") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"},
                            4532);
                }
            } else if (buttonView == nothingRadio) {
                value = 0;
                activitiesAction = value;
                saveSetting(value, key);
            } else if (buttonView == screenshotRadio) {
                value = 1;
                activitiesAction = value;
                saveSetting(value, key);
            } else if (buttonView == musicRadio) {
                value = 2;
                activitiesAction = value;
                saveSetting(value, key);
            } else if (buttonView == flashRadio) {
                value = 8;
                activitiesAction = value;
                saveSetting(8, key);
            } else if (buttonView == camRadio) {
                value = 3;
                activitiesAction = value;
                saveSetting(value, key);
            } else if (buttonView == recentRadio) {
                value = 4;
                activitiesAction = value;
                saveSetting(4, key);
            } else if (buttonView == ringerRadio) {
                // Ringer, vibrate and do-not-disturb actions need notification policy access, so
                // the system access screen opens when it is missing; the action is saved either
                // way.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                value = 5;
                activitiesAction = value;
                saveSetting(5, key);
            } else if (buttonView == ringerVibrateRadio) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                value = 17;
                activitiesAction = value;
                saveSetting(17, key);
            } else if (buttonView == appRadio) {
                // The app action is saved before the picker opens; the suffix and a single-app
                // flag go along as extras.
                activitiesAction = 6;
                saveSetting(6, key);
                Intent appSelectIntent = new Intent(this, Ac.class);
                appSelectIntent.putExtra("suffix", suffix);
                appSelectIntent.putExtra("select_app", true);
                startActivity(appSelectIntent);
            } else if (buttonView == dialRadio) {
                value = 9;
                activitiesAction = value;
                saveSetting(9, key);
                // Shows the number field at once; refreshUi, called at the end, applies the same
                // visibility again.
                dialNumberInput.setVisibility(View.VISIBLE);
            } else if (buttonView == urlRadio) {
                value = 11;
                saveSetting(11, key);
                activitiesAction = value;
                urlInput.setVisibility(View.VISIBLE);
            } else if (buttonView == taskRadio) {
                value = 10;
                saveSetting(10, key);
                activitiesAction = value;
                taskSettingsLayout.setVisibility(View.VISIBLE);
            } else if (buttonView == brightRadio) {
                // Brightness and rotation ask for the write-settings permission first; the action
                // is saved even if the permission is never granted.
                requestWriteSettings();
                value = 12;
                saveSetting(12, key);
                activitiesAction = value;
                brightSettingsLayout.setVisibility(View.VISIBLE);
            } else if (buttonView == drawerRadio) {
                value = 13;
                saveSetting(13, key);
                activitiesAction = value;
                // Opens the same picker as the app action, but with the multi-selection extra.
                Intent appSelectIntent = new Intent(this, Ac.class);
                appSelectIntent.putExtra("suffix", suffix);
                appSelectIntent.putExtra("select_app_multi", true);
                startActivity(appSelectIntent);
            } else if (buttonView == musicNextRadio) {
                value = 15;
                saveSetting(15, key);
                activitiesAction = value;
            } else if (buttonView == musicPrevRadio) {
                value = 16;
                saveSetting(16, key);
                activitiesAction = value;
            } else if (buttonView == powerRadio) {
                value = 14;
                saveSetting(14, key);
                activitiesAction = value;
            } else if (buttonView == dialDirectlyBox) {
                saveSetting(Boolean.valueOf(true), key);
                dialDirectly = true;
            } else if (buttonView == smsRadio) {
                value = 7;
                saveSetting(7, key);
                activitiesAction = value;
                smsNumberInput.setVisibility(View.VISIBLE);
            } else if (buttonView == dndRadio) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                value = 18;
                saveSetting(18, key);
                activitiesAction = value;
            } else if (buttonView == dayNightRadio) {
                value = 19;
                saveSetting(19, key);
                activitiesAction = value;
            } else if (buttonView == rotateRadio) {
                requestWriteSettings();
                value = 20;
                saveSetting(20, key);
                activitiesAction = value;
            } else if (buttonView == offRadio) {
                value = 21;
                saveSetting(21, key);
                activitiesAction = value;
            } else if (buttonView == qrRadio) {
                value = 22;
                saveSetting(22, key);
                activitiesAction = value;
            }
            // Re-syncs all views, which unchecks every other radio; the callbacks this triggers
            // are ignored because refreshUi clears settingsLoaded first.
            refreshUi();
        } else if (!isChecked && settingsLoaded) {
            if (buttonView == dialRadio) {
                dialNumberInput.setVisibility(View.GONE);
            } else if (buttonView == urlRadio) {
                urlInput.setVisibility(View.GONE);
            } else if (buttonView == taskRadio) {
                taskSettingsLayout.setVisibility(View.GONE);
            } else if (buttonView == brightRadio) {
                brightSettingsLayout.setVisibility(View.GONE);
            } else if (buttonView == dialDirectlyBox) {
                saveSetting(Boolean.valueOf(false), key);
                dialDirectly = false;
            }
            refreshUi();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be resolved before onResume calls refreshUi, since every key read there ends with
        // it; without the extra the single-gesture keys are used.
        suffix = "";
        if (getIntent().hasExtra("suffix"))
            suffix = getIntent().getStringExtra("suffix");
        CompatHelper.setupWindow(getWindow());
        // Lets the window draw under the system bars; the insets listener on the container then
        // handles the window insets.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa_touch_select);
        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(container, new InsetsListener(12));

        SharedPreferences sharedPreferences = PrefsHelper.getPrefs(getApplicationContext());
        boolean isPremium = sharedPreferences.getBoolean("premium", false);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        findViewById(R.id.activities_single_alert).setVisibility(View.GONE);
        // Defaults to the app name, which stays in place for any suffix not matched below.
        screenTitle = getString(R.string.app_name);
        switch (suffix) {
            case "":
                screenTitle = getString(R.string.activities_single);
                break;
            case "_long":
                screenTitle = getString(R.string.activities_long);
                break;
            case "_double":
                screenTitle = getString(R.string.activities_double);
                break;
            case "_right":
                screenTitle = getString(R.string.activities_right);
                break;
            case "_left":
                screenTitle = getString(R.string.activities_left);
                break;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(screenTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }
        // Every view is looked up here, before listeners are attached and before onResume, because
        // refreshUi dereferences all of these fields.
        taskTaskerChip = (Chip) findViewById(R.id.activities_task_tasker);
        taskMacrodroidChip = (Chip) findViewById(R.id.activities_task_macrodroid);
        taskOtherChip = (Chip) findViewById(R.id.activities_task_other);
        taskAutomateChip = (Chip) findViewById(R.id.activities_task_automate);
        taskDescription = (TextView) findViewById(R.id.activities_task_des);
        lowSeekBar = (SeekBar) findViewById(R.id.lowSeekBar);
        highSeekBar = (SeekBar) findViewById(R.id.highSeekBar);
        dialDirectlyBox = (CheckBox) findViewById(R.id.dial_directly);
        nothingRadio = (RadioButton) findViewById(R.id.activities_nothing);
        screenshotRadio = (RadioButton) findViewById(R.id.activities_screenshot);
        musicRadio = (RadioButton) findViewById(R.id.activities_music);
        camRadio = (RadioButton) findViewById(R.id.activities_cam);
        flashRadio = (RadioButton) findViewById(R.id.activities_flash);
        recentRadio = (RadioButton) findViewById(R.id.activities_recent);
        ringerRadio = (RadioButton) findViewById(R.id.activities_ringer);
        ringerVibrateRadio = (RadioButton) findViewById(R.id.activities_ringer_vibrate);
        appRadio = (RadioButton) findViewById(R.id.activities_app);
        dialRadio = (RadioButton) findViewById(R.id.activities_dial);
        dialNumberInput = (EditText) findViewById(R.id.activities_dial_num);
        urlRadio = (RadioButton) findViewById(R.id.activities_url);
        urlInput = (EditText) findViewById(R.id.activities_url_url);
        brightRadio = (RadioButton) findViewById(R.id.activities_bright);
        brightSettingsLayout = (LinearLayout) findViewById(R.id.activities_bright_settings);
        drawerRadio = (RadioButton) findViewById(R.id.activities_drawer);
        taskRadio = (RadioButton) findViewById(R.id.activities_task);
        taskSettingsLayout = (LinearLayout) findViewById(R.id.activities_task_settings);
        musicNextRadio = (RadioButton) findViewById(R.id.activities_music_next);
        musicPrevRadio = (RadioButton) findViewById(R.id.activities_music_prev);
        powerRadio = (RadioButton) findViewById(R.id.activities_power);
        smsRadio = (RadioButton) findViewById(R.id.activities_sms);
        smsNumberInput = (EditText) findViewById(R.id.activities_sms_num);
        dndRadio = (RadioButton) findViewById(R.id.activities_dnd);
        dayNightRadio = (RadioButton) findViewById(R.id.activities_daynight);
        rotateRadio = (RadioButton) findViewById(R.id.activities_rotate);
        offRadio = (RadioButton) findViewById(R.id.activities_off);
        qrRadio = (RadioButton) findViewById(R.id.activities_qr);

        TextView brightnesLow = (TextView) findViewById(R.id.activities_bright_low);
        TextView brightnesHigh = (TextView) findViewById(R.id.activities_bright_high);

        smsLayout = (LinearLayout) findViewById(R.id.activities_sms_ly);
        dialLayout = (LinearLayout) findViewById(R.id.activities_dial_ly);
        urlLayout = (LinearLayout) findViewById(R.id.activities_url_ly);
        taskLayout = (LinearLayout) findViewById(R.id.activities_task_ly);
        brightLayout = (LinearLayout) findViewById(R.id.activities_bright_ly);

        // Listeners are attached after lookup; the events they deliver are ignored until the first
        // refreshUi sets settingsLoaded.
        lowSeekBar.setOnSeekBarChangeListener(this);
        highSeekBar.setOnSeekBarChangeListener(this);
        taskAutomateChip.setOnCheckedChangeListener(this);
        taskMacrodroidChip.setOnCheckedChangeListener(this);
        taskOtherChip.setOnCheckedChangeListener(this);
        taskTaskerChip.setOnCheckedChangeListener(this);

        nothingRadio.setOnCheckedChangeListener(this);
        screenshotRadio.setOnCheckedChangeListener(this);
        musicRadio.setOnCheckedChangeListener(this);
        flashRadio.setOnCheckedChangeListener(this);
        camRadio.setOnCheckedChangeListener(this);
        recentRadio.setOnCheckedChangeListener(this);
        ringerRadio.setOnCheckedChangeListener(this);
        ringerVibrateRadio.setOnCheckedChangeListener(this);
        appRadio.setOnCheckedChangeListener(this);
        dialRadio.setOnCheckedChangeListener(this);
        urlRadio.setOnCheckedChangeListener(this);
        taskRadio.setOnCheckedChangeListener(this);
        brightRadio.setOnCheckedChangeListener(this);
        drawerRadio.setOnCheckedChangeListener(this);
        musicNextRadio.setOnCheckedChangeListener(this);
        musicPrevRadio.setOnCheckedChangeListener(this);
        powerRadio.setOnCheckedChangeListener(this);

        dialDirectlyBox.setOnCheckedChangeListener(this);

        smsRadio.setOnCheckedChangeListener(this);
        dndRadio.setOnCheckedChangeListener(this);
        dayNightRadio.setOnCheckedChangeListener(this);
        rotateRadio.setOnCheckedChangeListener(this);
        offRadio.setOnCheckedChangeListener(this);

        qrRadio.setOnCheckedChangeListener(this);

        // Each text field gets its own watcher, given this activity and a distinct index 0, 1 or
        // 2.
        smsNumberInput.addTextChangedListener(new FieldTextWatcher(this, 0));
        dialNumberInput.addTextChangedListener(new FieldTextWatcher(this, 1));
        urlInput.addTextChangedListener(new FieldTextWatcher(this, 2));
        // The music radio is made visible only on Android 12 and later; on older versions it keeps
        // the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            musicRadio.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sub_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handles the four menu entries (share, rate, premium, policy) and reports true for them.
        int id = item.getItemId();
        if (id == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.TEXT",
                    "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, null));
            return true;
        } else if (id == R.id.rate) {
            // The store link is skipped once the activity is destroyed; the market URI is tried
            // first, and the web page opens only when no app handles it.
            if (!isDestroyed()) {
                Uri uri = Uri.parse("market://details?id=com.gartatra.notifications");
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                goToMarket.addFlags(1208483840);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e2) {
                    startActivity(
                            new Intent("android.intent.action.VIEW", Uri.parse(
                                    "http://play.google.com/store/apps/details?id=com.gartatra.notifications")));
                }
            }
            return true;
        } else if (id == R.id.premium) {
            // Opens the Pur activity.
            Intent purIntent = new Intent(this, Pur.class);
            startActivity(purIntent);
            return true;
        } else if (id != R.id.policy) {
            return false;
        } else {
            try {
                Intent browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse("http://www.vendor.example/terms.html"));
                startActivity(browserIntent);
            } catch (Exception e) {
            }
            return true;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on every resume picks up values changed while another screen was in front,
        // such as the picker or a settings screen opened by onCheckedChanged.
        refreshUi();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        // Ignored until refreshUi has finished once; each bar saves its own progress under its tag
        // plus the suffix, for example releasing the low bar at 35 with "_right" stores 35 under
        // that key.
        if (settingsLoaded) {
            if (seekbar == lowSeekBar) {
                String key = seekbar.getTag().toString();
                Integer progress = seekbar.getProgress();
                brightnessMin = seekbar.getProgress();
                saveSetting(progress, key);
            } else if (seekbar == highSeekBar) {
                String key = seekbar.getTag().toString();
                Integer progress = seekbar.getProgress();
                brightnessMax = seekbar.getProgress();
                saveSetting(progress, key);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Only resets the flag, once focus returns after the write-settings screen.
        if (hasFocus && awaitingWriteSettings) {
            awaitingWriteSettings = false;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation just finishes this activity; every choice has already been saved as it was
        // made.
        finish();
        return true;
    }

    // Opens the system screen for granting the write-settings permission, falling back to the generic one.
    public final void requestWriteSettings() {
        // Does nothing if the permission is already held. Otherwise it tries the package-specific
        // screen; if no activity handles that, it retries the general screen, and if that also
        // fails it returns without feedback. The flag is set before each attempt.
        boolean hasWriteSettingsPermission = Settings.System.canWrite(this);
        if (!hasWriteSettingsPermission) {
            try {
                awaitingWriteSettings = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.gartatra.notifications"));
                startActivity(intent);
                return;
            } catch (android.content.ActivityNotFoundException e) {
                if (!hasWriteSettingsPermission) {
                    try {
                        awaitingWriteSettings = true;
                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
                        return;
                    } catch (android.content.ActivityNotFoundException e2) {
                        return;
                    }
                }
                return;
            }
        }
    }
}
