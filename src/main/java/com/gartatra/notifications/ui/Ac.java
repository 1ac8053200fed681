package com.gartatra.notifications.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.data.NotificationStore;
import com.gartatra.notifications.notifications.listener;
import com.google.android.material.chip.Chip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import base.ThemedBaseActivity;

import colorpicker.ColorChangeListener;
import colorpicker.ColorDialogFactory;

import compat.CompatHelper;

import insets.InsetsListener;

import prefs.PrefsHelper;

/**
 * The launchable apps, one row each; what a row does depends on the extra it was started with:
 * "select_app" saves the tapped app as the gesture's "selectedApp"+suffix (tas action 6);
 * "select_app_multi" ticks the apps of tas's drawer, saved as the set "selectedApps" (action 13);
 * "noti_enabled" and "music_enabled" switch the listener's per-app keys "noti_enabled_"+package and
 * "music_enabled_"+package (a music switch starts from the listener's own default: on for the known
 * players and for apps that open audio); with no extra each app gets a colour chip whose pick is
 * saved as package+"1", the card's per-app icon tint.
 */
public class Ac extends ThemedBaseActivity implements ColorChangeListener, CompoundButton.OnCheckedChangeListener {
    public String suffix;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatHelper.setupWindow(getWindow());
        setContentView(R.layout.ac);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), new InsetsListener(12));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PrefsHelper.getPrefs(getApplicationContext());
        Intent intent = getIntent();
        suffix = intent.hasExtra("suffix") ? intent.getStringExtra("suffix") : "";
        Set<String> drawerApps = prefs.getStringSet("selectedApps", new HashSet<>());
        LinearLayout apps = findViewById(R.id.apps);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> launchables = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        launchables.sort(new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo info : launchables) {
            String pkg = info.activityInfo.packageName;
            CharSequence label = info.loadLabel(pm);
            View row;
            if (intent.hasExtra("select_app")) {
                TextView text = new TextView(this);
                text.setPadding(0, 24, 0, 24);
                text.setOnClickListener(v -> {
                    prefs.edit().putString("selectedApp" + suffix, pkg).apply();
                    NotificationStore.notifySettingsChanged(getApplicationContext());
                    finish();
                });
                row = text;
            } else if (intent.hasExtra("select_app_multi")) {
                CheckBox box = new CheckBox(this);
                box.setChecked(drawerApps.contains(pkg));
                box.setTag("selectedApps");
                row = box;
            } else if (intent.hasExtra("noti_enabled")) {
                SwitchCompat toggle = new SwitchCompat(this);
                // Every app listed here has a launch intent, for which the listener's default is on.
                toggle.setChecked(prefs.getBoolean("noti_enabled_" + pkg, true));
                toggle.setTag("noti_enabled_");
                row = toggle;
            } else if (intent.hasExtra("music_enabled")) {
                SwitchCompat toggle = new SwitchCompat(this);
                toggle.setChecked(listener.isMusicAppEnabled(this, pkg));
                toggle.setTag("music_enabled_");
                row = toggle;
            } else {
                Chip chip = new Chip(this);
                chip.setId(View.generateViewId());
                chip.setChipIconResource(R.drawable.color_dot);
                chip.setChipIconTint(ColorStateList.valueOf(
                        prefs.getInt(pkg + "1", prefs.getInt("tk_icontint_color", -1))));
                chip.setOnClickListener(v -> {
                    DialogFragment dialog = ColorDialogFactory.newInstance(pkg, v.getId(),
                            getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel),
                            chip.getChipIconTint().getDefaultColor(), !prefs.getBoolean("premium", false));
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
                    dialog.show(getFragmentManager(), "0");
                });
                row = chip;
            }
            ((TextView) row).setText(label);
            row.setContentDescription(pkg);
            if (row instanceof CompoundButton) {
                ((CompoundButton) row).setOnCheckedChangeListener(this);
            }
            apps.addView(row);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String pkg = button.getContentDescription().toString();
        String key = button.getTag().toString();
        if (key.equals("selectedApps")) {
            Set<String> drawerApps = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
            if (isChecked) {
                drawerApps.add(pkg);
            } else {
                drawerApps.remove(pkg);
            }
            prefs.edit().putStringSet(key, drawerApps).apply();
        } else {
            prefs.edit().putBoolean(key + pkg, isChecked).apply();
        }
        NotificationStore.notifySettingsChanged(getApplicationContext());
    }

    @Override
    public final void onColorSelected(String key, int viewId, int color) {
        prefs.edit().putInt(key + "1", color).apply();
        ((Chip) findViewById(viewId)).setChipIconTint(ColorStateList.valueOf(color));
        NotificationStore.notifySettingsChanged(getApplicationContext());
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
