/*
 * Settings screen for indicator options: each resume loads boolean and colour preferences into the
 * switches, the checkbox and the colour chips, and each later user change is written back through
 * saveSetting or onColorSelected, which then notify NotificationStore. The initialized flag
 * separates state restoration in onResume from user toggles, so onCheckedChanged persists only
 * changes made after restoration. For non-premium users, the charging, full and low options open
 * Pur instead of saving. The accessibility switch stores no preference; it mirrors
 * tas.serviceConnected and sends the user to Gdpr or to the system accessibility settings.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.LinkClickSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import colorpicker.ColorChangeListener;
import colorpicker.ColorDialogFactory;

import prefs.PrefsHelper;

import com.gartatra.notifications.data.NotificationStore;

/**
 * Acts as the one checked-change, click and colour-picker listener for its own views, so each
 * callback tells its sources apart by reference (onCheckedChanged) or by view id (onClick,
 * onColorSelected).
 */
public class SaIndicate extends ThemedBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ColorChangeListener {

    public SwitchCompat chargingSwitch, statusSwitch, fullSwitch, lowSwitch;
    public CheckBox launcherCheckBox;
    public SwitchCompat accessibilitySwitch;

    public ChipGroup colorChipGroup;
    public Chip statusColorChip, customColorChip;

    /**
     * Cached copies of preferences read in onResume; of these, only premium is read again later,
     * by the gating in onCheckedChanged and the colour dialog setup.
     */
    public boolean premium, indicateCharging, indicateStatus, indicateLauncher, indicateFull, indicateLow;

    /**
     * Stays false while onResume pushes stored values into the widgets, so the setChecked calls
     * there fire onCheckedChanged without saving anything or launching screens; starting false
     * means nothing is saved before the first resume completes.
     */
    public boolean initialized = false;
    /**
     * Both flags are set when the user is sent to the system accessibility settings, and both are
     * cleared the next time the window regains focus.
     */
    public boolean accessibilityNavigated = false;
    public boolean accessibilityPending = false;

    /**
     * Zero means the status colour chip is selected; any other value is a custom colour and
     * selects the custom chip.
     */
    public int statusColor;

    public String categoryTitle;
    public static final int DEFAULT_INT = 0;

    public TextView alertCard;

    @Override
    public final boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CompatHelper.setupWindow(getWindow());

        // Lets the layout extend under the system bars; the insets listener attached to the
        // container below receives the window insets for it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.sa_indicate);
        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(container, new InsetsListener(8));

