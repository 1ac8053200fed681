/*
 * Runs the main settings screen. onCreate wires the views and the click and check listeners.
 * onResume reloads every flag from the default SharedPreferences, syncs the switch and checkbox
 * under the uiReady guard, sets card visibility from Build.MANUFACTURER, and registers the
 * broadcast receiver that onPause removes. onCheckedChanged saves each toggle through
 * savePreference and sends the user to Gdpr, Pur or the listener settings when accessibility,
 * premium or notification access is missing. ensureNotificationAccess is the access check shared
 * by the menu, the test button and the toggles, and showTestNotification posts a sample whose
 * actions broadcast the action that receiver listens for.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;

import receivers.ActionReceiver;
import base.MenuClickListener;
import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.LinkClickSpan;

import com.gartatra.notifications.data.NotificationStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main settings page.
 * <p>
 * All setting state is tracked via plain boolean fields read from SharedPreferences
 * on resume and written immediately on change.
 */
public class SaDynamic extends ThemedBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Created once in onCreate and registered for "com.gartatra.notifications.fk" only between
     * onResume and onPause; the test notification's PendingIntent broadcasts that same action.
     */
    public ActionReceiver actionReceiver;
    public String appName;

    /**
     * These mirror the "premium", "isreplacer" and "isticker" keys and are reloaded on every
     * onResume; when a key is absent, tickerEnabled defaults to true and the other two to false.
     */
    public boolean premium, replacerEnabled, tickerEnabled;
    /**
     * Read from "premium_tested"; a value above 2 hides testLayout, so 3 hides it and 2 keeps it.
     */
    public int premiumTestCount;
    public LinearLayout testLayout;
    public TextView enabledStateText;
    public SwitchCompat tickerSwitch;
    public CheckBox replacerCheck;
    /**
     * False while onResume pushes stored values into the views, so onCheckedChanged ignores those
     * programmatic changes instead of saving them back or opening other screens.
     */
    public boolean uiReady;
    /**
     * Set when ensureNotificationAccess opens the listener settings, and cleared by
     * onWindowFocusChanged once the window regains focus with the ticker on.
     */
    public boolean listenerPending;
    public TextView alertCard;
    public Button offerButton;


    /**
     * Builds the views once per instance but loads no state; onResume fills the views on every
     * return, so every field it touches must be assigned here first.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatHelper.setupWindow(getWindow());
        // lay the window out under the system bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.sa_dynamic);

        // apply the system bar insets to the page container
        final View container = findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(7);
        ViewCompat.setOnApplyWindowInsetsListener(container, insetsListener);

        appName = getString(R.string.app_name);
        String appSubtitle = getString(R.string.app_subtitle);

        // set up actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The bar can be null when the theme supplies none, so it is only configured when present.
        if (getSupportActionBar() != null) {
            // set title here
            getSupportActionBar().setTitle(appName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }
        LinearLayout offerLayout = findViewById(R.id.offer_layout);
        offerButton = findViewById(R.id.get_offer);
        LinearLayout rateLayout = findViewById(R.id.rate_layout);
        replacerCheck = findViewById(R.id.replacer);
        this.testLayout = findViewById(R.id.test_layout);
        // Clicks reach onClick, which handles R.id.get_offer by opening Pur with the "offer"
        // extra.
        offerButton.setOnClickListener(this);
        enabledStateText = findViewById(R.id.enabled_state);
        tickerSwitch = findViewById(R.id.enable_ticker);
        // Both controls share onCheckedChanged, which tells them apart by identity and takes the
        // preference key from the view's tag, so each must carry its key as a tag in the layout.
        tickerSwitch.setOnCheckedChangeListener(this);
        replacerCheck.setOnCheckedChangeListener(this);


        // card navigation heads (style/fstyle/xstyle/events/effect)
        LinearLayout styleHead = findViewById(R.id.style_head);
        LinearLayout fstyleHead = findViewById(R.id.fstyle_head);
        LinearLayout xstyleHead = findViewById(R.id.xstyle_head);
        LinearLayout eventsHead = findViewById(R.id.events_head);
        LinearLayout effectHead = findViewById(R.id.effect_head);
        LinearLayout replacerCard = findViewById(R.id.replacer_card);
        ScrollView scrollContent = findViewById(R.id.scroll_content);

        // Created only when absent, so the unregister and register pair in onResume and the
        // unregister in onPause always act on one receiver object.
        if (actionReceiver == null) actionReceiver =
                new ActionReceiver(3, this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    // add items to the action bar if its present
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        // The preview item shows an action view, so taps on it go to this MenuClickListener rather
        // than straight to onOptionsItemSelected.
        menu.findItem(R.id.preview).getActionView().setOnClickListener(new MenuClickListener(1, this));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // Each handled item returns true to consume the selection; any other id falls through to
        // false and is left to the framework.
        switch (id) {
            case R.id.premium:
                // Pur is opened here without extras; the offer button adds "offer" set to true.
                Intent intent = new Intent(this, Pur.class);
                this.startActivity(intent);
                return true;
            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, null));
                return true;
            case R.id.rate:
                // rate the app on the store
                if (!isDestroyed()) {
                    final String appPackageName = "com.gartatra.notifications";
                    // Tries the market scheme first; if no app handles it,
                    // ActivityNotFoundException falls back to the web page for the same package
                    // id.
                    try {
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                return true;
            case R.id.policy:
                // Any failure, such as no browser being installed, is swallowed and the item is
                // still reported as handled.
                try {
                    Intent defaultBrowser = new Intent(Intent.ACTION_VIEW);
                    defaultBrowser.setData(Uri.parse("http://www.terms.example/terms_notiguy.html"));
                    startActivity(defaultBrowser);
                } catch (Exception e) {

                }
                return true;
            case R.id.preview:

                // A preview needs three things: POST_NOTIFICATIONS granted or an API level below
                // 33, the tas accessibility service connected, and notification listener access,
                // checked without opening settings.
                boolean accessibilityOn = tas.serviceConnected;
                boolean readyToTest = ensureNotificationAccess(true);
                if (!(CompatHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                        || !accessibilityOn || !readyToTest) {

                    Toast.makeText(this, getString(R.string.alert_permissions), Toast.LENGTH_SHORT).show();
                    // Simulates a tap on the permissions head so that view's own click handling
                    // runs after the toast.
                    findViewById(R.id.app_permissions_head).performClick();

                } else {
                    // With every permission in place, a test is posted only when the ticker is on;
                    // otherwise a toast explains why not.
                    if (tickerEnabled) this.showTestNotification(false);
                    else
                        Toast.makeText(this, getString(R.string.alert_dynamic), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // premium unlocked
        if (requestCode == 11 && resultCode == RESULT_OK) {
            premium = true;
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("premium", true).apply();
            replacerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every read uses the application context's default preferences, the same store
        // savePreference writes to.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        final boolean notchDefault = preferences.getBoolean("isnotch", false);

        premium = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premium", false);
        boolean rated = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("user_rated", false);

        replacerEnabled = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("isreplacer", false);
        boolean seenCheck = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("isseen", false);
        tickerEnabled = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("isticker", true);
        premiumTestCount = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getInt("premium_tested", 0);

        // Block the switch listeners from firing while we restore state from prefs.
        uiReady = false;

        final boolean accessibilityOn = tas.serviceConnected;
        ensureNotificationAccess(true);
        // setChecked calls onCheckedChanged only when the state actually changes, and with uiReady
        // false that call does nothing.
        if (tickerEnabled) {
            tickerSwitch.setChecked(true);
            enabledStateText.setText(getString(R.string.enabled));
        } else {
            tickerSwitch.setChecked(false);
            enabledStateText.setText(getString(R.string.disabled));

        }
        CompatHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        CompatHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE);

        replacerCheck.setChecked(replacerEnabled);
        // Hides the test row once more than 2 premium tests were recorded; premium users also lose
        // it below.
        if (premiumTestCount > 2) testLayout.setVisibility(View.GONE);

        // Re-enabled only after all programmatic toggles, so from here on only user taps are
        // saved.
        uiReady = true;

        // Shows the premium badge as the end drawable for non-premium users; 0 means no drawable.
        replacerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, premium ? 0 : R.drawable.premium, 0);

        if (premium) {
            testLayout.setVisibility(View.GONE);
        }

        // Manufacturer names are compared case-insensitively, and "google" counts as Pixel.
        String deviceManufacturer = Build.MANUFACTURER;
        boolean isXiaomi = deviceManufacturer.equalsIgnoreCase("xiaomi");
        boolean isPoco = deviceManufacturer.equalsIgnoreCase("poco");
        boolean isRealme = deviceManufacturer.equalsIgnoreCase("realme");
        boolean isSamsung = deviceManufacturer.equalsIgnoreCase("samsung");
        boolean isPixel = deviceManufacturer.equalsIgnoreCase("pixel") || deviceManufacturer.equalsIgnoreCase("google");
        boolean isOneplus = deviceManufacturer.equalsIgnoreCase("oneplus");

        if (isXiaomi || isPoco) {
            findViewById(R.id.replacer_card).setVisibility(View.GONE);
            findViewById(R.id.replacer_head).setVisibility(View.GONE);

        }
        if (isRealme) {
            findViewById(R.id.replacer_card).setVisibility(View.GONE);
            findViewById(R.id.replacer_head).setVisibility(View.GONE);
        }

        // This block sets visibility in both branches, so it alone decides the final state: the
        // replacer card and head show only for samsung, pixel, google and oneplus, and are hidden
        // for every other maker.
        if (!isSamsung && !isPixel && !isOneplus) {
            findViewById(R.id.replacer_card).setVisibility(View.GONE);
            findViewById(R.id.replacer_head).setVisibility(View.GONE);

        } else {
            findViewById(R.id.replacer_card).setVisibility(View.VISIBLE);
            findViewById(R.id.replacer_head).setVisibility(View.VISIBLE);

        }

        // background-running hint, shown on devices other than Samsung and Pixel
        alertCard = findViewById(R.id.alertCard);
        // The background-running hint appears on every maker except Samsung and Pixel, OnePlus
        // included.
        if (!isSamsung && !isPixel) {
            String title = getString(R.string.allowinback);
            // Builds a dash, the title, a space and a newline, then the description with the site
            // name inserted through the format argument.
            String text = "-" + title + " " + "\n" + getString(R.string.allowinback_des, "dontkillmyapp.com");
            int start;
            // The match bounds become the clickable span; if the name starts at index 40, the span
            // covers 40 to 57, the name being 17 characters long.
            Matcher matcher = Pattern.compile("dontkillmyapp.com").matcher(text);
            int end = 0;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            } else {
                // When the name is absent, indexOf gives -1, setSpan throws
                // IndexOutOfBoundsException, and the catch below spans everything but the last
                // character instead.
                start = text.indexOf("dontkillmyapp.com");
                end = start + 16;
            }
            alertCard.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(text);
            LinkClickSpan linkSpan = new LinkClickSpan(this, 0);
            try {
                spannableString.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertCard.setText(spannableString);
            } catch (IndexOutOfBoundsException e) {
                spannableString.setSpan(linkSpan, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertCard.setText(spannableString);
            }
            // LinkMovementMethod is needed for taps to reach the span, and the transparent
            // highlight stops the text from tinting when pressed.
            alertCard.setMovementMethod(LinkMovementMethod.getInstance());
            alertCard.setHighlightColor(Color.TRANSPARENT);
            alertCard.setLinkTextColor(getColor(R.color.colorPrimary));

        }

        // Reads Samsung's "edge_lighting" system setting with 0 as the default; a value of 1
        // reveals replacer_brief_alert. Any lookup failure is ignored.
        try {
            if (isSamsung) {
                int edgeLighting = Settings.System.getInt(getApplicationContext().getContentResolver(), "edge_lighting", 0);
                if (edgeLighting == 1) {
                    TextView txt = findViewById(R.id.replacer_brief_alert);
                    txt.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // Unregisters first so a receiver that is still registered is never added twice; the
        // exception thrown when it was not registered is swallowed.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception es) {
        }

        // Register Receiver
        try {
            IntentFilter actionFilter = new IntentFilter();
            actionFilter.addAction("com.gartatra.notifications.fk");
            // From API 33 a flag is required; RECEIVER_NOT_EXPORTED accepts only this app's own
            // broadcasts, like the package-bound intent that showTestNotification sends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(actionReceiver, actionFilter);
            }
        } catch (Exception ek) {
        }
    }

    @Override
    public final void onPause() {
        // unregister receivers
        try {
            // The receiver is live only while the screen is in the foreground, so action
            // broadcasts sent while paused are not received here.
            unregisterReceiver(actionReceiver);
        } catch (Exception ek) {
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        String what = v.getTag() != null ? v.getTag().toString() : null;

        // Only the offer and test views are handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.get_offer:
                Intent offerIntent = new Intent(this, Pur.class);
                offerIntent.putExtra("offer", true);
                this.startActivity(offerIntent);

                return;

            case R.id.test:
                String startTestText = getString(R.string.alert_teststart);

                // The test needs listener access first and then the accessibility service, and
                // stops at the first one missing with a long toast.
                boolean notificationReady = ensureNotificationAccess(true);
                if (!notificationReady) {
                    Toast.makeText(this, getString(R.string.alert_notifications), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!tas.serviceConnected) {
                    Toast.makeText(this, getString(R.string.alert_access), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, startTestText, Toast.LENGTH_LONG).show();

                NotificationStore.getInstance();
                Context applicationContext = getApplicationContext();
                // nanoTime has an arbitrary origin, so the value stored under "notifyStartTest" in
                // "settingsPref" makes sense only as a difference against another nanoTime
                // reading.
                applicationContext.getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                        .putLong("notifyStartTest", System.nanoTime()).apply();

                return;
        }
        return;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Ends this activity rather than navigating to a declared parent.
        finish();
        return true;
    }

    /**
     * apply writes asynchronously, but the new value is visible in memory at once, before
     * notifySettingsChanged tells other components to reload; a null value fails when it is
     * unboxed.
     */
    public final void savePreference(String key, Boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putBoolean(key, value).apply();
        NotificationStore.getInstance();
        NotificationStore.notifySettingsChanged(getApplicationContext());
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every control routed here must carry a tag, because the tag is the preference key.
        String key = buttonView.getTag().toString();
        if (isChecked && uiReady) {
            // Turning the ticker on saves it and updates the label. Without the accessibility
            // service it opens Gdpr with the "accessibility" extra; otherwise it checks listener
            // access, which may open the listener settings.
            if (buttonView == tickerSwitch) {
                savePreference(key, true);
                tickerEnabled = true;
                enabledStateText.setText(getString(R.string.enabled));
                if (!tas.serviceConnected) {
                    Intent intent = new Intent(this, Gdpr.class);
                    intent.putExtra("accessibility", true);
                    startActivity(intent);
                } else {
                    ensureNotificationAccess(false);
                }
            } else if (buttonView == replacerCheck) {
                // A non-premium user turning this on is sent to Pur and nothing is saved, so the
                // next onResume resets the checkbox to false.
                if (premium) {
                    savePreference(key, true);
                    replacerEnabled = true;
                    ensureNotificationAccess(false);
                } else {
                    startActivity(new Intent(this, Pur.class));
                }
            }
        } else if (!isChecked && uiReady) {
            if (buttonView == tickerSwitch) {
                savePreference(key, false);
                tickerEnabled = false;
                enabledStateText.setText(getString(R.string.disabled));
            } else if (buttonView == replacerCheck) {
                savePreference(key, false);
                replacerEnabled = false;
            }
        }
    }

    // returns whether notification access is granted; unless checkOnly, opens the listener settings when it is not
    public final boolean ensureNotificationAccess(boolean checkOnly) {
        // Access counts as granted if either this package list or NotificationManager reports it
        // for the listener component.
        boolean accessGranted = NotificationManagerCompat.getEnabledListenerPackages(SaDynamic.this).contains(getPackageName());
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.gartatra.notifications.notifications.listener".equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ComponentName componentName = new ComponentName("com.gartatra.notifications",
                "com.gartatra.notifications.notifications.listener");
        boolean accessGrantedAPI18 = notificationManager != null && notificationManager.isNotificationListenerAccessGranted(componentName);
        // When neither check passes and checkOnly is false, listenerPending is set and the
        // settings screen opens. False is still returned, since access is not yet granted when the
        // call returns.
        if (!accessGranted && !accessGrantedAPI18) {
            if (!checkOnly) {
                try {
                    listenerPending = true;
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                } catch (Exception e) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Clears the pending flag only when focus returns with the ticker enabled.
        if (hasFocus && tickerEnabled && listenerPending) {
            listenerPending = false;
        }
    }

    // the card name is encoded in the head's tag
    public void toggleCard(View view) {
        // A tag of "style_head" gives card "style". SaStyle is started with that card, then the
        // head's child TextView tagged "style" gets a check_all end drawable while keeping its
        // start drawable. The head therefore needs a child tagged with the card name.
        if (view.getTag() == null) return;
        String cardName = view.getTag().toString().replace("_head", "");
        Intent intent = new Intent(this, SaStyle.class);
        intent.putExtra("card", cardName);
        startActivity(intent);
        TextView label = view.findViewWithTag(cardName);
        Drawable[] compoundDrawablesRelative = label.getCompoundDrawablesRelative();
        label.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], null, getDrawable(R.drawable.check_all), null);
    }

    public final void showTestNotification(boolean full) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Returns silently when the user has blocked notifications for the app.
        if (!notificationManager.areNotificationsEnabled()) return;
        NotificationChannel channel = null;
        try {// dont crash if call cannot be made
            channel = notificationManager.getNotificationChannel("dynamicnotch");
        } catch (Exception ignored) {
        }
        // An existing channel is reused as is. A new one is created with sound, lights and
        // vibration off, and the system keeps a channel's user-facing settings once it exists.
        if (channel == null) {

            String name = "Dynamic Notch";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("dynamicnotch", name, importance);
            notificationChannel.setDescription("dynamicnotch");
            notificationChannel.setVibrationPattern(new long[]{0});

            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            // Register the channel with the system
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent action = new Intent("com.gartatra.notifications.fk");
        // Binding the package makes the broadcast reach only this app, which matches the
        // not-exported registration in onResume.
        action.setPackage("com.gartatra.notifications");
        PendingIntent actionPendingIntent;
        // From API 31 a mutability flag is mandatory; with request code 1 and FLAG_UPDATE_CURRENT,
        // each call reuses one PendingIntent and replaces its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            actionPendingIntent = PendingIntent.getBroadcast(this, 1, action, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            actionPendingIntent = PendingIntent.getBroadcast(this, 1, action, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String titleText = this.getString(R.string.noti_test);
        String bodyText = this.getString(R.string.noti_test_cnt);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "dynamicnotch");
        mBuilder.setSmallIcon(R.drawable.ic_notifications_white);
        mBuilder.setContentTitle(titleText);
        mBuilder.setContentText(bodyText);
        mBuilder.setAutoCancel(true);
        mBuilder.setGroup("dynamic");
        mBuilder.setColor(Color.parseColor("#ffd1d1"));
        // Both actions and the content tap send the same broadcast.
        mBuilder.addAction(0, getString(R.string.ok), actionPendingIntent);
        mBuilder.addAction(0, getString(R.string.agree), actionPendingIntent);
        mBuilder.setCategory(Notification.CATEGORY_SOCIAL);
        mBuilder.setContentIntent(actionPendingIntent);
        mBuilder.setOngoing(false);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification rawNotification = mBuilder.build();
        // Assigning flags directly replaces every flag the builder set, leaving only
        // FLAG_AUTO_CANCEL.
        rawNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed id means each new test replaces the previous one rather than stacking.
        notificationManager.notify(713095, rawNotification);
    }
}
