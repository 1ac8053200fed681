/*
 * Turns posted notifications into entries of the shared NotificationStore and shows them in
 * floating overlay windows: a Tv notch view, plus an optional RingView indicator and a pill-shaped
 * "bill" view, all placed near the display cutout. onListenerConnected measures the cutout on
 * hinged devices and then runs reloadSettings, which calls loadSettings and then setupViews to
 * build the windows. Posts go through onNotificationPosted, then shouldSkipNotification, then
 * processNotification. Storing an entry writes a timestamp under "notifyNotiChanged", and
 * onSharedPreferenceChanged turns that change into a notchHandler message. When heads-up
 * replacement is on, heads-ups are snoozed and the interruption filter is changed for a short
 * time, and the saved filter and policy are put back by later handler messages or on disconnect.
 * Window sizes come from notch geometry stored in dp, the placing mode and the current rotation.
 */
package com.gartatra.notifications.notifications;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RemoteViews;

import android.os.VibrationAttributes;

import callbacks.MessageCallback;
import callbacks.OpsWatcher;

import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.ui.card.RingView;
import com.gartatra.notifications.ui.card.Tv;
import com.gartatra.notifications.compat.ActivityStartHelper;

import com.gartatra.notifications.callback.GradientStyle;

import com.gartatra.notifications.model.NotificationData;

import util.ColorResolver;

import policy.NotificationPolicies;

import prefs.PrefsHelper;

import receivers.ActionReceiver;

import com.gartatra.notifications.data.NotificationStore;