        // The notch_settings row is handled in onClick, which opens SaNotch.
        categoryTitle = getString(R.string.cat_indecate);
        ((LinearLayout) this.findViewById(R.id.notch_settings)).setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }
        colorChipGroup = (ChipGroup) findViewById(R.id.color_chip_group);

        accessibilitySwitch = (SwitchCompat) findViewById(R.id.grant_accessibility);
        chargingSwitch = (SwitchCompat) this.findViewById(R.id.indicate_charging);
        launcherCheckBox = (CheckBox) this.findViewById(R.id.indicate_status_launcher);
        statusSwitch = (SwitchCompat) this.findViewById(R.id.indicate_status);

        fullSwitch = (SwitchCompat) this.findViewById(R.id.indicate_full);
        lowSwitch = (SwitchCompat) this.findViewById(R.id.indicate_low);

        statusColorChip = (Chip) this.findViewById(R.id.color_status);
        customColorChip = (Chip) this.findViewById(R.id.color_custom);

        // Every toggle shares onCheckedChanged, which first reads the view's tag as a string, so
        // each view wired here needs a tag set in the layout.
        accessibilitySwitch.setOnCheckedChangeListener( this );

        chargingSwitch.setOnCheckedChangeListener( this );
        statusSwitch.setOnCheckedChangeListener( this );
        launcherCheckBox.setOnCheckedChangeListener(this);

        fullSwitch.setOnCheckedChangeListener( this );
        lowSwitch.setOnCheckedChangeListener( this );

        statusColorChip.setOnCheckedChangeListener(this);
        // The custom chip gets both listeners: a click opens the colour dialog, while its checked
        // change stores the current or a default colour.
        customColorChip.setOnClickListener(this);
        customColorChip.setOnCheckedChangeListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Shares the app's store listing as plain text through the system chooser.
        if (id == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, null));
            return true;
        } else if (id == R.id.rate) {
            if (SaIndicate.this.isDestroyed())
                return true;
            Uri uri = Uri.parse("market://details?id=com.gartatra.notifications");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.gartatra.notifications")));
            }
            return true;
        } else if (id == R.id.premium) {
            startActivity(new Intent(SaIndicate.this, Pur.class));
            return true;
        } else if (id == R.id.policy) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.policy.example/terms.html"));
                startActivity(browserIntent);
            } catch (Exception ignored) {
            }
            return true;
        }

        // Items not matched above are left unconsumed.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Load saved preferences
        premium = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false);
        // Preferences are read again on every resume, so values saved elsewhere show up when the
        // user returns to this screen.
        indicateCharging = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isIndicateCharging", false);
        indicateStatus = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isIndicateStatus", false);
        indicateLauncher = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("hasIndicateFunctionsLauncher", false);
        indicateFull = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isIndicateFull", false);
        indicateLow = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isIndicateLow", false);
        statusColor = PrefsHelper.getPrefs(getApplicationContext()).getInt("color_indicate_status", 0);

        // ok switches updates are happening now
        initialized = false;

        // Mirrors the live service connection rather than a stored flag; because initialized is
        // false here, this setChecked opens no screen.
        boolean accessEnabled = tas.serviceConnected;
        accessibilitySwitch.setChecked(accessEnabled);
        CompatHelper.requestPermission(this, "android.permission.POST_NOTIFICATIONS");
        launcherCheckBox.setChecked(indicateLauncher);
        chargingSwitch.setChecked(indicateCharging);
        statusSwitch.setChecked(indicateStatus);

        fullSwitch.setChecked(indicateFull);
        lowSwitch.setChecked(indicateLow);

        // Exactly one chip is checked: zero selects the status chip, and any other value selects
        // the custom one.
        statusColorChip.setChecked(statusColor == 0);
        customColorChip.setChecked(statusColor != 0);

        // The colour chips are shown only while status indication is on; onCheckedChanged applies
        // the same rule when statusSwitch changes.
        colorChipGroup.setVisibility(indicateStatus ? View.VISIBLE : View.GONE);

        findViewById(R.id.accessneeded).setVisibility(tas.serviceConnected ? View.GONE : View.VISIBLE);


        // From here on, checked changes come from the user and are persisted.
        initialized = true;

        // Marks the premium-only switches with an end icon for non-premium users.
        if (!premium) {
            chargingSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
            fullSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
            lowSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
        }

        // Only the first two manufacturer flags decide whether the background-running notice is
        // shown.
        String manufacturer = Build.MANUFACTURER;
        boolean isSamsung = manufacturer.equalsIgnoreCase("samsung");
        boolean isPixel = manufacturer.equalsIgnoreCase("pixel") || manufacturer.equalsIgnoreCase("google");
        boolean isRealme = manufacturer.equalsIgnoreCase("realme");
        boolean isOnePlus = manufacturer.equalsIgnoreCase("oneplus");
        boolean isXiaomi = manufacturer.equalsIgnoreCase("xiaomi");
        boolean isPoco = manufacturer.equalsIgnoreCase("poco");

        alertCard = findViewById(R.id.alertCard);
        // Builds the notice text and makes the site name inside it tappable through LinkClickSpan.
        if (!isSamsung && !isPixel) {
            String text = "-" + getString(R.string.allowinback) + " \n" + getString(R.string.allowinback_des, "dontkillmyapp.com");
            Pattern pattern = Pattern.compile("dontkillmyapp.com");
            Matcher matcher = pattern.matcher(text);
            int start;
            int end;
            // The regex search finds the site name; if it does not, indexOf is tried, and a result
            // of -1 there gives start -1 and end 15, which makes setSpan throw.
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            } else {
                start = text.indexOf("dontkillmyapp.com");
                end = start + 16;
            }
            alertCard.setVisibility(View.VISIBLE);

            SpannableString spannable = new SpannableString(text);

            LinkClickSpan linkSpan = new LinkClickSpan(this, 1);

            try {
                spannable.setSpan(linkSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                alertCard.setText(spannable);
            } catch (IndexOutOfBoundsException e) {
                // On an out-of-range span, the link falls back to covering the text from index 0
                // up to, but not including, its last character.
                spannable.setSpan(linkSpan, 0, text.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                alertCard.setText(spannable);
            }
            // LinkMovementMethod lets taps on the span reach LinkClickSpan, and the transparent
            // highlight hides the tap selection colour.
            alertCard.setMovementMethod(LinkMovementMethod.getInstance());
            alertCard.setHighlightColor(Color.TRANSPARENT);
            alertCard.setLinkTextColor(getColor(R.color.colorPrimary));
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus after any trip away, including to the accessibility settings, clears
        // both flags; either flag being set leads to the same reset.
        if (hasFocus) {
            // Reset the flags set when leaving for the accessibility settings
            if( accessibilityNavigated ) {
                accessibilityNavigated = false;
                accessibilityPending = false;
            }
            if ( accessibilityPending ) {
                accessibilityNavigated = false;
                accessibilityPending = false;
            }
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it only opens the purchase screen.
     */
    public void showPremiumOptionsDialog(View view) {

        startActivity(new Intent(SaIndicate.this, Pur.class));
    }


    /**
     * Maps a row's tag to its switch and toggles it; toggling fires onCheckedChanged, so the
     * change is saved or gated just as a direct tap would be, while unknown or missing tags do
     * nothing.
     */
    public void switcer(View view) {
        if (view.getTag() != null) {
            String tag = view.getTag().toString();
            if (tag.equals("status")) {
                statusSwitch.toggle();
            } else if (tag.equals("charging")) {
                chargingSwitch.toggle();
            } else if (tag.equals("full")) {
                fullSwitch.toggle();
            } else if (tag.equals("low")) {
                lowSwitch.toggle();
            }
        }
    }

    /**
     * Expands or collapses a card: a header tagged "x_head" controls the view tagged "x_card" in
     * setting_content and restyles the TextView tagged "x" inside that header. Expanding shows the
     * up arrow and prefixes "·"; collapsing shows the down arrow and strips every "·" from the
     * text, and the start drawable is kept in both cases.
     */
    public void toggleCard(View v) {
        if (v.getTag() != null) {
            String tag = v.getTag().toString().replace("_head", "");

            LinearLayout container = (LinearLayout) this.findViewById(R.id.setting_content);
            View card = container.findViewWithTag(tag + "_card");
            TextView head = v.findViewWithTag(tag);
            if (card.getVisibility() != View.VISIBLE) {
                card.setVisibility(View.VISIBLE);
                head.setCompoundDrawablesRelativeWithIntrinsicBounds(head.getCompoundDrawablesRelative()[0], null, this.getDrawable(R.drawable.ic_arrow_up), null);
                head.setText("·" + head.getText().toString());
            } else {
                card.setVisibility(View.GONE);
                head.setCompoundDrawablesRelativeWithIntrinsicBounds(head.getCompoundDrawablesRelative()[0], null, this.getDrawable(R.drawable.ic_arrow_down), null);
                if (head.getText().toString().startsWith("·")) head.setText(head.getText().toString().replace("·", ""));
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.notch_settings) {
            startActivity(new Intent(SaIndicate.this, SaNotch.class));
        }

        if (v.getId() == R.id.color_custom) {
            // The dialog starts from the chip's current icon tint and is given this chip's id,
            // which onColorSelected compares with both chips' ids.
            DialogFragment colorDialog = ColorDialogFactory.newInstance(
                    "tag", v.getId(),
                    getString(R.string.choose_color),
                    getString(R.string.choose),
                    getString(R.string.cancel),
                    ((Chip) v).getChipIconTint().getDefaultColor(),
                    !premium);
            colorDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            // The dialog is not shown once the activity is finishing.
            if (!isFinishing()) colorDialog.show(getFragmentManager(), "0");
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // For switches the tag is the preference key; chips and the accessibility switch return
        // before the key is used.
        String key = buttonView.getTag().toString();

        // Nothing is saved until onResume has finished restoring state.
        if(isChecked && initialized) {
            if ( buttonView == accessibilitySwitch ) {
                // With the service not connected, turning the switch on opens Gdpr with the
                // accessibility extra and saves nothing; the next resume resets the switch from
                // tas.serviceConnected.
                if(!tas.serviceConnected) {
                    Intent serviceIntent = new Intent(this, Gdpr.class);
                    serviceIntent.putExtra("accessibility", true);
                    startActivity(serviceIntent);
                    return;
                }
                return;
            } else if ( buttonView == statusColorChip ) {
                saveSetting(0, "color_indicate_status");
                return;
            } else if ( buttonView == customColorChip ) {
                // Keeps an existing custom colour; if the cached value is zero, the fixed non-zero
                // 0xFF00FF00 is saved so that the stored value alone marks custom mode.
                saveSetting( statusColor == 0 ? 0xFF00FF00 : statusColor, "color_indicate_status");
                return;
            } else if ( buttonView == statusSwitch ) {
                // Shows the colour chips, then falls through so statusSwitch is saved under its
                // tag like the other switches.
                colorChipGroup.setVisibility(View.VISIBLE);
            }

            // Non-premium users are sent to Pur and nothing is saved; the switch stays visually on
            // until the next onResume restores the stored value.
            if (!premium && ( buttonView == chargingSwitch || buttonView == fullSwitch || buttonView == lowSwitch)) {
                startActivity(new Intent(SaIndicate.this, Pur.class));
                return;
            }
            saveSetting(true, key);
        } else if (!isChecked && initialized) {
            if ( buttonView == accessibilitySwitch ) {
                try {
                    // Turning the accessibility switch off only opens the system accessibility
                    // settings and sets both flags; no preference is written, and nothing happens
                    // if no settings activity exists.
                    startActivity( new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS) );
                    accessibilityNavigated = true;
                    accessibilityPending = true;
                } catch (ActivityNotFoundException ignored) {
                }
                return;
            } else if ( buttonView == statusColorChip || buttonView == customColorChip ) {
                // The other chip's check saves the colour, or the group's selectionRequired checks
                // this one again at once: nothing to save.
                return;
            } else if ( buttonView == statusSwitch ) {
                colorChipGroup.setVisibility(View.GONE);
            }
            // Unchecking any other view, including statusSwitch after the chips are hidden, stores
            // false under its tag.
            saveSetting(false, key);
        }
    }

    /**
     * Writes the value with the editor method matching its runtime type; other types or null write
     * nothing, but NotificationStore is still notified, and apply() saves asynchronously.
     */
    public final void saveSetting(Object value, String key) {

        if (value instanceof String) {
            PrefsHelper.getPrefs(this.getApplicationContext()).edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            PrefsHelper.getPrefs(this.getApplicationContext()).edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Float) {
            PrefsHelper.getPrefs(this.getApplicationContext()).edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Boolean) {
            PrefsHelper.getPrefs(this.getApplicationContext()).edit().putBoolean(key, (Boolean) value).apply();
        }

        NotificationStore.getInstance().notifySettingsChanged(this.getApplicationContext());
    }

    /**
     * Stores the picked colour and updates the cache, so a later check of the custom chip keeps
     * it; calls are ignored until onResume has finished.
     */
    @Override
    public final void onColorSelected(String key, int viewId, int color) {
        if (!initialized) return;
        statusColor = color;
        PrefsHelper.getPrefs(this.getApplicationContext()).edit().putInt("color_indicate_status", color).apply();

        // Every state maps to the same colour, so the icon looks identical when pressed, disabled
        // or idle; the final empty state set matches any state the earlier entries miss.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{color, color, color, color, color}
        );
        if ( viewId == statusColorChip.getId()) {
            statusColorChip.setChipIconTint(csl);
        } else if ( viewId == customColorChip.getId()) {
            customColorChip.setChipIconTint(csl);
        }

        NotificationStore.getInstance().notifySettingsChanged(this.getApplicationContext());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with RESULT_OK sets premium, both in memory and in the stored
        // preferences.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            premium = true;
            PrefsHelper.getPrefs(this.getApplicationContext()).edit().putBoolean("premium", true).apply();
        }
    }
}
