/*
 * Settings-category screen: it sets up the toolbar and category rows and sends row taps, menu
 * items and the subscriptions row to other screens or to store and system intents. It also keeps
 * the premium-related rows in step with a shared-preference flag. Once per installation, when the
 * decor view has window insets, initScreenMetrics measures the display's rounded corner and
 * cutout. It writes pixel and dp values into the preferences returned by PrefsHelper.getPrefs.
 * onResume installs an idle handler and a preference listener, and onPause removes both.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.app.App;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.BlurEffects;
import app.span.DecorAttachListener;
import app.span.IdleUiUpdater;

import com.gartatra.notifications.data.NotificationStore;

import java.util.List;
import java.util.WeakHashMap;

import prefs.PrefsHelper;

/**
 * Serves as its own click listener for the manage-subscriptions row and as a change listener on
 * the "settingsPref" preferences; toggleCard and showPremiumOptionsDialog take a View, the
 * signature Android uses for handlers named in a layout's onClick attribute.
 */
public class SaCat extends ThemedBaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_FLAG;
    public String appName;
    public LinearLayout dynamicLayout;
    /**
     * Added to the main looper's queue in onResume and removed in onPause, so it is queued only
     * while the activity is resumed.
     */
    public final IdleUiUpdater idleHandler = new IdleUiUpdater(this, 0);
    public LinearLayout indicateLayout;
    /**
     * Set in onCreate when the launching intent carried an "intro" extra and the screen is not
     * recreated; initScreenMetrics clears it after forwarding to Pur, so that forward happens once.
     */
    public boolean introPending;
    public boolean introSeen;
    /**
     * Read together with hasSubscription in onSharedPreferenceChanged to decide which premium rows
     * are visible.
     */
    public boolean isPremium;
    public boolean lowRating;
    public LinearLayout touchLayout;
    public LinearLayout rateLayout;

    /**
     * Tries the market: URI first; if no activity handles it, retries with the web address of the
     * same listing and no extra flags, and if that also fails nothing happens.
     */
    public final void openStoreListing() {
        if (isDestroyed()) {
            return;
        }
        Uri inputUrl = Uri.parse("market://details?id=com.gartatra.notifications");
        // NO_HISTORY | MULTIPLE_TASK | NEW_DOCUMENT
        int flags = 1208483840;
        Intent intent = new Intent("android.intent.action.VIEW", inputUrl);
        intent.addFlags(flags);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.gartatra.notifications")));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public boolean isNotch;
    public boolean seenPrivacy;
    public boolean hasSubscription;
    public LinearLayout manageSubsLayout;
    public LinearLayout supportLayout;
    public LinearLayout otherAppsLayout;
    public boolean userRated;
    public int rating;

    /**
     * Only the manage-subscriptions row is registered with this listener, so any other id falls
     * through and does nothing.
     */
    @Override
    public void onClick(View view) {
        int itemId = view.getId();
        if (itemId == R.id.managesubs_layout) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium&package=com.gartatra.notifications"));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the extra is checked; its value is never read here. A recreated
        // screen has forwarded already.
        this.introPending = savedInstanceState == null && getIntent().hasExtra("intro");
        boolean notchSeen = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("notch_seen", false);
        this.introSeen = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("intro_seen", false);
        boolean dataAccessSeen = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("dataaccess_seen", false);
        CompatHelper.setupWindow(getWindow());
        // FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS
        getWindow().addFlags(768);
        setContentView(R.layout.sa_cat);
        View decorView = getWindow().getDecorView();
        // Screen metrics need window insets, so wait until the decor view is attached
        if (decorView.isAttachedToWindow()) {
            initScreenMetrics();
        } else {
            decorView.addOnAttachStateChangeListener(new DecorAttachListener(this));
        }
        ViewCompat.setOnApplyWindowInsetsListener((FrameLayout) findViewById(R.id.container), new InsetsListener(12));
        this.appName = getString(R.string.app_name);
        String appSubtitle = getString(R.string.app_subtitle);
        this.dynamicLayout = (LinearLayout) findViewById(R.id.cat_dynamic);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.appName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        App.instance.manager.refresh();
        this.manageSubsLayout = (LinearLayout) findViewById(R.id.managesubs_layout);
        this.rateLayout = (LinearLayout) findViewById(R.id.rate_layout);
        this.supportLayout = (LinearLayout) findViewById(R.id.support);
        // Of the rows looked up here, only this one gets a click listener; the others are held so
        // their visibility can be changed later.
        this.manageSubsLayout.setOnClickListener(this);
        this.touchLayout = (LinearLayout) findViewById(R.id.cat_touch);
        this.indicateLayout = (LinearLayout) findViewById(R.id.cat_indecate);
        this.supportLayout = (LinearLayout) findViewById(R.id.support);
        this.otherAppsLayout = (LinearLayout) findViewById(R.id.otherapps);
        // A first start shows the intro instead, whose finish starts this screen again. Once the
        // intro is seen, the notch calibration opens with its not-now button until OK or not now
        // records notch_seen.
        if (!this.introSeen) {
            startActivity(new Intent(this, Intro.class));
            finish();
        } else if (!notchSeen) {
            startActivity(new Intent(this, SaNotch.class).putExtra("intro", true));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cat_menu, menu);
        MenuItem menuItemLanguage = menu.findItem(R.id.locale);
        // The language item is offered only on API 33 and above, where it opens this app's details
        // page in system settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            menuItemLanguage.setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Shares the listing address as plain text through a chooser; each handled item returns
        // true, and unknown ids return false so they count as not consumed.
        if (itemId == R.id.share) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
            intent.setType("text/plain");
            try {
                startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        if (itemId == R.id.rate) {
            openStoreListing();
            return true;
        }
        if (itemId == R.id.premium) {
            Intent intent = new Intent(this, Pur.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.policy) {
            try {
                String policyUrl = "http://www.apps.example/terms.html";
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(policyUrl));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
        if (itemId == R.id.locale) {
            try {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:com.gartatra.notifications"));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before adding means repeated onResume calls never leave the same handler queued
        // twice.
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        Looper.myQueue().addIdleHandler(this.idleHandler);
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only "premsettingschanged" is acted on, and the premium value is read from PrefsHelper's
        // preferences rather than from the instance passed in. With premium on, the support row is
        // hidden and is never shown again here. The manage row is made visible only when premium
        // is on and hasSubscription is false, and hidden otherwise.
        if (key.equals("premsettingschanged")) {
            boolean isPremiumNow = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false);
            this.isPremium = isPremiumNow;
            if (isPremium) {
                View supportView = this.supportLayout;
                if (supportView != null) {
                    supportView.setVisibility(View.GONE);
                }
            }
            if (this.isPremium && !this.hasSubscription) {
                View subsView = this.manageSubsLayout;
                if (subsView != null) {
                    subsView.setVisibility(View.VISIBLE);
                }
            } else {
                View subsView = this.manageSubsLayout;
                if (subsView != null) {
                    subsView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showPremiumOptionsDialog(View view) {
        Intent intent = new Intent(this, Pur.class);
        startActivity(intent);
    }

    public void toggleCard(View view) {
        // Dispatches on the view's tag string; a null tag or an unrecognised tag does nothing.
        if (view.getTag() == null) {
            return;
        }
        String tag = view.getTag().toString();
        if (tag.equals("cat_touch")) {
            Intent intent = new Intent(this, SaTouch.class);
            startActivity(intent);
        } else if (tag.equals("cat_dynamic")) {
            Intent intent = new Intent(this, SaDynamic.class);
            startActivity(intent);
        } else if (tag.equals("cat_progress")) {
            Intent intent = new Intent(this, SaProgress.class);
            startActivity(intent);
        } else if (tag.equals("cat_indecate")) {
            Intent intent = new Intent(this, SaIndicate.class);
            startActivity(intent);
        } else if (tag.equals("otherapps")) {
            if (!isDestroyed()) {
                try {
                    // Reuses the store app's launch intent with a VIEW action and the
                    // developer-page address, so the link opens inside that app; if it is not
                    // installed the launch intent is null and nothing starts.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    if (launchIntent != null) {
                        launchIntent.setAction("android.intent.action.VIEW");
                        launchIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                        startActivity(launchIntent);
                    }
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }

    /**
     * Measures the rounded-corner radius and cutout geometry once and stores them as preferences,
     * then sets the per-instance intro state and may forward to Pur. Runs from onCreate when the
     * decor view is already attached, and otherwise after a DecorAttachListener is registered.
     */
    public final void initScreenMetrics() {
        float radiusDp;
        // The "screenValueSeteee" flag is written at the very end, so the measurement block runs
        // once per installation, while the intro handling after it runs on every call.
        if (!PrefsHelper.getPrefs(getApplicationContext()).getBoolean("screenValueSeteee", false)) {
            // These two older flags only decide whether the "placing" default is written below.
            boolean wasScreenValueSetInOtherActivity = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("screenValueSet", false);
            boolean wasScreenValueSetInOtherActivityEe = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("screenValueSetee", false);
            if (!PrefsHelper.getPrefs(getApplicationContext()).getBoolean("screenValueSeteee", false)) {
                // The rounded-corner query needs API 31. A null corner stores 0 and a positive
                // radius stores pixels and dp, but a radius of exactly 0 writes nothing and leaves
                // any earlier values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!(getWindow() == null || getWindow().getDecorView() == null || getWindow().getDecorView().getRootWindowInsets() == null)) {
                        RoundedCorner roundedCorner = BlurEffects.getRoundedCorner(getWindow().getDecorView().getRootWindowInsets());
                        if (roundedCorner == null) {
                            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("radius", 0).apply();
                            radiusDp = 0.0f;
                            PrefsHelper.getPrefs(getApplicationContext()).edit().putFloat("radius_dp", radiusDp).apply();
                        } else if (roundedCorner.getRadius() > 0) {
                            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("radius", roundedCorner.getRadius()).apply();
                            // For example, 110 px at a density of 2.75 is stored as 40.0 dp.
                            radiusDp = pxToDp(roundedCorner.getRadius());
                            PrefsHelper.getPrefs(getApplicationContext()).edit().putFloat("radius_dp", radiusDp).apply();
                        }
                    }
                }
                Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
                if (display == null) {
                    DisplayManager displayManager = (DisplayManager) getSystemService("display");
                    // Display id 0 is the default display, used when the window manager returns
                    // none.
                    display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                }
                DisplayCutout displayCutout = null;
                if (display != null) {
                    // Display.getCutout() may be unavailable; fall back to the window insets
                    try {
                        displayCutout = display.getCutout();
                    } catch (Throwable th) {
                        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                            displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        }
                    }
                }
                // Also covers the case where getCutout returned null without throwing.
                if (displayCutout == null && getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                    displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                }
                // A null cutout takes the else branch, but a cutout whose rect list is empty
                // writes neither "isnotch" nor the placing defaults.
                if (displayCutout != null) {
                    List<Rect> cutouts = displayCutout.getBoundingRects();
                    if (cutouts != null && !cutouts.isEmpty()) {
                        PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", true).apply();
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // Every rect writes the same keys, so with several cutouts the values of
                        // the last rect in the list are the ones kept.
                        for (Rect rect : cutouts) {
                            int notchWidth = rect.width();
                            int notchHeight = rect.height();
                            // Unit 5 is millimetres, so "notchTop" holds the pixel size of 1 mm,
                            // not the rect's top edge.
                            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0f, getResources().getDisplayMetrics());
                            SharedPreferences.Editor prefs = PrefsHelper.getPrefs(getApplicationContext()).edit();
                            prefs.putInt("notchTop", top);
                            prefs.putInt("notchLeft", rect.left);
                            prefs.putInt("notchRight", rect.right);
                            prefs.putInt("notchBottom", rect.bottom);
                            prefs.putInt("notchwidth", notchWidth);
                            prefs.putInt("notchhight", notchHeight);
                            prefs.putFloat("notchTop_dp", pxToDp(top));
                            prefs.putFloat("notchLeft_dp", pxToDp(rect.left));
                            prefs.putFloat("notchRight_dp", pxToDp(rect.right));
                            prefs.putFloat("notchBottom_dp", pxToDp(rect.bottom));
                            prefs.putFloat("notchwidth_dp", pxToDp(notchWidth));
                            prefs.putFloat("notchhight_dp", pxToDp(notchHeight));
                            prefs.putBoolean("notchIsHole", true);
                            int left = rect.left;
                            int halfWidth = screenWidth / 2;
                            // Classify the cutout as right (1), left (-1) or centered (0); wide side cutouts are not punch holes
                            if (left > (screenWidth / 6) + halfWidth) {
                                prefs.putInt("notch_position", 1);
                                // A side cutout counts as a hole only if it is at most twice as
                                // wide as it is tall. For example, 200 wide by 80 high gives 160 <
                                // 200 and clears "notchIsHole"; centred cutouts always keep it
                                // true.
                                if (notchHeight * 2 < notchWidth) {
                                    prefs.putBoolean("notchIsHole", false);
                                }
                                prefs.putInt("placing", 0);
                            } else if (left < screenWidth / 4) {
                                prefs.putInt("notch_position", -1);
                                if (notchHeight * 2 < notchWidth) {
                                    prefs.putBoolean("notchIsHole", false);
                                }
                                prefs.putInt("placing", 0);
                            } else {
                                prefs.putInt("notch_position", 0);
                                // "placing" 5 is written only when neither older flag was set,
                                // while "size" is reset to 0 for every centred cutout.
                                if (!wasScreenValueSetInOtherActivity && !wasScreenValueSetInOtherActivityEe) {
                                    prefs.putInt("placing", 5);
                                }
                                prefs.putInt("size", 0);
                            }
                            // For devices whose Build.DEVICE starts with either prefix, fixed
                            // pixel values replace the measured top and the hole flag after
                            // classification.
                            if (Build.DEVICE.startsWith("beyond2") || Build.DEVICE.startsWith("beyondX")) {
                                prefs.putBoolean("notchIsHole", false);
                                prefs.putInt("notchTop", 26);
                                prefs.putInt("notchSide", 56);
                                prefs.putInt("notchManualHeight", 79);
                                prefs.putFloat("notchTop_dp", pxToDp(26));
                                prefs.putFloat("notchSide_dp", pxToDp(56));
                                prefs.putFloat("notchManualHeight_dp", pxToDp(79));
                            }
                            // One apply per rect commits all the keys written in this iteration
                            // together.
                            prefs.apply();
                        }
                    }
                } else {
                    // Without any cutout the defaults depend only on "screenValueSet"; the other
                    // flag is ignored in this branch.
                    PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", false).apply();
                    if (!wasScreenValueSetInOtherActivity) {
                        PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("placing", 5).apply();
                    }
                    if (!wasScreenValueSetInOtherActivity) {
                        PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("size", 0).apply();
                    }
                }
                // Runs after the cutout values are written but before the once-only flag is set.
                NotificationStore.getInstance().notifySettingsChanged(getApplicationContext());
                PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("screenValueSeteee", true).apply();
            }
        }
        this.introSeen = true;
        if (this.introPending) {
            this.introPending = false;
            Intent intent = new Intent(this, Pur.class);
            intent.putExtra("intro", true);
            startActivity(intent);
        }
    }

    /**
     * Plain pixel-to-dp conversion, dividing by the display density; it is used for the corner
     * radius and for every notch measurement above.
     */
    public final float pxToDp(int px) {
        float scale = getResources().getDisplayMetrics().density;
        return px / scale;
    }

    static {
        DEFAULT_FLAG = 0;
    }

}