import window.WindowUpdateTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class listener extends NotificationListenerService implements Handler.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, GradientStyle {
    /**
     * Public constant with the value 0; this class never reads it.
     */
    public static final int DEFAULT_STATE = 0;

    // Message ids handled by handleMessage
    private static final int EventRestoreDnd = 0;
    /**
     * Delayed follow-up after a snoozed heads-up. While dndPending is set it re-posts itself once,
     * one second later. Otherwise it puts back the saved policy and filter if dndOverride is set.
     */
    private static final int EventRestoreDndDelayed = -2;
    /**
     * Sent when "settingschanged" changes; it reloads every setting and cancels this app's own
     * posted notifications.
     */
    private static final int EventSettingsChanged = 200;
    /**
     * Sent when "premsettingschanged" changes; handleMessage takes no action for it and just
     * returns true.
     */
    private static final int EventPremSettingsChanged = 201;
    /**
     * Carries a notification key in obj, read from "notifyNotiClearedString"; handleMessage
     * cancels that notification in the system shade.
     */
    private static final int EventCancelNotification = 202;
    /**
     * Starts the heads-up test window; onNotificationPosted checks testStartTime against a
     * five-minute limit.
     */
    private static final int EventStartTest = 203;
    /**
     * Carries a key read from "notifyNotiRemovedString"; the handler snoozes that notification and
     * marks it to be ignored once.
     */
    private static final int EventSnoozeNotification = 2020;
    /**
     * Goes to notchHandler rather than handler, each time the store's change timestamp is written
     * and the ticker is on.
     */
    private static final int EVENT_NOTIFICATIONS_CHANGED = 3095;

    /**
     * Main overlay view. It is rebuilt in setupViews and set to null on disconnect or when
     * "notifyAsEnabled" finds tas.serviceConnected set, so every use checks it for null first.
     */
    public Tv notchView;
    /**
     * Created in loadSettings without reference counting and taken with a 4 s timeout in
     * showNotch.
     */
    public PowerManager.WakeLock partialWakeLock;
    public boolean touchFlag;
    /**
     * Second lock, created in loadSettings and taken for 660 s when the notch shows on AOD.
     */
    public PowerManager.WakeLock aodWakeLock;
    public boolean notchActive;
    public boolean expanded;
    /**
     * Bounds of a throwaway Tv measured in setupViews; createLayoutParams types 1 and 4 read it,
     * so setupViews must set it before adding the bill or ring windows.
     */
    public RectF notchBounds;
    /**
     * True while the notch is shown in lock-screen mode; it picks the lock-screen flag set in both
     * layout builders and turns blur off when expanded.
     */
    public boolean onLockScreen;
    public boolean hasHingeSensor;
    public boolean screenWakeRequested;
    public ActionReceiver actionReceiver;
    /**
     * Derived from "runstate": value 0 gives false here, any other value gives true.
     */
    public boolean showWhenLocked;
    /**
     * Derived from "runstate": value 1 gives false here. showNotch's gate reads showWhenLocked
     * while locked and this while unlocked, so runstate 0 shows unlocked only, 1 locked only, 2 both.
     */
    public boolean showWhenUnlocked;
    public OpsWatcher opsChangedListener;
    public boolean autoOnLock;
    public SharedPreferences sharedPreferences;
    public boolean blurOnLock;
    public boolean dontInLandscape;
    public RingView indicatorRing;
    public boolean layoutFlag;
    public View billView;
    public boolean indicatorsEnabled;
    public boolean progressEnabled;
    public boolean billShape;
    public boolean reminderEnabled;
    public boolean notchHole;
    public boolean hasNotch;
    public boolean advancedNotch;
    public boolean blurEnabled;
    public boolean showOnAod;
    /**
     * Placement mode that picks the window geometry in createTvLayoutParams and onExpandChanged;
     * modes 2, 3, 4, 6 and 7 have their own branches, and every other value uses a full-width
     * strip at the top.
     */
    public int placing;
    /**
     * Seconds before the auto-hide message fires; the value 1 turns the hide timer off in
     * onExpandChanged.
     */
    public int timing;
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    public int notchPosition; // 0=center, 1=right, -1=left
    public int animationStyle;
    public int notchWidthPx;
    public int notchHeightPx;
    public int notchLeftPx;
    public int notchTopPx;
    public int notchTopOffset;
    public int notchManualHeightPx;
    public Uri defaultRingtoneUri;
    public int notchManualWidthPx;
    /**
     * Interruption filter in place before this service changes it; onListenerDisconnected skips
     * restoring it when it is 0.
     */
    public int savedInterruptionFilter;
    public int cornerRadiusPx;
    public int screenState;
    public float notchWidthDp;
    /**
     * Notification policy in place before the override; reloadSettings and onNotificationPosted
     * capture it only while dndOverride is false, so the values saved before the first override
     * are kept.
     */
    public NotificationManager.Policy savedPolicy;
    public float notchHeightDp;
    public long testStartTime;
    public float notchLeftDp;
    public boolean testActive;
    public float notchTopDp;
    public boolean followDnd;
    public float cornerRadiusDp;
    public boolean musicEnabled;
    public float notchManualHeightDp;
    public boolean notificationsEnabled;
    public float notchManualWidthDp;
    public boolean ringerEnabled;
    public int reminderTimeMs;
    public boolean chargerEnabled;
    public int batteryLevel;
    public boolean tickerEnabled;
    public int ringerMode;
    /**
     * Heads-up replacement switch, loaded from "isreplacer" and forced true for five minutes after
     * a test start.
     */
    public boolean headsUpActive;
    public int activitySingleAction;
    public boolean canDrawOverlays;
    public int activityRightAction;
    public boolean connected;
    public int activityLeftAction;
    /**
     * Set while a replaced heads-up is in flight, so the first EventRestoreDndDelayed waits one more second.
     */
    public boolean dndPending;
    public int tickerStyle;
    /**
     * True while this service has changed the interruption filter and policy; every restore path
     * clears it.
     */
    public boolean dndOverride;
    public int screenRotation;
    public PowerManager.WakeLock wakeLock;
    public String notchType;
    /**
     * Keys of progress-like notifications already shown once. Later updates with the same key are
     * skipped until onNotificationRemoved drops the key.
     */
    public final HashSet progressNotificationKeys = new HashSet<>();
    /**
     * Keys of snoozed heads-ups that the system removed with the snooze reason while replacement
     * was on.
     */
    public final ArrayList pendingRemovalKeys = new ArrayList<>();
    /**
     * Keys that the next onNotificationPosted must drop once; each key is removed when it is seen
     * or when it is removed.
     */
    public final ArrayList ignoredNotificationKeys = new ArrayList<>();
    /**
     * Keys of heads-ups this service snoozed. A repost of one of them triggers sound and vibration
     * instead of normal processing.
     */
    public final ArrayList snoozedNotificationKeys = new ArrayList<>();
    /**
     * Channel sound per notification key, recorded in shouldSkipNotification and removed after
     * message -1 plays it. Access order is off, so entries keep insertion order.
     */
    public final LinkedHashMap soundByKey = new LinkedHashMap<>(16, 0.75F, false);
    /**
     * Channel vibration pattern per key, with the same lifecycle as soundByKey.
     */
    public final LinkedHashMap vibrationByKey = new LinkedHashMap<>(16, 0.75F, false);
    /**
     * Main-looper handler whose callback is handleMessage; ensureHandler recreates it if it is
     * ever null.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Fixed at 2 in the constructor; the placing 4 and 7 formulas subtract it or test it.
     */
    public final int bottomGap;
    /**
     * Local copy of the notifications the view shows. refreshNotifications refills it from
     * NotificationStore, and its emptiness decides whether the notch may hide.
     */
    public final LinkedHashMap activeNotifications;
    public final Handler mainHandler;
    public boolean screenOff;
    /**
     * Timer handler for the notch. Message 0 is the auto-hide, -1 the expanded timeout and -6 is
     * sent from showNotch; its callback object is built here with this service.
     */
    public final Handler notchHandler;

    /**
     * Runs before the service has a Context, so only the handlers and collections are built here;
     * resources are first read in loadSettings.
     */
    public listener() {
        bottomGap = 2;
        activeNotifications = new LinkedHashMap<>(16, 0.75F, false);
        mainHandler = new Handler(Looper.getMainLooper());
        screenOff = false;
        notchHandler = new Handler(Looper.getMainLooper(), new MessageCallback(0, this));
    }

    /**
     * Truncates toward zero: 75 dp at density 2.75 gives 206.25, so 206 px.
     */
    public static int dpToPx(float dp, listener service) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                service.getResources().getDisplayMetrics());
    }

    /**
     * Uses the display's physical dpi, so 2 mm at xdpi 400 gives 2 × 400 / 25.4 = 31.49, stored as
     * 31 px.
     */
    public static int mmToPx(int mm, listener service) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm,
                service.getResources().getDisplayMetrics());
    }

    /**
     * Reads the platform dimen by name through getIdentifier; an id of 0 means the resource is
     * absent.
     */
    public static int getDefaultNotchSize(listener service) {
        int identifier = service.getResources()
                .getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        if (identifier > 0) {
            return service.getResources().getDimensionPixelSize(identifier);
        }
        // Fallback of 24 dp rounded up: at density 2.75 this is 66 px.
        return (int) Math.ceil(service.getResources().getDisplayMetrics().density * 24.0F);
    }

    /**
     * Returns null for a missing key or for a value that is not a CharSequence. Spans are dropped
     * by toString, so callers always receive a plain String.
     */
    public static String getBundleText(Bundle bundle, String key) {
        String result = null;
        Object chars = bundle.get(key);
        if (chars != null) {
            if (chars instanceof String) {
                result = (String) chars;
            } else if (chars instanceof SpannableString) {
                result = chars.toString();
            } else if (chars instanceof CharSequence) {
                result = chars.toString();
            }
        }
        return result;
    }

    /**
     * Fills the geometry and behavior fields from PrefsHelper prefs and system services. It must
     * run before setupViews, because createLayoutParams and createTvLayoutParams read these
     * fields.
     */
    public final void loadSettings() {
        onLockScreen = false;
        // Display 0 is read for state, rotation and real size; if the service is missing, the size
        // stays 0 × 0.
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            screenState = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState();
        }
        if (displayManager != null) {
            screenRotation = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        }
        screenRotation = 0;
        screenOff = screenState != Display.STATE_ON;
        Point point = new Point();
        if (displayManager != null) {
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point);
        }
        screenWidth = point.x;
        screenHeight = point.y;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Both locks turn off reference counting, so repeated acquire calls do not stack and one
        // release frees the lock.
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notiguy:pdi");
        partialWakeLock.setReferenceCounted(false);
        aodWakeLock = powerManager.newWakeLock(1073741952, "notiguy:diaod");
        aodWakeLock.setReferenceCounted(false);
        // Prefs come from PrefsHelper, which is a different source from the "settingsPref" file
        // watched in onCreate.
        SharedPreferences prefs = PrefsHelper.getPrefs(getApplicationContext());
        // With the advanced notch on, notchHole follows this type: "o" and "oo" count as holes,
        // and other types do not.
        notchType = prefs.getString("notchType", "o");
        prefs.getBoolean("hideInLandscape", false);
        prefs.getBoolean("unlockedOnly", false);
        advancedNotch = prefs.getBoolean("isAdvancedNotch", false);
        prefs.getBoolean("isHaptic", false);
        prefs.getInt("display_when", 0);
        hasNotch = prefs.getBoolean("isnotch", false);
        notchHole = prefs.getBoolean("notchIsHole", true);
        if (advancedNotch) {
            notchHole = notchType.equals("o") || notchType.equals("oo");
        }
        blurOnLock = prefs.getBoolean("isBlurOnLock", false);
        autoOnLock = prefs.getBoolean("isautoOnLock", false);
        prefs.getBoolean("premium", false);
        prefs.getInt("activities_how", 0);
        activitySingleAction = prefs.getInt("activities", 0);
        prefs.getInt("activities", 0);
        prefs.getInt("activities_double", 0);
        prefs.getInt("activities_long", 0);
        activityRightAction = prefs.getInt("activities_right", 0);
        activityLeftAction = prefs.getInt("activities_left", 0);
        progressEnabled = prefs.getBoolean("isProgresser", false);
        indicatorsEnabled = prefs.getBoolean("isIndicateCharging", false)
                || prefs.getBoolean("isIndicateStatus", false)
                || prefs.getBoolean("isIndicateFull", false) || prefs.getBoolean("isIndicateLow", false)
                || progressEnabled;
        prefs.getBoolean("hasIndicateFunctionsLauncher", false);
        // Example: runstate 2 makes both flags true, so the notch may show locked and unlocked.
        int runState = prefs.getInt("runstate", 0);
        showWhenLocked = runState != 0;
        showWhenUnlocked = runState != 1;
        billShape = prefs.getBoolean("isBillShape", false);
        reminderEnabled = prefs.getBoolean("isReminder", false);
        // Stored in seconds; the default 8 becomes 8000 ms.
        reminderTimeMs = prefs.getInt("reminderTime", 8) * 1000;
        prefs.getInt("reminderLimit", 0);
        dontInLandscape = prefs.getBoolean("dontInLandscape", false);
        prefs.getBoolean("iscover", false);
        prefs.getBoolean("showclock", true);
        timing = prefs.getInt("timing", 8);
        prefs.getInt("size", 0);
        notchPosition = prefs.getInt("notch_position", 0);
        showOnAod = prefs.getBoolean("showOnAod", false);
        blurEnabled = prefs.getBoolean("isblur", false);
        // Default ticker style 2; style 97 forces placing 1 whatever was stored.
        tickerStyle = prefs.getInt("ticker_style", 2);
        placing = prefs.getInt("placing", 0);
        if (tickerStyle == 97) {
            placing = 1;
        }
        animationStyle = prefs.getInt("animation", 1);
        // Ringer mode is read once here; later changes come only through the RINGER_MODE_CHANGED
        // receiver that setupViews registers.
        ringerMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        notchWidthPx = prefs.getInt("notchwidth", 75);
        notchHeightPx = prefs.getInt("notchhight", 75);
        notchLeftPx = prefs.getInt("notchLeft", 0);
        notchTopPx = prefs.getInt("notchTop", 0);
        notchManualHeightPx = prefs.getInt("notchManualHeight", 0);
        notchManualWidthPx = prefs.getInt("notchManualWidth", 0);
        // Corner radius starts at 8 px and has no stored dp value; the 999713 marker makes the
        // pass below derive its dp from those 8 px.
        cornerRadiusPx = 8;
        cornerRadiusDp = 999713.0F;
        // 999713 marks a value that was never stored in dp
        notchWidthDp = prefs.getFloat("notchwidth_dp", 999713.0F);
        notchHeightDp = prefs.getFloat("notchhight_dp", 999713.0F);
        notchLeftDp = prefs.getFloat("notchLeft_dp", 999713.0F);
        notchTopDp = prefs.getFloat("notchTop_dp", 999713.0F);
        notchManualHeightDp = prefs.getFloat("notchManualHeight_dp", 999713.0F);
        notchManualWidthDp = prefs.getFloat("notchManualWidth_dp", 999713.0F);
        // Older entries may exist only in px. Each missing dp value is derived from its px value
        // at the current density, for example 75 px at density 2.5 gives 30 dp.
        if (notchWidthDp == 999713.0F) {
            notchWidthDp = pxToDp(notchWidthPx);
        }
        if (notchLeftDp == 999713.0F) {
            notchLeftDp = pxToDp(notchLeftPx);
        }
        if (notchTopDp == 999713.0F) {
            notchTopDp = pxToDp(notchTopPx);
        }
        if (notchHeightDp == 999713.0F) {
            notchHeightDp = pxToDp(notchHeightPx);
        }
        if (notchManualHeightDp == 999713.0F) {
            notchManualHeightDp = pxToDp(notchManualHeightPx);
        }
        if (notchManualWidthDp == 999713.0F) {
            notchManualWidthDp = pxToDp(notchManualWidthPx);
        }
        if (cornerRadiusDp == 999713.0F) {
            cornerRadiusDp = pxToDp(cornerRadiusPx);
        }
        // All px values are rebuilt from dp so they follow the current density: 30 dp at density
        // 2.5 gives 75 px again.
        notchWidthPx = dpToPx(notchWidthDp, this);
        notchHeightPx = dpToPx(notchHeightDp, this);
        notchLeftPx = dpToPx(notchLeftDp, this);
        notchTopPx = dpToPx(notchTopDp, this);
        notchManualHeightPx = dpToPx(notchManualHeightDp, this);
        notchManualWidthPx = dpToPx(notchManualWidthDp, this);
        cornerRadiusPx = dpToPx(cornerRadiusDp, this);
        // A centered notch is placed from the screen width: 1080 wide and 206 px notch gives 540 −
        // 103 = 437.
        if (notchPosition == 0) {
            notchLeftPx = screenWidth / 2 - notchWidthPx / 2;
        }
        // A manual width replaces the measured width only in advanced mode, and only when it is
        // non-zero.
        if (advancedNotch) {
            int manualWidth = notchManualWidthPx;
            if (manualWidth != 0) {
                notchWidthPx = manualWidth;
            }
        }
        // On hinged devices the placing depends on the aspect ratio of the screen. A stored
        // placing of 0 becomes 5 and tells the view so.
        if (hasHingeSensor) {
            int storedPlacing = prefs.getInt("placing", 0);
            int height = screenHeight;
            int width = screenWidth;
            // A tall outer screen of 2400 × 1080 passes (1320 > 540). An unfolded 2208 × 1768
            // fails (440 > 884 is false), so placing keeps its loaded value.
            if (height - width > width / 2) {
                if (storedPlacing == 0) {
                    placing = 5;
                    Tv tv = notchView;
                    if (tv != null) {
                        tv.setPlacing(true);
                    }
                } else {
                    placing = storedPlacing;
                    Tv tv = notchView;
                    if (tv != null) {
                        tv.setPlacing(false);
                    }
                }
            }
        }
        // With a notch and no stored top, the offset is half the platform cutout size if that is
        // at least the corner radius, otherwise the radius. For example, a size of 66 and a radius
        // of 22 give 33.
        int defaultNotchSize = getDefaultNotchSize(this);
        if (hasNotch && notchTopPx == 0) {
            if (defaultNotchSize != 0 && defaultNotchSize >= cornerRadiusPx) {
                notchTopOffset = defaultNotchSize / 2;
            } else {
                notchTopOffset = cornerRadiusPx;
            }
        } else {
            notchTopOffset = notchTopPx;
        }
        // The battery level seeds RingView in setupViews; later changes arrive through the
        // BATTERY_CHANGED action registered there.
        BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        int width = notchWidthPx;
        int height = notchHeightPx;
        int minSize = (int) (getResources().getDisplayMetrics().density * 12.0F);
        Math.max((int) (width * 0.2F), minSize);
        Math.max((int) (height * 0.2F), minSize);
        // Same fallback rule as getDefaultNotchSize: the platform dimen if it exists, otherwise 24
        // dp rounded up.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier)
                : (int) Math.ceil(24 * getResources().getDisplayMetrics().density);
    }

    /**
     * Empties only the local map, not NotificationStore, and cancels the auto-hide. The map is
     * empty right after clear, so the block below always marks the view empty and leaves
     * lock-screen mode.
     */
    public final void clearAllNotifications() {
        LinkedHashMap map = activeNotifications;
        map.clear();
        notchHandler.removeMessages(0);
        if (map.isEmpty()) {
            notchActive = false;
            Tv tv = notchView;
            if (tv != null) {
                tv.setIsEmpty(true);
            }
            onLockScreen = false;
        }
        Tv tv = notchView;
        if (tv != null) {
            tv.reset();
        }
        View view = notchView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Hiding comes before updateViewVisibility, so the ring and bill are shown again
        // afterwards if they are enabled.
        hideViews();
        updateViewVisibility();
    }

    /**
     * Removes the entry from the shared store only if it is there; keys the store never held are
     * ignored.
     */
    public final void dismissNotification(StatusBarNotification sbn) {
        String key = sbn.getKey();
        if (!NotificationStore.getInstance().notifications.containsKey(key)) {
            return;
        }
        NotificationStore.getInstance().removeNotification(getApplicationContext(), key);
    }

    /**
     * Detaches only views still attached to a window. Pending animations are cancelled first, and
     * any window manager exception is swallowed so teardown can go on.
     */
    public final void removeViewSafely(View view) {
        if (view != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    if (view.isAttachedToWindow()) {
                        view.animate().cancel();
                        view.clearAnimation();
                        windowManager.removeViewImmediate(view);
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Flags every entry of the shared NotificationStore as shown. showNotch calls this when the
     * notch goes up on the lock screen or on AOD.
     */
    public final void markNotificationsShown() {
        NotificationStore.getInstance().markAllShown();
    }

    /**
     * Returns true when the notification must not be shown. A null notification is skipped.
     * Foreground-service and group-summary posts are kept only as enabled media. Media from an
     * enabled app with music on is kept without the importance checks. Everything else must pass
     * notificationsEnabled, channel importance, the once-only progress rule, bubble suppression, a
     * fixed-id check and a per-package switch.
     */
    public final boolean shouldSkipNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (notification != null) {
            boolean hasMediaSession = notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION);
            int flags = notification.flags;
            if ((flags & Notification.FLAG_FOREGROUND_SERVICE) == 0 && (flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                boolean hasProgress = notification.extras.containsKey(Notification.EXTRA_PROGRESS);
                HashSet progressKeys = this.progressNotificationKeys;
                // Progress notifications are shown only once
                if (hasProgress) {
                    int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS);
                    int progressMax = notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
                    boolean progressIndeterminate = notification.extras
                            .getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);
                    // Every update of a determinate post gives the ring its percentage; with the
                    // progress ring on, "notichanged" takes it to the ring of either service.
                    if (!progressIndeterminate && progressMax > 0) {
                        NotificationStore store = NotificationStore.getInstance();
                        synchronized (store) {
                            store.progressText = String.valueOf(progress * 100 / progressMax);
                        }
                        if (this.progressEnabled) {
                            NotificationStore.signal(this, "notichanged");
                        }
                    }
                    boolean chronometer = notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER, false);
                    boolean chronometerCountDown = notification.extras
                            .getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN, false);
                    // A progress notification counts as progress here only if it is indeterminate,
                    // has a chronometer or a positive max. Its first post records the key, and
                    // every later update is skipped.
                    if (progressIndeterminate || chronometer || chronometerCountDown || progressMax > 0) {
                        String key = sbn.getKey();
                        if (progressKeys.contains(key)) {
                            return true;
                        }
                        progressKeys.add(key);
                    }
                }
                // For a media post from an enabled app with music on, this condition is false and
                // the method falls to the final return false.
                if (!this.musicEnabled || !hasMediaSession || !isMusicAppEnabled(this, sbn.getPackageName())) {
                    if (!this.notificationsEnabled) {
                        return true;
                    }
                    NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
                    getCurrentRanking().getRanking(sbn.getKey(), ranking);
                    NotificationChannel channel = ranking.getChannel();
                    // A missing channel or an importance of NONE or MIN skips the post; the
                    // channel comes from the current ranking for this key.
                    if (channel == null || channel.getImportance() == NotificationManager.IMPORTANCE_NONE
                            || channel.getImportance() == NotificationManager.IMPORTANCE_MIN) {
                        return true;
                    }
                    // Low-importance posts carrying any progress extra get the same once-per-key
                    // rule, even without the indeterminate, chronometer or max conditions above.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_LOW
                            && notification.extras.containsKey(Notification.EXTRA_PROGRESS)) {
                        String key = sbn.getKey();
                        if (progressKeys.contains(key)) {
                            return true;
                        }
                        progressKeys.add(key);
                    }
                    // A bubble whose notification is suppressed is also taken out of the store, so
                    // the notch drops it.
                    if (notification.getBubbleMetadata() != null
                            && notification.getBubbleMetadata().isNotificationSuppressed()) {
                        dismissNotification(sbn);
                        return true;
                    }
                    // One fixed notification id is always skipped.
                    if (sbn.getId() == 999713095) {
                        return true;
                    }
                    SharedPreferences prefs = PrefsHelper.getPrefs(getApplicationContext());
                    String prefKey = "noti_enabled_" + sbn.getPackageName();
                    String pkg = sbn.getPackageName();
                    // The per-package switch defaults to true only for packages that have a launch
                    // intent, so apps without a launcher entry are off unless turned on.
                    if (!prefs.getBoolean(prefKey, getPackageManager().getLaunchIntentForPackage(pkg) != null)) {
                        return true;
                    }
                    try {
                        // The channel sound and vibration are recorded for message -1, which
                        // replays them for snoozed heads-ups. A failure here still lets the post
                        // through.
                        Uri sound = channel.getSound();
                        long[] vibrationPattern = channel.getVibrationPattern();
                        this.soundByKey.put(sbn.getKey(), sound);
                        this.vibrationByKey.put(sbn.getKey(), vibrationPattern);
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            } else if (!this.musicEnabled || !hasMediaSession || !isMusicAppEnabled(this, sbn.getPackageName())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Puts the view on screen. forceTicker is true from refreshNotifications, which sets the data
     * itself and must not restart the auto-hide timer.
     */
    public final void showNotch(boolean forceTicker) {
        Handler timerHandler = notchHandler;
        if (!forceTicker) {
            Tv tv = notchView;
            if (tv != null) {
                tv.setData(activeNotifications);
            }
        }
        if (notchView != null) {
            // screenOff gets the opposite of isScreenUnlocked, so from here on it is true when the
            // keyguard is locked or isInteractive returns false.
            screenOff = !isScreenUnlocked();
            // isDozing is the AOD test; it decides between the
            // lock-screen branch and the AOD branch below.
            boolean isAod = ColorResolver.isDozing(this);
            Tv tv = notchView;
            if (tv != null) {
                boolean wasOff;
                if (!screenOff) {
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (screenOff || !keyguardManager.isKeyguardLocked() || notchView.getVisibility() != View.VISIBLE) {
                        wasOff = false;
                    } else {
                        wasOff = true;
                    }
                } else {
                    wasOff = true;
                }
                tv.setInitialScreenStateWasOff(wasOff);
            }
            // Rotations 1 and 3 are the landscape values, so with dontInLandscape set, nothing is
            // shown in landscape.
            if (dontInLandscape) {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getRotation();
                if (rotation == 3 || rotation == 1) {
                    return;
                }
            }
            try {
                // While locked (screenOff true) the notch needs showWhenLocked (runstate not 0);
                // while unlocked it needs showWhenUnlocked (runstate not 1), as in tas.
                if ((showWhenLocked || !screenOff) && (showWhenUnlocked || screenOff)) {
                    timerHandler.removeMessages(0);
                    notchView.setVisibility(View.VISIBLE);
                    notchActive = true;
                    boolean whenLocked = showWhenLocked;
                    // The three branches choose lock-screen mode, AOD mode with the 660 s AOD
                    // lock, or plain mode; the first two also mark the store's entries as shown.
                    if (whenLocked && (!isAod || isAod && !showOnAod) && screenOff) {
                        markNotificationsShown();
                        try {
                            PowerManager.WakeLock lock = partialWakeLock;
                            if (lock != null && !lock.isHeld()) {
                                // Timed acquire for 4 s; a lock already held is not taken again.
                                partialWakeLock.acquire(4000L);
                            }
                        } catch (Exception e) {}
                        // Message -6 is queued on notchHandler 1.5 s later.
                        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(-6), 1500L);
                        onLockScreen = true;
                        notchView.setIsOnLock(true);
                    } else if (whenLocked && isAod && showOnAod) {
                        markNotificationsShown();
                        PowerManager.WakeLock lock = aodWakeLock;
                        if (lock != null && !lock.isHeld()) {
                            try {
                                aodWakeLock.acquire(660000L);
                            } catch (Exception e) {}
                        }
                        onLockScreen = false;
                        notchView.setIsOnLock(false);
                    } else {
                        onLockScreen = false;
                        notchView.setIsOnLock(false);
                    }
                    // Schedule auto-hide
                    if (!forceTicker) {
                        timerHandler.removeMessages(0);
                        // The timing is in seconds: timing 8 queues message 0 after 8000 ms. The
                        // old message 0 is removed first, so only one hide is pending.
                        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), timing * 1000);
                    }
                    // Params are rebuilt on each show because placing and lock-screen mode may
                    // have changed; addViewToWindow adds the view or updates it.
                    WindowManager.LayoutParams tvParams = createTvLayoutParams(notchView);
                    addViewToWindow(notchView, tvParams);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Marks the entry as seen in both the local map and the store, but deletes it only from the
     * local map; the store keeps the flagged entry.
     */
    @Override
    public final void onNotificationRemoved(String key) {
        LinkedHashMap map = activeNotifications;
        NotificationData data = (NotificationData) map.get(key);
        if (data != null) {
            data.seen = true;
        }
        NotificationData storedData = NotificationStore.getInstance().notifications.get(key);
        if (storedData != null) {
            storedData.seen = true;
        }
        map.remove(key);
        try {
            // When the last local entry is gone, the overlay hides and the hide timer is
            // cancelled. The view is reset only while it has a parent.
            if (map.isEmpty()) {
                hideViews();
                updateViewVisibility();
                notchHandler.removeMessages(0);
                View view = notchView;
                if (view != null && view.getParent() != null) {
                    notchView.reset();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Part of the card's event contract; this service does nothing on a vertical swipe.
     */
    @Override
    public final void onOpenNotifications() {}

    /**
     * Builds a NotificationData for a post that passed shouldSkipNotification and puts it in the
     * shared store. The title and text come from messages, then extras, then RemoteViews text. A
     * media post is stored only if music is on and the session is playing. Each store write is
     * announced through the settingsPref timestamp.
     */
    public final void processNotification(StatusBarNotification sbn) {
        if (!shouldSkipNotification(sbn)) {
            String packageName = sbn.getPackageName();
            String key = sbn.getKey();
            int id = sbn.getId();
            Notification notification = sbn.getNotification();
            long when = notification.when;
            Bundle extras = notification.extras;
            boolean isMusic = extras.containsKey(Notification.EXTRA_MEDIA_SESSION);
            // Skip notifications that are already stored
            if (!isMusic && id != 713095 && id != 713095999) {
                // Detects a repeat of a post already stored: the same tag value (built from the id
                // as text), the same key and the same when time. The two fixed ids that get
                // test_img below are never checked.
                NotificationStore store = NotificationStore.getInstance();
                String tagToQuery = String.valueOf(id);
                for (Object value : store.notifications.values()) {
                    NotificationData data = (NotificationData) value;
                    if (data.tag.equals(tagToQuery) && data.key.equals(key) && data.postTime == when) {
                        return;
                    }
                }
            }
            Pair notificationText;
            // Messaging-style posts are flattened with one line per message. Example: a group with
            // messages "hi" and "ok" from A gives "A: hi\nA: ok\n", which is trimmed when the data
            // is built.
            if (!notification.extras.containsKey(Notification.EXTRA_MESSAGES)) {
                notificationText = new Pair<>(null, null);
            } else {
                Parcelable[] messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                if (messages != null) {
                    String conversationTitle = notification.extras.getString(Notification.EXTRA_CONVERSATION_TITLE);
                    boolean isGroupConversation = notification.extras
                            .getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION);
                    StringBuilder messageBuilder = new StringBuilder();
                    for (Parcelable message : messages) {
                        Bundle messageBundle = (Bundle) message;
                        // The "sender: " prefix is used only for group conversations; one-to-one
                        // chats list the bare texts.
                        if (isGroupConversation && messageBundle.containsKey("sender")) {
                            messageBuilder.append(messageBundle.get("sender"));
                            messageBuilder.append(": ");
                        }
                        messageBuilder.append(getBundleText(messageBundle, "text"));
                        messageBuilder.append("\n");
                    }
                    notificationText = new Pair<>(conversationTitle, messageBuilder.toString());
                } else {
                    notificationText = new Pair<>(null, null);
                }
            }

            // The conversation title from a messaging post takes priority; otherwise EXTRA_TITLE
            // is used, which may still be null.
            String title;
            if (notificationText.first != null) {
                title = (String) notificationText.first;
            } else {
                title = getBundleText(notification.extras, Notification.EXTRA_TITLE);
            }

            // Text priority is the flattened messages, then a non-null big text, then EXTRA_TEXT.
            String text;
            if (notificationText.second != null) {
                text = (String) notificationText.second;
            } else {
                Bundle textExtras = notification.extras;
                if (textExtras.containsKey(Notification.EXTRA_BIG_TEXT)
                        && getBundleText(textExtras, Notification.EXTRA_BIG_TEXT) != null) {
                    text = getBundleText(textExtras, Notification.EXTRA_BIG_TEXT);
                } else {
                    text = getBundleText(textExtras, Notification.EXTRA_TEXT);
                }
            }

            // Without title and text, read the texts set on the RemoteViews
            if (text == null && title == null) {
                // The expanded view is tried before the collapsed one, and a builder rebuilt from
                // the notification is tried when a view field is empty. Failures of the rebuild
                // leave the view null.
                RemoteViews contentView = notification.bigContentView;
                if (contentView == null) {
                    contentView = null;
                    try {
                        contentView = Notification.Builder.recoverBuilder(this, notification).createBigContentView();
                    } catch (SecurityException e) {}
                }
                if (contentView == null) {
                    contentView = notification.contentView;
                    if (contentView == null) {
                        contentView = null;
                        try {
                            contentView = Notification.Builder.recoverBuilder(this, notification).createContentView();
                        } catch (SecurityException | NullPointerException | IllegalArgumentException e) {}
                    }
                }
                if (contentView != null) {
                    ArrayList scrapedTexts = new ArrayList<>();
                    // Any failure stops scanning but keeps the texts found so far
                    try {
                        // Reflects over the RemoteViews action list and keeps each action's
                        // "value" field, in order, where it is text. Other values and actions
                        // with no such field are passed over.
                        Field[] declaredFields = contentView.getClass().getDeclaredFields();
                        for (Field declaredField : declaredFields) {
                            if (!declaredField.getName().equals("mActions")) {
                                continue;
                            }
                            declaredField.setAccessible(true);
                            ArrayList actions = (ArrayList) declaredField.get(contentView);
                            int size = actions.size();
                            for (int index = 0; index < size; index++) {
                                Object action = actions.get(index);
                                Object value = null;
                                for (Field field : action.getClass().getDeclaredFields()) {
                                    field.setAccessible(true);
                                    String name = field.getName();
                                    if (name.equals("value")) {
                                        value = field.get(action);
                                    } else if (field.getName().equals("type")) {
                                        field.getInt(action);
                                    } else if (field.getName().equals("viewId")) {
                                        field.getInt(action);
                                    }
                                }
                                if (value instanceof CharSequence) {
                                    scrapedTexts.add(value.toString());
                                }
                            }
                        }
                    } catch (Exception e) {}
                    // The first scraped text becomes the title and the second the text; any texts
                    // after those are ignored.
                    if (scrapedTexts.size() > 1) {
                        title = (String) scrapedTexts.get(0);
                        text = (String) scrapedTexts.get(1);
                    } else if (scrapedTexts.size() == 1) {
                        title = (String) scrapedTexts.get(0);
                    }
                }
            }

            // Without a large icon, the icon of the sender of the last message is used, if that
            // sender has one.
            Notification.Action[] actions = notification.actions;
            Icon largeIcon = notification.getLargeIcon();
            if (largeIcon == null) {
                Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                if (messages != null && messages.length > 0) {
                    Person sender = (Person) ((Bundle) messages[messages.length - 1]).getParcelable("sender_person");
                    if (sender != null) {
                        largeIcon = sender.getIcon();
                    }
                }
            }
            // These two fixed ids get the bundled test_img, decoded at half size (inSampleSize 2)
            // in ARGB_8888.
            if (sbn.getId() == 713095 || sbn.getId() == 713095999) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inDither = false;
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                largeIcon = Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(),
                        com.gartatra.notifications.R.drawable.test_img, options));
            }

            // Single spaces replace null values so later calls cannot hit null; trim turns them
            // into empty strings.
            if (title == null) {
                title = " ";
            }
            if (text == null) {
                text = " ";
            }

            int smallIconRes = 0;
            // getResId can throw for icons that are not resources, and then the id stays 0.
            try {
                smallIconRes = notification.getSmallIcon() != null ? notification.getSmallIcon().getResId()
                        : extras.getInt(Notification.EXTRA_SMALL_ICON);
            } catch (Exception e) {}

            // mode 1 marks a media notification
            int playbackState;
            // Set to 1 only for posts with a media session; all others stay 0 and are stored at
            // once.
            int mode;
            if (isMusic) {
                if (this.musicEnabled) {
                    playbackState = 0;
                    try {
                        // The playback state comes from a controller built on the session token;
                        // any failure leaves it 0, which counts as not playing.
                        playbackState = new MediaController(getApplicationContext(),
                                (MediaSession.Token) extras.get(Notification.EXTRA_MEDIA_SESSION)).getPlaybackState()
                                .getState();
                    } catch (Exception e) {}
                    NotificationStore store = NotificationStore.getInstance();
                    // currentKey is written while holding the store's lock; an empty key is stored
                    // as "".
                    synchronized (store) {
                        store.currentKey = key != null ? key : "";
                    }
                } else {
                    playbackState = 0;
                }
                mode = 1;
            } else {
                playbackState = 0;
                mode = 0;
            }

            boolean headsUp = isHeadsUpNotification(sbn);
            // One of the fixed ids is always treated as a heads-up.
            boolean isHeadsUp = sbn.getId() == 713095999 ? true : headsUp;
            int customColor = notification.color;
            // Posts from this package get a fixed color in place of the notification's own color.
            if (packageName.equals("com.spotify.music")) {
                customColor = Color.GREEN; // Spotify = green
            }
            // The id as text is the entry's tag, which the repeat check above compares.
            NotificationData data = new NotificationData(key, String.valueOf(id), smallIconRes, title.toString().trim(),
                    text.toString().trim(), packageName, notification.contentIntent, mode, largeIcon, when, actions,
                    customColor, isHeadsUp);

            // Media notifications are stored only while playing
            if (mode != 0) {
                boolean music = this.musicEnabled;
                // Only music on, media and state 3 fall through to storing. With music on and
                // another state, the state is read again; if still not 3, currentKey is cleared
                // and the entry leaves the store. Media posts with music off are never stored.
                if (!music || mode != 1 || playbackState != PlaybackState.STATE_PLAYING) {
                    if (music && mode == 1 && playbackState != PlaybackState.STATE_PLAYING) {
                        try {
                            if (new MediaController(getApplicationContext(),
                                    (MediaSession.Token) extras.get(Notification.EXTRA_MEDIA_SESSION))
                                    .getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
                                NotificationStore store = NotificationStore.getInstance();
                                synchronized (store) {
                                    store.currentKey = "";
                                }
                                dismissNotification(sbn);
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    return;
                }
            }
            NotificationStore store = NotificationStore.getInstance();
            Context applicationContext = getApplicationContext();
            Map notifications = store.notifications;
            // Removing the key before the put means the entry is inserted again rather than
            // updated in place.
            notifications.remove(key);
            notifications.put(key, data);
            // A new nanoTime value makes every write a real change, so the listener in
            // onSharedPreferenceChanged fires each time and sends EVENT_NOTIFICATIONS_CHANGED.
            applicationContext.getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                    .putLong("notifyNotiChanged", System.nanoTime()).apply();
            try {
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null) {
                    // The listener's wake lock is taken for 4 s after each stored post; it is null
                    // until onListenerConnected creates it.
                    lock.acquire(4000L);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * The view's clear request goes straight to clearAllNotifications, which leaves the shared
     * store as it is.
     */
    @Override
    public final void onClearAll() {
        clearAllNotifications();
    }

    /**
     * Switches the notch window between touchable and not touchable by clearing or setting flag
     * bits. Placings 4 and 7 change an extra group of bits. Making it touchable also cancels both
     * timers, so the notch cannot hide while in use.
     */
    @Override
    public final void setTouchable(boolean touchable) {
        View view = this.notchView;
        if (view != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            if (touchable) {
                this.notchHandler.removeMessages(-1);
                this.notchHandler.removeMessages(0);
                layoutParams.flags &= -41;
                int currentPlacing = this.placing;
                if (currentPlacing == 4 || currentPlacing == 7) {
                    layoutParams.flags &= -131113;
                }
            } else {
                layoutParams.flags |= 40;
                int currentPlacing = this.placing;
                if (currentPlacing == 4 || currentPlacing == 7) {
                    layoutParams.flags |= 131112;
                }
            }
            try {
                this.notchView.setLayoutParams(layoutParams);
                // Only a window that is attached and has a parent is updated; otherwise the new
                // params wait for the next addView.
                if (this.notchView.getParent() != null && this.notchView.isAttachedToWindow()) {
                    ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this.notchView,
                            layoutParams);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Called when the view expands or collapses. On expand it sets the timeout, builds full params
     * from the expanded bounds and re-adds the window. On collapse it restores the normal params
     * and restarts the hide timer.
     */
    @Override
    public final void onExpandChanged(boolean expand, boolean briefly, boolean timed) {
        Handler timerHandler = notchHandler;
        if (expand) {
            timerHandler.removeMessages(-1);
            timerHandler.removeMessages(0);
            // Timeout choice: briefly without timed gives 4 s; timed with timing 5 gives 5 s;
            // neither flag gives 60 s; timed with timing 1 sets no timer.
            if (briefly && !timed) {
                timerHandler.sendEmptyMessageDelayed(-1, 4000L);
            } else if (timed && timing != 1) {
                timerHandler.sendMessageDelayed(timerHandler.obtainMessage(-1), timing * 1000);
            } else if (!timed) {
                timerHandler.sendEmptyMessageDelayed(-1, 60000L);
            }
            Tv tv = notchView;
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            RectF bounds = tv.getBounds();
            int width = screenWidth;
            int placingMode = placing;
            int x;
            int y;
            // First-pass position from the collapsed bounds, in the same cases as
            // createTvLayoutParams; the expanded bounds later overwrite the size and position.
            if (placingMode == 2) {
                x = width / 2 - (int) bounds.width() / 2;
                y = screenHeight - (int) bounds.height() - statusBarHeight * 2;
            } else if (placingMode == 3) {
                width = (int) bounds.width();
                x = screenWidth / 2 - (int) bounds.width() / 2;
                y = (int) bounds.bottom;
            } else if (placingMode == 4) {
                width = (int) bounds.width();
                x = screenWidth - (int) bounds.width();
                y = screenHeight / 2 + (int) bounds.height() / 2;
            } else if (placingMode != 7) {
                width = placingMode == 6 ? (int) bounds.width() : width;
                x = 0;
                y = 0;
            } else {
                width = (int) bounds.width();
                x = screenWidth / 2 - (int) bounds.width() / 2;
                bounds.height();
                int height = screenHeight;
                y = height - height / 5 - (int) bounds.height();
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, (int) bounds.height(), x, y,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
            params.gravity = 51;
            // With blur on and the lock screen not shown, bit 2 is set. dimAmount is set to 0.0
            // here and to 0.4 further down, so the later value wins.
            if (blurEnabled && !onLockScreen) {
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.0F;
            }
            int currentPlacing = placing;
            // Placings 4 and 7 get an extra flag bit; all other placings get soft input mode 16
            // instead.
            if (currentPlacing == 4 || currentPlacing == 7) {
                params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
            if (currentPlacing != 4 && currentPlacing != 7) {
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            }
            params.windowAnimations = 0;
            if (animationStyle > 0) {
                params.windowAnimations = 0;
            }
            params.y = 0;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 30) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
            params.gravity = 51;
            if (sdk >= 34) {
                ActivityStartHelper.applyTo(params);
            }
            // The final size and position come from the expanded bounds, so the values computed
            // above are replaced.
            RectF boundsExpanded = tv.getBoundsExpanded();
            params.width = screenWidth;
            params.width = (int) boundsExpanded.width();
            params.height = (int) boundsExpanded.height();
            params.x = (int) boundsExpanded.left;
            params.y = (int) boundsExpanded.top;
            int placingNow = placing;
            int gap = this.bottomGap;
            // Placing 4 centers the window vertically: a height of 2400, gap 2 and window height
            // 300 give 1200 − 1 − 150 = 1049.
            if (placingNow == 4) {
                params.y = screenHeight / 2 - gap / 2 - (int) boundsExpanded.height() / 2;
            } else if (placingNow == 7) {
                int height = screenHeight;
                int base;
                int offset;
                // Placing 7 sits one fifth up from the bottom: 2400 − 480 − 300 = 1620 for a
                // window 300 tall.
                if (gap == 2) {
                    base = height - height / 5;
                    offset = (int) boundsExpanded.height();
                } else {
                    base = height - gap - (int) boundsExpanded.height();
                    offset = statusBarHeight;
                }
                params.y = base - offset;
            }
            if (blurEnabled && !onLockScreen) {
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.4F;
            }
            // Bit 0x40000 is always added. On the lock screen, bits 0x40002 are cleared and 0x80
            // is set. Elsewhere only 0x80 is cleared, so the blur bit stays.
            int flags = params.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.flags = flags;
            if (onLockScreen) {
                params.flags = flags & ~0x40002 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } else {
                params.flags = flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            addViewToWindow(tv, params);
            // onTouch reads this flag to decide whether a touch outside should collapse the view.
            expanded = true;
            return;
        }
        // On collapse both timers are cancelled, and auto-hide is restarted only if entries remain
        // and timing is not 1.
        timerHandler.removeMessages(-1);
        timerHandler.removeMessages(0);
        if (timing != 1 && !activeNotifications.isEmpty()) {
            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), timing * 1000);
        }
        Tv tv = notchView;
        addViewToWindow(tv, createTvLayoutParams(tv));
        expanded = false;
    }

    /**
     * Flags the entry as seen in the local map and the store, but keeps it in both; compare
     * onNotificationRemoved(String), which also removes it locally.
     */
    @Override
    public final void onNotificationSeen(String key) {
        NotificationData data = (NotificationData) this.activeNotifications.get(key);
        if (data != null) {
            data.seen = true;
        }
        NotificationData storedData = NotificationStore.getInstance().notifications.get(key);
        if (storedData != null) {
            storedData.seen = true;
        }
    }

    /**
     * Adds views only with overlay permission and while tas.serviceConnected is false. An
     * unattached view is added with addView; an attached one gets a WindowUpdateTask posted with
     * the params and window manager. Window errors are swallowed.
     */
    public final void addViewToWindow(View view, WindowManager.LayoutParams params) {
        if (canDrawOverlays && !tas.serviceConnected && view != null) {
            ViewManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    if (!view.isAttachedToWindow()) {
                        windowManager.addView(view, params);
                        return;
                    }
                    view.post(new WindowUpdateTask(view, params, windowManager, 2));
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Main handler dispatch for the message ids above and for -1. Except for the early returns,
     * every path reaches the final return true, so no message is passed on.
     */
    @Override
    public final boolean handleMessage(Message message) {
        LinkedHashMap vibrations = this.vibrationByKey;
        LinkedHashMap sounds = this.soundByKey;
        int what = message.what;
        // A full settings reload rebuilds every window, then cancelAll removes the notifications
        // this app itself posted.
        if (what == EventSettingsChanged) {
            reloadSettings();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            return true;
        }
        if (what != EventPremSettingsChanged) {
            if (what == EventStartTest) {
                testActive = true;
                testStartTime = System.currentTimeMillis();
                return true;
            }
            // The pref default "s" and any other non-empty key go to cancelNotification; only the
            // empty string is ignored.
            if (what == EventCancelNotification) {
                String key = message.obj.toString();
                try {
                    if (!key.equals("")) {
                        cancelNotification(key);
                    }
                } catch (Exception e) {}
            } else if (what == EventSnoozeNotification) {
                String key = message.obj.toString();
                try {
                    // The key is added to the ignore list before snoozing, so the system's repost
                    // is dropped once. A restore message follows at once, and the key leaves the
                    // pending and snoozed lists.
                    if (!key.equals("")) {
                        ignoredNotificationKeys.add(key);
                        snoozeNotification(key, 0L);
                        ensureHandler();
                        Message msg = this.handler.obtainMessage(EventRestoreDnd);
                        msg.obj = key;
                        this.handler.sendMessageDelayed(msg, 0L);
                        pendingRemovalKeys.remove(key);
                        this.snoozedNotificationKeys.remove(key);
                    }
                } catch (Exception e) {}
            } else {
                // During an override, restores the saved policy, if any, and sets the interruption
                // filter to 1, the value that the followDnd check in onNotificationPosted lets
                // through. Without one, the user's own filter stays.
                if (what == EventRestoreDnd) {
                    if (!dndOverride) {
                        return true;
                    }
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationManager.Policy policy = this.savedPolicy;
                    if (policy != null) {
                        notificationManager.setNotificationPolicy(policy);
                    }
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                    dndOverride = false;
                    return true;
                }
                if (what == EventRestoreDndDelayed) {
                    // The first EventRestoreDndDelayed after a replacement only re-posts itself after 1 s and
                    // clears dndPending, so the restore happens on the second one.
                    if (dndPending) {
                        Handler currentHandler = this.handler;
                        currentHandler.sendMessageDelayed(currentHandler.obtainMessage(EventRestoreDndDelayed), 1000L);
                        dndPending = false;
                        return true;
                    }
                    if (dndOverride) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationManager.Policy policy = this.savedPolicy;
                        if (policy != null) {
                            notificationManager.setNotificationPolicy(policy);
                        }
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                        dndOverride = false;
                        return true;
                    }
                } else if (what == -1) {
                    // Play the sound and vibration of a snoozed heads-up notification
                    Object obj = message.obj;
                    // Plays what the snoozed heads-up would have played. The sound comes from its
                    // channel or the default notification sound, and each recorded entry is
                    // removed after use so it plays once.
                    if (obj != null) {
                        try {
                            String key = obj.toString();
                            // The default URI is read again on each play, so a changed system
                            // sound is used.
                            defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Uri soundUri = (Uri) sounds.get(key);
                            if (soundUri == null) {
                                soundUri = defaultRingtoneUri;
                            }
                            if (soundUri != null) {
                                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                                // The ringtone is set to usage 5 and content type 4, with stream
                                // type 5 and no looping.
                                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                                ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                                ringtone.setLooping(false);
                                ringtone.play();
                                sounds.remove(key);
                            }
                            // Fallback pattern: start at once, vibrate 250 ms, pause 250 ms,
                            // vibrate 250 ms; the repeat index -1 means it plays once.
                            long[] vibrationPattern = {0L, 250L, 250L, 250L};
                            Vibrator vibrator = (Vibrator) getApplicationContext()
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            long[] channelPattern = (long[]) vibrations.get(key);
                            if (channelPattern != null) {
                                vibrationPattern = channelPattern;
                            }
                            // From SDK 33 a waveform effect is used with notification attributes;
                            // older versions pass the pattern with usage 6 attributes.
                            if (Build.VERSION.SDK_INT >= 33) {
                                vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1),
                                        VibrationAttributes.createForUsage(VibrationAttributes.USAGE_NOTIFICATION));
                            } else {
                                vibrator.vibrate(vibrationPattern, -1, new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                            }
                            vibrations.remove(key);
                        } catch (Exception e) {}
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds all overlay windows from the current fields. It removes the old views, measures a
     * test Tv for notchBounds, then adds or removes the bill and ring, re-adds the notch view and
     * registers the broadcast receiver again. loadSettings must have run first.
     */
    public final void setupViews() {
        hideViews();
        removeViews();
        // Test view used for measuring
        Tv testView = new Tv(this, 2);
        // This measuring view is never added to a window; only its bounds are kept.
        testView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        testView.setBackgroundColor(Color.TRANSPARENT);
        testView.setTag("STYLE_MINI");
        testView.showNotification(com.gartatra.notifications.R.drawable.test_img, 0, "Test",
                "this is a Dynamic Notch test");
        // The bill and ring params below depend on these bounds, so the measuring must happen
        // before them.
        this.notchBounds = testView.getRectBounds();

        boolean bill = this.billShape;
        View oldBillView = this.billView;
        // The bill view is reused if it exists, otherwise created; when the bill is off, it is
        // removed and set to null.
        if (bill) {
            if (oldBillView == null) {
                this.billView = new View(this);
            }
            this.billView.setVisibility(View.VISIBLE);
            this.billView.setTag("bill");
            int height = (int) notchBounds.height();
            int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            // The corners are half the height less the inset: a height of 100 and 8 dp at density
            // 2.75 (22 px) give (100 − 22) / 2 = 39.
            int radius = (height - inset) / 2;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float r = radius;
            gradientDrawable.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
            gradientDrawable.setColor(Color.parseColor("#000000"));
            // The 1 mm stroke uses the same black as the fill, so it widens the shape without a
            // visible border.
            gradientDrawable.setStroke(mmToPx(1, this), Color.BLACK);
            this.billView.setBackground(gradientDrawable);
            WindowManager.LayoutParams params = createLayoutParams(1);
            this.billView.setLayoutParams(params);
            addViewToWindow(this.billView, params);
        } else {
            removeViewSafely(oldBillView);
            this.billView = null;
        }

        boolean indicators = this.indicatorsEnabled;
        RingView oldRing = this.indicatorRing;
        // The ring is reused or created, seeded with the battery level and status bar size, then
        // sized again when createLayoutParams(4) passes the final window size.
        if (indicators) {
            if (oldRing == null) {
                this.indicatorRing = new RingView(this);
            }
            this.indicatorRing.setLayoutTransition(null);
            this.indicatorRing.setId(com.gartatra.notifications.R.id.ring_view);
            this.indicatorRing.setFitsSystemWindows(false);
            this.indicatorRing.setTag("ring_view");
            this.indicatorRing.setBackgroundColor(Color.TRANSPARENT);
            this.indicatorRing.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            this.indicatorRing.setLevel(this.batteryLevel);
            this.indicatorRing.loadSettings();
            this.indicatorRing.setVisibility(View.VISIBLE);
            this.indicatorRing.updateSize(this.screenWidth, this.statusBarHeight, this.screenRotation);
            WindowManager.LayoutParams params = createLayoutParams(4);
            this.indicatorRing.setLayoutParams(params);
            addViewToWindow(this.indicatorRing, params);
        } else {
            removeViewSafely(oldRing);
            this.indicatorRing = null;
        }

        // The old notch view is detached but, being non-null, the same instance is reused below;
        // its listeners are attached again after removeViews cleared them.
        Tv oldNotchView = this.notchView;
        if (oldNotchView != null) {
            removeViewSafely(oldNotchView);
        }
        if (this.notchView == null) {
            this.notchView = new Tv(this);
        }
        this.notchView.setId(com.gartatra.notifications.R.id.tv);
        this.notchView.setTag("tv");
        this.notchView.setBackgroundColor(Color.TRANSPARENT);
        // The notch starts hidden; showNotch makes it visible when there is something to show.
        this.notchView.setVisibility(View.GONE);
        this.notchView.setOnTvEventListener(this);
        this.notchView.setOnTouchListener(this);
        this.notchView.loadSettings(this);
        WindowManager.LayoutParams tvParams = createTvLayoutParams(notchView);
        addViewToWindow(notchView, tvParams);
        updateViewVisibility();

        // The receiver is unregistered and replaced on every setup, so the action set always
        // matches the current settings.
        ActionReceiver oldReceiver = this.actionReceiver;
        if (oldReceiver != null) {
            try {
                unregisterReceiver(oldReceiver);
            } catch (Exception e) {}
            this.actionReceiver = null;
        }
        if (this.actionReceiver == null) {
            this.actionReceiver = new ActionReceiver(2, this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gartatra.notifications.AOE_STARTED");
        int sdk = Build.VERSION.SDK_INT;
        // Java precedence groups this as (SDK 31+ and blur on lock) or auto-on-lock; auto-on-lock
        // alone adds USER_PRESENT on any version.
        if (sdk >= 31 && this.blurOnLock || this.autoOnLock) {
            filter.addAction("android.intent.action.USER_PRESENT");
        }
        // Battery and power actions are added for the charger ticker, or whenever any indicator is
        // on even if the ticker is off.
        if (this.tickerEnabled && this.chargerEnabled || this.indicatorsEnabled) {
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            filter.addAction("android.intent.action.BATTERY_CHANGED");
        }
        if (this.tickerEnabled && this.ringerEnabled) {
            filter.addAction("android.media.RINGER_MODE_CHANGED");
        }
        ActionReceiver receiver = this.actionReceiver;
        try {
            // From SDK 33 the registration passes the flags value 2; older versions use the
            // two-argument call.
            if (sdk >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                return;
            }
            registerReceiver(receiver, filter);
        } catch (Exception e) {}
    }

    /**
     * handler is set in its field initializer; this only recreates it if it is null.
     */
    public final void ensureHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * While the view exists, the local entries, the view state, the hide timer and the listeners
     * are cleared before the windows are removed, so no callback reaches this service during
     * removal.
     */
    public final void removeViews() {
        if (this.notchView != null) {
            this.activeNotifications.clear();
            this.notchView.reset();
            this.notchHandler.removeMessages(0);
            this.notchView.setOnTvEventListener(null);
            this.notchView.setOnTouchListener(null);
        }
        removeViewSafely(notchView);
        removeViewSafely(indicatorRing);
        removeViewSafely(billView);
    }

    /**
     * No rounding: 75 px at density 2.5 gives exactly 30.0 dp.
     */
    public final float pxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Shows or hides the ring and bill to match their switches. It reloads the ring's own settings
     * either way, and the notch view is left as it is.
     */
    public final void updateViewVisibility() {
        if (this.indicatorsEnabled && this.indicatorRing != null) {
            this.indicatorRing.loadSettings();
            this.indicatorRing.setLevel(batteryLevel);
            this.indicatorRing.setVisibility(View.VISIBLE);
        } else if (this.indicatorRing != null) {
            this.indicatorRing.loadSettings();
            this.indicatorRing.setVisibility(View.GONE);
        }

        if (this.billShape && billView != null) {
            this.billView.setVisibility(View.VISIBLE);
        } else if (billView != null) {
            this.billView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is registered on "settingsPref" when the service is created; all control
     * messages arrive through it.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        this.sharedPreferences = getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The listener is unregistered before the service goes away, matching onCreate.
     */
    @Override
    public final void onDestroy() {
        SharedPreferences prefs = this.sharedPreferences;
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Sets up state when the system binds the listener: overlay permission with an AppOps watch on
     * it, the wake lock, and the cutout geometry on hinged devices. It ends with reloadSettings,
     * so the views are built from the values just written.
     */
    @Override
    public final void onListenerConnected() {
        Context applicationContext = getApplicationContext();
        boolean canDraw = true;
        // If the permission check throws, canDraw keeps its true default.
        try {
            canDraw = Settings.canDrawOverlays(applicationContext);
        } catch (Throwable e) {}
        this.canDrawOverlays = canDraw;

        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            this.opsChangedListener = new OpsWatcher(this);
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(),
                    this.opsChangedListener);
        }

        this.connected = true;
        ColorResolver.isInteractive(this);
        ensureHandler();

        // A lock from an earlier connection is released before a new non-counted one replaces it.
        PowerManager.WakeLock oldLock = this.wakeLock;
        if (oldLock != null) {
            try {
                oldLock.release();
            } catch (Exception e) {}
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notiguy:dilistener");
        this.wakeLock.setReferenceCounted(false);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(new DisplayMetrics());
            display.getRotation();
            display.getState();
        }
        ViewConfiguration.get(this).getScaledTouchSlop();
        ViewConfiguration.getLongPressTimeout();
        ViewConfiguration.getDoubleTapTimeout();

        this.hasHingeSensor = getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
        // On foldables the cutout is measured again and stored
        if (this.hasHingeSensor) {
            // The default display is tried first, then display 0 from DisplayManager; a missing
            // display or a failing getCutout counts as no cutout.
            Display cutoutDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (cutoutDisplay == null) {
                cutoutDisplay = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE))
                        .getDisplay(Display.DEFAULT_DISPLAY);
            }
            DisplayCutout cutout;
            if (cutoutDisplay != null) {
                try {
                    cutout = cutoutDisplay.getCutout();
                } catch (Throwable e) {
                    cutout = null;
                }
            } else {
                cutout = null;
            }

            // Having a cutout sets "isnotch"; an empty list of bounding rects sets it back to
            // false.
            if (cutout != null) {
                PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", true).apply();
                List<Rect> rects = cutout.getBoundingRects();
                if (rects != null && !rects.isEmpty()) {
                    PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", true).apply();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Each rect overwrites the same keys, so with several cutouts the last rect is
                    // the one kept.
                    for (Rect rect : rects) {
                        SharedPreferences.Editor editor = PrefsHelper.getPrefs(getApplicationContext()).edit();
                        editor.putInt("notchTop", rect.top);
                        editor.putInt("notchLeft", rect.left);
                        editor.putInt("notchRight", rect.right);
                        editor.putInt("notchBottom", rect.bottom);
                        editor.putInt("notchwidth", rect.width());
                        editor.putInt("notchhight", rect.height());
                        editor.putFloat("notchTop_dp", pxToDp(rect.top));
                        editor.putFloat("notchLeft_dp", pxToDp(rect.left));
                        editor.putFloat("notchRight_dp", pxToDp(rect.right));
                        editor.putFloat("notchBottom_dp", pxToDp(rect.bottom));
                        editor.putFloat("notchwidth_dp", pxToDp(rect.width()));
                        editor.putFloat("notchhight_dp", pxToDp(rect.height()));
                        int left = rect.left;
                        int screenCenter = screenWidth / 2;
                        // Position thresholds for a 1080 px width: right if left > 180 + 540 =
                        // 720, left if left < 270, otherwise center; for example left 500 gives
                        // center.
                        if (left > screenWidth / 6 + screenCenter) {
                            editor.putInt("notch_position", 1); // Right
                        } else if (left < screenWidth / 4) {
                            editor.putInt("notch_position", -1); // Left
                        } else {
                            editor.putInt("notch_position", 0); // Center
                        }
                        editor.apply();
                    }
                } else {
                    PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", false).apply();
                }
            } else {
                PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isnotch", false).apply();
            }
        }
        reloadSettings();
    }

    /**
     * Undoes onListenerConnected. It clears handlers, the wake lock and the key lists, restores a
     * changed interruption filter and policy when policy access is still granted, removes all
     * windows, and asks the system to bind the listener again.
     */
    @Override
    public final void onListenerDisconnected() {
        this.connected = false;
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null) {
            try {
                lock.release();
            } catch (Exception e) {}
        }
        this.wakeLock = null;
        ArrayList pending = this.pendingRemovalKeys;
        if (pending != null) {
            pending.clear();
        }
        ArrayList snoozed = this.snoozedNotificationKeys;
        if (snoozed != null) {
            snoozed.clear();
        }
        if (this.dndOverride) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                    int filter = this.savedInterruptionFilter;
                    // A saved filter of 0 is not restored, but a saved policy still is.
                    if (filter != INTERRUPTION_FILTER_UNKNOWN) {
                        notificationManager.setInterruptionFilter(filter);
                    }
                    NotificationManager.Policy policy = this.savedPolicy;
                    if (policy != null) {
                        notificationManager.setNotificationPolicy(policy);
                    }
                }
            } catch (Exception e) {}
        }
        // Timers and the receiver go before the views, so no queued message or broadcast reaches
        // the views after removal.
        try {
            Handler main = this.mainHandler;
            if (main != null) {
                main.removeCallbacksAndMessages(null);
            }
            Handler notch = this.notchHandler;
            if (notch != null) {
                notch.removeCallbacksAndMessages(null);
            }
            ActionReceiver receiver = this.actionReceiver;
            if (receiver != null) {
                try {
                    unregisterReceiver(receiver);
                } catch (Exception e) {}
                this.actionReceiver = null;
            }
            removeViews();
            this.notchView = null;
            this.indicatorRing = null;
            this.billView = null;
            this.statusBarHeight = 0;
        } catch (Exception e) {}
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            appOpsManager.stopWatchingMode(this.opsChangedListener);
        }
        // A rebind is requested for this component so the listener reconnects after a disconnect.
        try {
            NotificationListenerService.requestRebind(new ComponentName(getPackageName(),
                    "com.gartatra.notifications.notifications.listener"));
        } catch (Exception e) {}
        super.onListenerDisconnected();
    }

    /**
     * Entry point for every post. It passes only with notifications or music on, the ticker on and
     * the listener connected. With replacement active, a heads-up shown while unlocked is snoozed,
     * processed into the notch, and the interruption filter is changed so the system does not
     * alert twice.
     */
    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        if ((this.notificationsEnabled || this.musicEnabled) && this.tickerEnabled && this.connected) {
            // The test mode ends after five minutes
            if (this.testActive) {
                // Five minutes is 300000 ms. After that the test ends and replacement is switched
                // off until settings reload it.
                if (this.testStartTime + 300000L < System.currentTimeMillis()) {
                    this.testActive = false;
                    this.headsUpActive = false;
                } else {
                    this.headsUpActive = true;
                }
            }
            if (this.followDnd) {
                int interruptionFilter = getCurrentInterruptionFilter();
                // With followDnd, only filter values 0 and 1 go on; any other filter drops the
                // post.
                if (interruptionFilter != INTERRUPTION_FILTER_UNKNOWN && interruptionFilter != INTERRUPTION_FILTER_ALL) {
                    return;
                }
            }
            String key = sbn.getKey();
            ArrayList ignored = this.ignoredNotificationKeys;
            // A key marked by message 2020 is dropped once and then forgotten.
            if (ignored.contains(key)) {
                ignored.remove(sbn.getKey());
                return;
            }
            String pkg = sbn.getPackageName();
            if (this.headsUpActive && this.notificationsEnabled && !pkg.equals("com.android.systemui")) {
                ArrayList snoozed = this.snoozedNotificationKeys;
                // A repost of a heads-up this service snoozed plays its sound and vibration 400 ms
                // later, unless a play is already queued, and sends EventRestoreDndDelayed in 2 s to restore
                // the filter.
                if (!snoozed.isEmpty() && snoozed.contains(sbn.getKey())) {
                    snoozed.remove(sbn.getKey());
                    ensureHandler();
                    if (!this.handler.hasMessages(-1)) {
                        Message msg = this.handler.obtainMessage(-1);
                        msg.obj = sbn.getKey();
                        this.handler.sendMessageDelayed(msg, 400L);
                    }
                    ensureHandler();
                    this.handler.removeMessages(EventRestoreDndDelayed);
                    Handler currentHandler = this.handler;
                    currentHandler.sendMessageDelayed(currentHandler.obtainMessage(EventRestoreDndDelayed), 2000L);
                    return;
                }
                // Normal processing is used when the screen is not interactive, the device is locked, or
                // the post is not a heads-up.
                if (!ColorResolver.isInteractive(this)
                        || ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()
                        || !isHeadsUpNotification(sbn)) {
                    processNotification(sbn);
                    return;
                }
                if (!shouldSkipNotification(sbn)) {
                    // The check recorded a progress key; processNotification checks again.
                    this.progressNotificationKeys.remove(sbn.getKey());
                    this.dndPending = true;
                    // Without an override in place and with the filter not 1, the post is
                    // processed normally and nothing is snoozed.
                    if (!this.dndOverride && getCurrentInterruptionFilter() != INTERRUPTION_FILTER_ALL) {
                        this.dndPending = false;
                        processNotification(sbn);
                        return;
                    }
                    // Snooze the system heads-up and silence it while the notch shows it
                    processNotification(sbn);
                    snoozed.add(sbn.getKey());
                    this.handler.removeMessages(EventRestoreDndDelayed);
                    try {
                        // The 1 s snooze makes the system repost the notification, which the
                        // snoozed-key branch above catches. If snoozing fails, the post is
                        // processed again and dndPending is cleared.
                        snoozeNotification(sbn.getKey(), 1000L);
                    } catch (Exception e) {
                        processNotification(sbn);
                        this.dndPending = false;
                        return;
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // The current filter and policy are saved only on the first override. During
                    // an override the saved ones are put back first, so the values to restore are
                    // not overwritten.
                    if (!this.dndOverride) {
                        this.savedInterruptionFilter = getCurrentInterruptionFilter();
                        this.savedPolicy = notificationManager.getNotificationPolicy();
                    } else {
                        NotificationManager.Policy policy = this.savedPolicy;
                        if (policy != null) {
                            notificationManager.setNotificationPolicy(policy);
                        }
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                        this.dndOverride = false;
                    }
                    this.dndOverride = true;
                    if (notificationManager != null) {
                        // From SDK 30 the policy comes from NotificationPolicies.defaultPolicy();
                        // older versions build one from fixed arguments.
                        if (Build.VERSION.SDK_INT >= 30) {
                            notificationManager.setNotificationPolicy(NotificationPolicies.defaultPolicy());
                        } else {
                            notificationManager.setNotificationPolicy(new NotificationManager.Policy(72,
                                    NotificationManager.Policy.PRIORITY_SENDERS_ANY,
                                    NotificationManager.Policy.PRIORITY_SENDERS_STARRED, 20));
                        }
                    }
                    // Filter 2 stays until EventRestoreDndDelayed, a 2020 restore, removal of the snoozed key,
                    // or disconnect puts the saved values back.
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                    return;
                }
            } else {
                processNotification(sbn);
            }
        }
    }

    /**
     * Keeps the store and the key lists in step with removals. Unsnoozed keys just leave the
     * store. A snoozed key removed for any reason other than snoozing leaves every list, and the
     * filter is restored at once. A snooze removal is kept pending with replacement on, or
     * dismissed with it off.
     */
    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn,
            NotificationListenerService.RankingMap rankingMap, int reason) {
        ArrayList snoozed = this.snoozedNotificationKeys;
        // The two-argument super is called with the ranking map; the reason is used only in this
        // class.
        super.onNotificationRemoved(sbn, rankingMap);
        if (sbn != null) {
            // Dropping the key lets the next progress post with this key show once again, and
            // the ring's progress ends with the post.
            if (this.progressNotificationKeys.remove(sbn.getKey())) {
                NotificationStore store = NotificationStore.getInstance();
                synchronized (store) {
                    store.progressText = "";
                }
                if (this.progressEnabled) {
                    NotificationStore.signal(this, "notichanged");
                }
            }
            try {
                if (!snoozed.contains(sbn.getKey())) {
                    dismissNotification(sbn);
                } else {
                    ArrayList pending = this.pendingRemovalKeys;
                    if (reason != NotificationListenerService.REASON_SNOOZED) {
                        pending.remove(sbn.getKey());
                        snoozed.remove(sbn.getKey());
                        dismissNotification(sbn);
                        ensureHandler();
                        Message msg = this.handler.obtainMessage(EventRestoreDnd);
                        msg.obj = sbn.getKey();
                        this.handler.sendMessageDelayed(msg, 0L);
                    } else {
                        boolean replacer = this.headsUpActive;
                        if (replacer && reason == NotificationListenerService.REASON_SNOOZED) {
                            pending.add(sbn.getKey());
                        } else if (!replacer && reason == NotificationListenerService.REASON_SNOOZED) {
                            dismissNotification(sbn);
                        }
                    }
                }
                // An ignored key is also forgotten on removal, so it cannot block a later repost.
                ignoredNotificationKeys.remove(sbn.getKey());
            } catch (Exception e) {}
        }
    }

    /**
     * Turns writes to "settingsPref" into actions. Most keys post messages so the work runs on the
     * main handler. "notifyAsEnabled" rebuilds or tears down the windows at once, depending on
     * tas.serviceConnected.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("settingschanged".equals(key)) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(EventSettingsChanged);
            }
        } else if ("premsettingschanged".equals(key)) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(EventPremSettingsChanged);
            }
        } else if ("notifyStartHeadsTest".equals(key)) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(EventStartTest);
            }
        } else if ("notifyStartTest".equals(key)) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(EventStartTest);
            }
        } else if ("notifyNotiCleared".equals(key)) {
            // Both message kinds read their key from a companion string pref with default "s",
            // which handleMessage treats as a real key.
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(EventCancelNotification);
                msg.obj = sp.getString("notifyNotiClearedString", "s");
                this.handler.sendMessage(msg);
            }
        } else if ("notifyNotiRemoved".equals(key)) {
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(EventSnoozeNotification);
                msg.obj = sp.getString("notifyNotiRemovedString", "s");
                this.handler.sendMessage(msg);
            }
        } else if ("notifyAsEnabled".equals(key)) {
            // With tas.serviceConnected set, this service drops all its windows; otherwise the
            // settings are reloaded and the views rebuilt.
            if (tas.serviceConnected) {
                removeViews();
                this.notchView = null;
                this.indicatorRing = null;
                this.billView = null;
                return;
            }
            loadSettings();
            setupViews();
        } else if ("notifyStartNotch".equals(key)) {
            hideViews();
        } else if ("notifyStopNotch".equals(key)) {
            updateViewVisibility();
        } else if ("notifyNotiChanged".equals(key)) {
            // The store's change timestamp is turned into an EVENT_NOTIFICATIONS_CHANGED message only while the
            // ticker is on and tas.serviceConnected is false.
            if (this.tickerEnabled && !tas.serviceConnected) {
                if (this.notchHandler != null) {
                    this.notchHandler.sendEmptyMessage(EVENT_NOTIFICATIONS_CHANGED);
                }
            }
        } else if ("notichanged".equals(key) && (this.tickerEnabled || this.progressEnabled)) {
            refreshNotifications();
        }
    }

    /**
     * Touch listener on the notch view. Every non-null event is consumed. A touch outside the
     * window updates notchActive and collapses an expanded view unless either suppression flag is
     * set.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean visible = false;
        if (event == null) {
            return false;
        }
        // A touch outside the notch collapses it
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            View view = this.notchView;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                visible = true;
            }
            this.notchActive = visible;
            if (visible && this.expanded) {
                Tv tv = this.notchView;
                // frontSuppressed or backSuppressed on the view stops the collapse, so an expanded
                // view stays open.
                if (!tv.frontSuppressed && !tv.backSuppressed) {
                    tv.closeExpanded();
                }
            }
        }
        return true;
    }

    /**
     * The ring and bill are always hidden. The notch is hidden only when no local entries remain,
     * so a showing notification is never hidden here.
     */
    public final void hideViews() {
        if (indicatorRing != null) {
            this.indicatorRing.setVisibility(View.GONE);
        }
        if (billView != null) {
            this.billView.setVisibility(View.GONE);
        }
        if (notchView != null && activeNotifications.isEmpty()) {
            this.notchView.setVisibility(View.GONE);
            this.notchActive = false;
        }
    }

    /**
     * Reads the feature switches, captures the default sound and, when no override is active, the
     * current filter and policy. It then runs loadSettings and setupViews, so every reload
     * rebuilds the windows.
     */
    public final void reloadSettings() {
        SharedPreferences prefs = PrefsHelper.getPrefs(getApplicationContext());
        prefs.getBoolean("premium", false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.tickerEnabled = prefs.getBoolean("isticker", true);
        this.chargerEnabled = prefs.getBoolean("ischarger", false);
        this.ringerEnabled = prefs.getBoolean("isringer", false);
        prefs.getBoolean("isProgresser", false);
        this.notificationsEnabled = prefs.getBoolean("isnotifications", true);
        this.followDnd = prefs.getBoolean("folowDnd", false);
        this.musicEnabled = prefs.getBoolean("ismusicer", false);
        this.headsUpActive = prefs.getBoolean("isreplacer", false);
        prefs.getBoolean("isclearNoti", false);
        this.defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Skipped during an override, so the values saved before the change are not replaced by
        // the temporary ones.
        if (!this.dndOverride) {
            this.savedInterruptionFilter = getCurrentInterruptionFilter();
            this.savedPolicy = notificationManager.getNotificationPolicy();
        }
        loadSettings();
        setupViews();
    }

    /**
     * Ongoing notifications never count as heads-up. A channel importance above 3 always counts.
     * Otherwise the notification needs a heads-up view or a priority above 3; a missing channel
     * uses the same rule.
     */
    public final boolean isHeadsUpNotification(StatusBarNotification sbn) {
        if (!sbn.isOngoing()) {
            NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
            getCurrentRanking().getRanking(sbn.getKey(), ranking);
            NotificationChannel channel = ranking.getChannel();
            if (channel == null) {
                Notification notification = sbn.getNotification();
                if (notification.headsUpContentView == null && notification.priority <= 3) {
                    return false;
                }
            } else if (channel.getImportance() <= NotificationManager.IMPORTANCE_DEFAULT) {
                Notification notification = sbn.getNotification();
                if (notification.headsUpContentView == null && notification.priority <= 3) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A per-package "music_enabled_" pref decides. Its default is true for four listed players, or
     * for any package whose activity answers an ACTION_VIEW intent with an audio type.
     */
    public static boolean isMusicAppEnabled(Context context, String packageName) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context.getApplicationContext());
        String key = "music_enabled_" + packageName;

        boolean defaultEnabled = false;
        if (packageName.equals("com.spotify.music") ||
                packageName.equals("it.vfsfitvnm.vimusic") ||
                packageName.equals("com.soundcloud.android") ||
                packageName.equals("com.google.android.apps.youtube.music")) {
            defaultEnabled = true;
        } else {
            // Check if it can handle audio files
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File("content://media/internal/audio/media"));
            intent.setDataAndType(uri, "audio/*");
            // Every time a package outside the list is checked, the package manager is queried
            // again; the result only sets the pref default.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                    defaultEnabled = true;
                    break;
                }
            }
        }

        return prefs.getBoolean(key, defaultEnabled);
    }

    /**
     * False whenever the keyguard is locked; otherwise the result of isInteractive, the check
     * this class also uses in onNotificationPosted.
     */
    public final boolean isScreenUnlocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            return false;
        }
        return ColorResolver.isInteractive(this);
    }

    // type 0: full screen, 1: bill view, 4: indicator ring, others: notch area
    public final WindowManager.LayoutParams createLayoutParams(int type) {
        // Builds window params for the bill (type 1), the ring (type 4), full screen (type 0) or
        // the notch area (other types). It refreshes screenWidth and screenHeight from the real
        // display size, and types 1 and 4 need notchBounds set.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Rotation 2 is treated as 0, so only rotations 1 and 3 swap the axes below.
        int rotation = display.getRotation();
        if (rotation != 3 && rotation != 1) {
            rotation = 0;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(screenWidth, statusBarHeight, 0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
        // Types 2 and 3 add bit 0x40000 to the base flags.
        if (type == 2 || type == 3) {
            params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        params.x = 0;
        params.y = 0;
        params.gravity = 51;
        if (type == 0) {
            params.width = screenWidth;
            params.height = screenHeight;
            return params;
        }
        if (type != 3 && type != 5) {
            if (type == 4) {
                // The ring spans the full width at status bar height. In portrait with the bill
                // on, it moves to the notch: width 1080 and bounds 300 give x = 540 − 150 = 390.
                int left = this.notchLeftPx = screenWidth / 2 - (int) notchBounds.width() / 2;
                int width = screenWidth;
                params.width = width;
                int height = params.height = statusBarHeight;
                params.x = 0;
                params.y = 0;
                boolean bill = billShape;
                if (bill && rotation == 0) {
                    params.x = left;
                    params.y = (int) notchBounds.top;
                }
                // Rotated, the ring swaps width and height and sits at the left or right edge;
                // with the bill on, its size becomes 0 × 0.
                if (rotation != 0) {
                    params.width = height;
                    params.height = width;
                    if (bill) {
                        params.width = 0;
                        params.height = 0;
                    }
                    if (rotation == 3) {
                        params.x = width - notchHeightPx;
                        params.y = 0;
                    } else if (rotation == 1) {
                        params.x = 0;
                        params.y = 0;
                    }
                }
                RingView ring = indicatorRing;
                if (ring != null) {
                    ring.updateSize(params.width, params.height, rotation);
                    return params;
                }
            } else if (type == 1) {
                // The bill is centered on the measured bounds: 1080 wide and 300 px bounds give x
                // = 390, y = bounds.top. Rotated, its size is swapped and it sits at the side
                // edge.
                this.notchLeftPx = screenWidth / 2 - (int) notchBounds.width() / 2;
                params.width = (int) notchBounds.width();
                params.height = (int) notchBounds.height();
                params.x = this.notchLeftPx;
                RectF bounds = notchBounds;
                params.y = (int) bounds.top;
                if (rotation != 0) {
                    params.width = 0;
                    params.height = 0;
                }
                if (rotation != 0) {
                    params.width = (int) bounds.height();
                    params.height = (int) notchBounds.width();
                    if (rotation == 3) {
                        // Rotation 3 puts the bill at the right edge, inset by its top offset, and
                        // centers it on the screen height.
                        int right = screenWidth - (int) notchBounds.height();
                        RectF rotatedBounds = notchBounds;
                        params.x = right - (int) rotatedBounds.top;
                        params.y = screenHeight / 2 - (int) rotatedBounds.width() / 2;
                        return params;
                    }
                    if (rotation == 1) {
                        RectF rotatedBounds = notchBounds;
                        params.x = (int) rotatedBounds.top;
                        params.y = screenHeight / 2 - (int) rotatedBounds.width() / 2;
                        return params;
                    }
                }
            } else {
                mmToPx(1, this);
                int extraHeight = mmToPx(2, this);
                int extraWidth = mmToPx(2, this);
                // Extra margin around the notch. It is 2 mm normally, 5 mm with any side action,
                // and 15 mm with side actions on a centered notch; the height always gets 2 mm.
                if (activityRightAction != 0 || activityLeftAction != 0) {
                    extraWidth = mmToPx(5, this);
                    if (notchPosition == 0) {
                        extraWidth = mmToPx(15, this);
                    }
                }
                this.notchLeftPx = dpToPx(notchLeftDp, this);
                int top = dpToPx(notchTopDp, this);
                notchTopPx = top;
                notchTopOffset = top;
                if (top == 0) {
                    getDefaultNotchSize(this);
                }
                // Without a notch, a notch one status bar tall and twice as wide is centered: a
                // bar of 66 gives a width of 132 and left 540 − 66 = 474.
                if (!hasNotch) {
                    notchTopOffset = notchTopPx = mmToPx(1, this);
                    int barHeight = statusBarHeight;
                    notchHeightPx = barHeight;
                    this.notchWidthPx = barHeight * 2;
                    this.notchLeftPx = screenWidth / 2 - barHeight;
                } else {
                    // Manual width wins only in advanced mode and when non-zero, as in
                    // loadSettings.
                    this.notchWidthPx = dpToPx(notchWidthDp, this);
                    if (advancedNotch) {
                        int manualWidth = this.notchManualWidthPx;
                        if (manualWidth != 0) {
                            this.notchWidthPx = manualWidth;
                        }
                    }
                    notchHeightPx = dpToPx(notchHeightDp, this);
                    int manualHeight = dpToPx(notchManualHeightDp, this);
                    notchManualHeightPx = manualHeight;
                    if (manualHeight != 0) {
                        // A manual height is added to the top offset: 40 + 33 = 73. A hole cutout
                        // then gets a square width of 73.
                        int height = notchHeightPx = manualHeight + notchTopOffset;
                        if (notchHole) {
                            this.notchWidthPx = height;
                        }
                    }
                    if (notchPosition == 0) {
                        this.notchLeftPx = screenWidth / 2 - this.notchWidthPx / 2;
                    }
                }
                int width = this.notchWidthPx;
                // The window is the notch plus its margins, centered on it: a 206 × 73 notch at
                // left 437 with 31 px margins gives 237 × 104 at x = 437 − 15 = 422.
                int paramsWidth = params.width = width + extraWidth;
                int height = notchHeightPx;
                int paramsHeight = params.height = height + extraHeight;
                int left = this.notchLeftPx;
                int halfExtra = extraWidth / 2;
                params.x = left - halfExtra;
                int position = notchPosition;
                // A right notch shifts left by the full width margin; a left notch is pinned to x
                // 0.
                if (position == 1) {
                    params.x = left - extraWidth;
                }
                if (position == -1) {
                    params.x = 0;
                }
                params.y = 0;
                // Rotated, the centered offset is taken along the screen height and the window's
                // width and height are swapped.
                if (rotation != 0) {
                    if (position == 0) {
                        this.notchLeftPx = screenHeight / 2 - width / 2;
                    }
                    params.width = paramsHeight;
                    params.height = paramsWidth;
                }
                // Rotation 3 puts the window against the right edge, with y taken from the rotated
                // left offset; rotation 1 keeps it at the left edge.
                if (rotation == 3) {
                    params.x = screenWidth - height - extraHeight;
                    int rotatedLeft = this.notchLeftPx;
                    params.y = rotatedLeft - halfExtra;
                    if (position == 1) {
                        params.y = rotatedLeft - extraWidth;
                    }
                    if (position == -1) {
                        params.y = 0;
                        return params;
                    }
                } else if (rotation == 1) {
                    params.x = 0;
                    if (position == 0) {
                        params.y = this.notchLeftPx - halfExtra;
                        return params;
                    }
                    if (position == 1) {
                        params.y = 0;
                        return params;
                    }
                    if (position == -1) {
                        params.y = screenHeight - width - extraWidth;
                    }
                }
            }
        }
        return params;
    }

    /**
     * Builds the collapsed notch window params from the view's current bounds and the placing
     * mode. The first pass is then overwritten from the bounds again, and the lock-screen mode
     * picks the final flags.
     */
    public final WindowManager.LayoutParams createTvLayoutParams(Tv tv) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        RectF bounds = tv.getBounds();
        int width = screenWidth;
        int placingMode = placing;
        int x;
        int y;
        if (placingMode == 2) {
            x = width / 2 - (int) bounds.width() / 2;
            y = screenHeight - (int) bounds.height() - statusBarHeight * 2;
        } else if (placingMode == 3) {
            width = (int) bounds.width();
            x = screenWidth / 2 - (int) bounds.width() / 2;
            y = (int) bounds.bottom;
        } else if (placingMode == 4) {
            width = (int) bounds.width();
            x = screenWidth - (int) bounds.width();
            y = screenHeight / 2 + (int) bounds.height() / 2;
        } else if (placingMode != 7) {
            width = placingMode == 6 ? (int) bounds.width() : width;
            x = 0;
            y = 0;
        } else {
            width = (int) bounds.width();
            x = screenWidth / 2 - (int) bounds.width() / 2;
            bounds.height();
            int height = screenHeight;
            y = height - height / 5 - (int) bounds.height();
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, (int) bounds.height(), x, y,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
        params.gravity = 51;
        params.windowAnimations = 0;
        params.y = 0;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        params.gravity = 51;
        if (sdk >= 34) {
            ActivityStartHelper.applyTo(params);
        }
        // The default placings span the full screen width at the top-left, with the height of the
        // view.
        RectF tvBounds = tv.getBounds();
        params.width = screenWidth;
        params.height = (int) tvBounds.height();
        params.x = 0;
        params.y = 0;
        int placingNow = placing;
        // Placing 2 centers the window above the bottom: 2400 − 300 − 2 × 66 = 1968 for a window
        // 300 tall.
        if (placingNow == 2) {
            params.width = (int) tvBounds.width();
            params.x = screenWidth / 2 - (int) tvBounds.width() / 2;
            params.y = screenHeight - (int) tvBounds.height() - statusBarHeight * 2;
        } else if (placingNow == 3) {
            params.width = (int) tvBounds.width();
            params.x = screenWidth / 2 - (int) tvBounds.width() / 2;
            params.y = (int) tvBounds.bottom;
        } else {
            int gap = this.bottomGap;
            // Placing 4 sits at the right edge: a height of 2400, gap 2 and view height 300 give
            // 1199 + 150 = 1349.
            if (placingNow == 4) {
                params.width = (int) tvBounds.width();
                params.x = screenWidth - (int) tvBounds.width();
                int center = screenHeight / 2 - gap / 2;
                params.y = (int) tvBounds.height() / 2 + center;
            } else if (placingNow == 7) {
                // Placing 7 centers horizontally; with gap 2 its y is 2400 − 480 = 1920.
                params.width = (int) tvBounds.width();
                params.x = screenWidth / 2 - (int) tvBounds.width() / 2;
                int base = screenHeight;
                int offset;
                if (gap == 2) {
                    offset = base / 5;
                } else {
                    base = base - gap - (int) tvBounds.height() * 2;
                    offset = statusBarHeight;
                }
                params.y = base - offset;
            } else if (placingNow == 6) {
                params.width = (int) tvBounds.width();
                params.x = (int) tvBounds.left;
                params.y = (int) tvBounds.top;
            }
        }
        // Bits 0x60002 are cleared and bit 8 is set, and dim is zeroed. On the lock screen bit
        // 0x80 is added as well; otherwise it is cleared.
        int baseFlags = params.flags & ~0x60002;
        int flags = params.flags = baseFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.dimAmount = 0.0F;
        if (onLockScreen) {
            params.flags = baseFlags | 0x88;
            return params;
        }
        params.flags = flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        return params;
    }

    /**
     * Leaves lock-screen mode when the lock-screen branch was in use, that is, outside AOD or with
     * AOD display off. It may take the wake lock for 4 s, then clears all local notifications.
     */
    public final void handleUserPresent() {
        boolean isAod = ColorResolver.isDozing(this);
        if (this.onLockScreen && (!isAod || isAod && !this.showOnAod)) {
            this.onLockScreen = false;
            this.notchView.setIsOnLock(false);
            // The wake lock is taken only when entries remain and screenWakeRequested is false, and only if
            // it is not already held.
            if (!this.screenWakeRequested && !this.activeNotifications.isEmpty()) {
                try {
                    PowerManager.WakeLock lock = this.wakeLock;
                    if (lock != null && !lock.isHeld()) {
                        this.wakeLock.acquire(4000L);
                    }
                } catch (Exception e) {}
            }
            this.screenWakeRequested = false;
            this.onLockScreen = false;
            // clearAllNotifications also hides the notch and cancels its timer, so nothing shown
            // on the lock screen carries over after unlock.
            clearAllNotifications();
        }
    }

    /**
     * Gives the ring the store's progress when progress is on, then copies the shared store into
     * the local map and either hides everything, when empty, or shows the notch without restarting
     * auto-hide.
     */
    public final void refreshNotifications() {
        if (this.progressEnabled && this.indicatorRing != null) {
            synchronized (NotificationStore.getInstance()) {
                this.indicatorRing.setHasProgress(!NotificationStore.getInstance().progressText.equals(""));
            }
            this.indicatorRing.refreshProgress();
        }
        LinkedHashMap map = this.activeNotifications;
        map.clear();
        // The map is replaced in full, so entries dismissed from the store disappear here too.
        map.putAll(NotificationStore.getInstance().notifications);
        try {
            if (map.isEmpty()) {
                Tv tv = this.notchView;
                if (tv != null) {
                    tv.reset();
                }
                hideViews();
                updateViewVisibility();
                notchHandler.removeMessages(0);
            } else {
                showNotch(true);
            }
            // The view gets the new map after showing; showNotch(true) skips its own setData for
            // this reason.
            Tv tv = this.notchView;
            if (tv != null) {
                tv.setData(map);
            }
        } catch (Exception e) {}
    }
}
