/*
 * Runs as an accessibility service that draws several overlay windows near the top of the display:
 * notchView, which shows incoming notifications, plus an indicator ring, a pill-shaped "bill"
 * view, a transparent touch strip, a cover-mode status strip with a clock and an app drawer.
 * onServiceConnected calls loadSettings to copy preferences into fields and then buildViews, which
 * sizes every window through buildLayoutParams or buildNotchParams and attaches it through
 * addOrUpdateView. Notification changes arrive as preference keys; they are copied from
 * NotificationStore into activeNotifications and shown by showNotch, while hideHandler messages
 * time the hide and collapse steps. onTouch classifies touches into a gesture name and action
 * code, which triggerAction and dispatchAction turn into system, app or broadcast actions.
 * Window-state accessibility events supply the foreground app colour used to tint the strip, ring
 * and drawer.
 */
package com.gartatra.notifications.lock;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.card.RingView;
import com.gartatra.notifications.ui.card.Tv;

import receivers.ActionReceiver;
import actions.AppLaunchTask;
import actions.ContextTask;

import cache.StringCache;

import com.gartatra.notifications.callback.GradientStyle;

import com.gartatra.notifications.model.NotificationData;

import prefs.PrefsHelper;

import com.gartatra.notifications.data.NotificationStore;

import tasks.ActivityLookupTask;
import com.gartatra.notifications.compat.ActivityStartHelper;
import tasks.AppIconLoadTask;
import tasks.AudioTask;
import tasks.DelayedAction;
import tasks.IconItem;
import tasks.IntentResolveTask;
import callbacks.MessageCallback;
import tasks.ScreenBrightnessTask;
import tasks.SystemActionTask;
import window.WindowUpdateTask;

import util.ColorResolver;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class tas extends AccessibilityService implements View.OnTouchListener, View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener, GradientStyle, OnApplyWindowInsetsListener {
    /**
     * Static, so it is not tied to one instance. onServiceConnected sets it and onDestroy clears
     * it. dispatchAction, onOpenNotifications and handleVolumeAction skip their global-action
     * requests while it is false.
     */
    public static boolean serviceConnected;
    public String cunNumLeft;
    public boolean viewsAttached;
    public boolean showClock;
    public String smsNum;
    public boolean taskerStartToggle;
    public boolean billShape;
    public String smsNumLong;
    public boolean isCharging;
    public boolean reminderEnabled;
    public String smsNumDouble;
    public boolean hasActivityGestures;
    public String notchType;
    public String smsNumRight;
    public boolean tickerEnabled;
    public RectF notchRect;
    public String smsNumLeft;
    public boolean batteryFull;
    public TextClock clockView;
    public String smsPackage;
    public boolean unlockedRunState;
    public int tickerStyle;
    public int activitiesBrightnessMax;
    public boolean lockedRunState;
    public int timingSeconds;
    public int activitiesBrightnessMaxLong;
    public boolean screenWakeRequested;
    public int displayWidth;
    public int activitiesBrightnessMaxDouble;
    public boolean notchVisible;
    public int displayHeight;
    public int activitiesBrightnessMaxRight;
    public boolean skipInLandscape;
    public int placement;
    public int activitiesBrightnessMaxLeft;
    public boolean batteryLow;
    public int statusBarHeightSaved;
    public int activitiesBrightnessMin;
    public boolean indicatorsEnabled;
    public int statusBarHeight;
    public int activitiesBrightnessMinLong;
    public boolean appDrawerEnabled;
    public int notchPosition;
    public int activitiesBrightnessMinDouble;
    public boolean indicateCharging;
    /**
     * Filled from the "reminderTime" preference in seconds and multiplied by 1000, so the default
     * of 8 gives 8000.
     */
    public int reminderIntervalMs;
    public int activitiesBrightnessMinRight;
    public boolean indicateStatus;
    public View billView;
    public int activitiesBrightnessMinLeft;
    public boolean indicateFull;
    public RelativeLayout mainContainer;
    public String dialNum;
    public RelativeLayout statusBarView;
    public String dialNumLong;
    public View touchView;
    public String dialNumDouble;
    public LinearLayout appDrawerView;
    public String dialNumRight;
    public SharedPreferences settingsPrefs;
    public RingView ringView;
    public String dialNumLeft;
    public ExecutorService workerExecutor;
    public Tv notchView;
    public String activitiesUrl;
    public String activitiesUrlLong;
    public boolean indicateOnLauncher;
    public String activitiesUrlDouble;
    public boolean onLauncher;
    public String activitiesUrlRight;
    public String activitiesUrlLeft;
    public String currentPackage;
    /**
     * Snapshot written by onApplyWindowInsets just before displayChangeTask is posted. The delayed
     * task therefore sees the latest display, size and rotation even when several inset passes
     * arrive inside the 200 ms delay.
     */
    public Display pendingDisplay;
    public int activitySingle;
    public String launcherPackage;
    public int pendingWidth;
    /**
     * The three wake locks are created in loadSettings with reference counting off, so one release
     * clears them however often acquire was called. showNotch and handleUnlock acquire them only
     * with timeouts and only after checking isHeld.
     */
    public PowerManager.WakeLock partialWakeLock;
    public int activityDouble;
    public ComponentName currentComponent;
    public int pendingHeight;
    public PowerManager.WakeLock displayWakeLock;
    public int activityLong;
    public int pendingRotation;
    public PowerManager.WakeLock aodWakeLock;
    public int activityRight;
    public Rect cutoutRect;
    public boolean pendingSizeChanged;
    public String gestureType;
    public int activityLeft;
    public int notchWidthPx;
    /**
     * Copied from the default display in loadSettings; any state other than 2 (on) marks
     * screenOff.
     */
    public int displayState;
    public int notchLeftPx;
    public boolean screenOff;
    public int cornerRadiusPx;
    public boolean autoOnLock;
    public float touchDownX;
    public int notchManualWidthPx;
    public boolean blurOnLock;
    public float touchDownY;
    public int notchManualHeightPx;
    public boolean notchIsHole;
    public int touchSlop;
    public boolean hasHingeSensor;
    public int notchTopPx;
    public boolean notchEnabled;
    public int longPressTimeout;
    public String selectedApp;
    public int notchHeightPx;
    public boolean hapticEnabled;
    public int doubleTapTimeout;
    public String selectedAppLong;
    /**
     * Top inset of the notch in pixels. loadSettings derives it from the cutout touch size or the
     * corner radius when notch mode has no top offset. buildLayoutParams for the touch strip
     * overwrites it, and the drawer uses it as its top padding.
     */
    public int notchOffset;
    public boolean advancedNotch;
    public String selectedAppDouble;
    public float notchWidthDp;
    public boolean hideInLandscape;
    public String selectedAppRight;
    public float notchLeftDp;
    public boolean replacerMode;
    public String selectedAppLeft;
    public float cornerRadiusDp;
    public boolean progressEnabled;
    /**
     * Selects which automation target dispatchAction code 10 addresses: 0, 1 and 2 choose a
     * broadcast package, and 3 posts a notification instead. The variants for the other gestures
     * default to this value.
     */
    public int taskerAppIndex;
    public float notchManualHeightDp;
    public boolean showOnAod;
    public int taskerAppIndexLong;
    public float notchManualWidthDp;
    public boolean hasSeenIntro;
    public int taskerAppIndexDouble;
    public float notchTopDp;
    public boolean chargerEnabled;
    public int taskerAppIndexRight;
    public float notchHeightDp;
    public boolean ringerEnabled;
    public int taskerAppIndexLeft;
    public ActionReceiver actionReceiver;
    public boolean coverMode;
    public String cunNum;
    public int ringerMode;
    public boolean isExpanded;
    public String cunNumLong;
    public int batteryLevel;
    public boolean appDrawerVisible;
    public String cunNumDouble;
    public int animationStyle;
    public boolean onLockScreen;
    public String cunNumRight;
    /**
     * Action code for the gesture being handled. Every gesture path sets it together with
     * gestureType before triggerAction reads it, and vibrateOnTrigger stays silent while it is
     * 0.
     */
    public int activeActionIndex;
    public boolean onAod;
    /**
     * Posted on displayHandler with a 200 ms delay and removed before each repost, so only the
     * last display change in a burst runs.
     */
    public final DelayedAction displayChangeTask = new DelayedAction(3, this);
    /**
     * These start at -1 so the first comparison in onApplyWindowInsets always differs.
     * onServiceConnected seeds them from the real display metrics before any view exists.
     */
    public int lastRotation = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public final DelayedAction pendingNotchTask = new DelayedAction(4, this);
    /**
     * Insertion-ordered map (access order off), keyed by notification key, holding what notchView
     * shows. refreshNotifications replaces its whole content from NotificationStore, while
     * removals and clears change only this map. hideAll checks whether it is empty before hiding
     * notchView.
     */
    public final LinkedHashMap activeNotifications = new LinkedHashMap<>(16, 0.75F, false);
    /**
     * Main-thread handler for the timing codes used here: 0 after the display timeout, -1 after
     * the expanded timeout, -6 shortly after a lock-screen show, and 200, 201 and 3095 for
     * settings keys. Each show or interaction removes the relevant codes first, so only one of
     * each stays pending.
     */
    public final Handler hideHandler = new Handler(Looper.getMainLooper(), new MessageCallback(0, this));
    /**
     * Keyed by window class name, it records whether getActivityInfo found an activity for that
     * class, so onAccessibilityEvent queries PackageManager once per class.
     */
    public final StringCache activityCache = new StringCache(150);
    /**
     * Keyed by window class name, it holds the tint colour found for that class; launcher and
     * system UI classes are stored as 0.
     */
    public final StringCache colorCache = new StringCache(100);
    public final Handler displayHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries message 999, whose arg1 is an action code; scheduleAction always sends it with a 100
     * ms delay.
     */
    public final Handler actionHandler = new Handler(Looper.getMainLooper(), new MessageCallback(1, this));
    public int currentRotation = 0;
    public final Point displaySize = new Point();
    public final Point realDisplaySize = new Point();
    /**
     * Uptime of the last accepted trigger; triggerAction ignores any trigger within 400 ms of it.
     */
    public long lastTriggerTime = 0L;
    /**
     * Fixed at 2 by the constructor. buildNotchParams and onExpandChanged subtract half of it when
     * centring placement 4 vertically, and test it when picking the placement 7 margin.
     */
    public final int verticalOffsetUnit;
    /**
     * -1 means no colour has been resolved yet and is replaced by "#38395c" before drawing. 0
     * means the foreground is the launcher or system UI; that hides the status strip clock and
     * paints the drawer black.
     */
    public int notchColor;
    /**
     * Start values only; loadSettings recomputes both from the notch size with a 12 dp floor.
     */
    public int swipeThresholdX;
    public int swipeThresholdY;
    /**
     * These two flags are reset on every ACTION_DOWN. They make a swipe recognised during a move,
     * or a fling recognised on release, fire at most once per touch sequence.
     */
    public boolean swipeHandled;
    public long touchDownTime;
    public long lastTapTime;
    public boolean isMoving;
    public boolean longPressTriggered;
    public boolean flingHandled;
    /**
     * Main-thread handler for per-touch callbacks. longPressTask is posted at touch down after
     * longPressTimeout, and singleTapTask after doubleTapTimeout once a lone tap ends. Both are
     * removed when the gesture turns into something else.
     */
    public final Handler gestureHandler;
    public final DelayedAction longPressTask;
    public final DelayedAction singleTapTask;
    /**
     * dispatchAction code 8 runs its task only when torchAvailable is true and this field is
     * non-null.
     */
    public String torchCameraId;
    public int launchMode;
    public boolean torchAvailable;
    /**
     * Uptime of the last accepted volume action; handleVolumeAction drops requests closer than 300
     * ms.
     */
    public long lastVolumeTime;

    /**
     * Sets the gesture and display defaults before any service callback. The handlers bind to the
     * main looper, so their messages run on the UI thread.
     */
    public tas() {
        verticalOffsetUnit = 2;
        notchColor = -1;
        swipeThresholdX = 100;
        swipeThresholdY = 30;
        swipeHandled = false;
        touchDownTime = 0L;
        lastTapTime = 0L;
        isMoving = false;
        longPressTriggered = false;
        flingHandled = false;
        gestureHandler = new Handler(Looper.getMainLooper());
        longPressTask = new DelayedAction(5, this);
        singleTapTask = new DelayedAction(0, this);
        torchCameraId = null;
        launchMode = 1;
        torchAvailable = false;
        lastVolumeTime = 0L;
    }

    /**
     * Unit 1 of applyDimension is dip, so the result is dp times density, truncated by the cast:
     * 30 dp at density 2.75 gives 82.5 and returns 82.
     */
    public static int dpToPxFloat(float dp, tas service) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                service.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Unit 5 is millimetres, which the platform converts using the horizontal dpi: at an xdpi of
     * 400, 2 mm is about 31.5 and returns 31.
     */
    public static int mmToPx(int mm, tas service) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm,
                service.getResources().getDisplayMetrics());
    }

    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when it does not exist, and
     * then 24 dp rounded up is used, e.g. 66 px at density 2.75.
     */
    public static int getCutoutTouchSize(tas service) {
        int identifier = service.getResources().getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        if (identifier > 0) {
            return service.getResources().getDimensionPixelSize(identifier);
        }
        return (int) Math.ceil(24 * service.getResources().getDisplayMetrics().density);
    }

    /**
     * Same lookup and fallback as getCutoutTouchSize, but for the platform status bar height.
     */
    public static int getStatusBarHeight(tas service) {
        int identifier = service.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return service.getResources().getDimensionPixelSize(identifier);
        }
        return (int) Math.ceil(24 * service.getResources().getDisplayMetrics().density);
    }

    /**
     * A null name counts as system; otherwise only "android", the internal app package and any
     * name containing "resolver" match.
     */
    public static boolean isSystemPackage(String packageName) {
        return packageName == null || packageName.equals("android") || packageName.contains("resolver")
                || packageName.equals("com.android.internal.app");
    }

    /**
     * Maps a vertical gesture to an action by rotation. In rotation 0 it dispatches code 1001
     * under "single" at once, bypassing triggerAction's 400 ms debounce and its visibility checks.
     * Rotation 3 acts as a right swipe and rotation 1 as a left swipe, both through triggerAction;
     * rotation 2 does nothing.
     */
    public final void onSwipeDown() {
        int rotation = currentRotation;
        if (rotation == 0) {
            gestureType = "single";
            activeActionIndex = 1001;
            dispatchAction("single", 1001);
            return;
        }
        if (rotation == 3) {
            gestureType = "right";
            activeActionIndex = activityRight;
            triggerAction();
            return;
        }
        if (rotation == 1) {
            gestureType = "left";
            activeActionIndex = activityLeft;
            triggerAction();
        }
    }

    /**
     * Counterpart of onSwipeDown: rotation 0 does nothing, rotation 3 acts as a left swipe and
     * rotation 1 as a right swipe, the reverse of onSwipeDown's mapping.
     */
    public final void onSwipeUp() {
        int rotation = currentRotation;
        if (rotation != 0) {
            if (rotation == 3) {
                gestureType = "left";
                activeActionIndex = activityLeft;
                triggerAction();
                return;
            }
            if (rotation == 1) {
                gestureType = "right";
                activeActionIndex = activityRight;
                triggerAction();
            }
        }
    }

    /**
     * Removing message 999 first makes rapid calls collapse: two calls 50 ms apart send only the
     * second code. The code travels in arg1 to the actionHandler callback.
     */
    public final void scheduleAction(int action) {
        Handler handler = actionHandler;
        if (handler != null) {
            handler.removeMessages(999);
            handler.sendMessageDelayed(handler.obtainMessage(999, action, 0), 100L);
        }
    }

    /**
     * Builds WindowManager parameters for one overlay kind: 0 covers the display, 1 matches
     * notchRect, 4 is the ring strip, and 3 and 5 are the full-width status strip. Any other
     * value, such as the 2 buildViews passes, is the touch strip around the notch. It also
     * refreshes displayWidth, displayHeight, statusBarHeight and notchLeftPx. The touch-strip
     * branch additionally rewrites notchTopPx, notchOffset, notchWidthPx and notchHeightPx, so
     * read those fields only after it runs. Types 1 and 4 need notchRect, which buildViews sets
     * first.
     */
    public final WindowManager.LayoutParams buildLayoutParams(int type) {
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        displayWidth = point.x;
        displayHeight = point.y;
        statusBarHeight = getStatusBarHeight(this);
        int rotation = defaultDisplay.getRotation();
        // Rotation 2 (upside down) is treated as portrait, so later branches only distinguish 0, 1
        // and 3.
        if (rotation != 3 && rotation != 1) {
            rotation = 0;
        }
        // Default window: full width by status-bar height at the top-left, of type 2032
        // (accessibility overlay), with translucent pixel format -3 and a fixed flag set.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(displayWidth, statusBarHeight, 0, 0,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
        // Flag 16 makes the window ignore touches. Only the full-screen window (0), the touch
        // strip (2) and the drawer strip (3) stay touchable, so taps on the other overlays fall
        // through to the app below.
        if (type != 0 && type != 2 && type != 3) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Flag 262144 requests ACTION_OUTSIDE events, which onTouch uses to close the drawer when
        // the user taps elsewhere.
        if (type == 2 || type == 3) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Gravity 51 is top|left, so x and y are absolute offsets from the display's top-left
        // corner.
        layoutParams.gravity = 51;
        if (type == 0) {
            layoutParams.width = displayWidth;
            layoutParams.height = displayHeight;
            return layoutParams;
        }
        // Types 3 and 5 keep the full-width status bar strip set up above.
        if (type != 3 && type != 5) {
            // Ring window. In portrait it spans the full width at the status-bar height at the
            // origin. On a 1080-wide display with a 300-px notchRect, notchLeftPx becomes 390, and
            // billShape moves the window to x 390 and the notch's top.
            if (type == 4) {
                int left = notchLeftPx = displayWidth / 2 - (int) notchRect.width() / 2;
                int width = displayWidth;
                layoutParams.width = width;
                int height = statusBarHeight;
                layoutParams.height = height;
                layoutParams.x = 0;
                layoutParams.y = 0;
                if (billShape && rotation == 0) {
                    layoutParams.x = left;
                    layoutParams.y = (int) notchRect.top;
                }
                // In landscape the strip runs down a side, and its width and height swap.
                // billShape shrinks it to 0×0. Rotation 3 pins it to the right edge (on a
                // 2400-wide display with a 66-px bar, x = 2334) and rotation 1 to the left edge.
                if (rotation != 0) {
                    layoutParams.width = height;
                    layoutParams.height = width;
                    if (billShape) {
                        layoutParams.width = 0;
                        layoutParams.height = 0;
                    }
                    if (rotation == 3) {
                        layoutParams.x = width - height;
                        layoutParams.y = 0;
                    } else if (rotation == 1) {
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                    }
                }
                // The ring is given the final size and rotation before returning; without a ring
                // the method falls through to the shared return.
                RingView ring = ringView;
                if (ring != null) {
                    ring.updateSize(layoutParams.width, layoutParams.height, rotation);
                    return layoutParams;
                }
            } else if (type == 1) {
                // Window the exact size of notchRect, centred horizontally at notchRect.top. On a
                // 1080-wide display a 300×80 rect at top 10 gives 300×80 at (390, 10).
                notchLeftPx = displayWidth / 2 - (int) notchRect.width() / 2;
                layoutParams.width = (int) notchRect.width();
                layoutParams.height = (int) notchRect.height();
                layoutParams.x = notchLeftPx;
                layoutParams.y = (int) notchRect.top;
                if (rotation != 0) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                }
                if (rotation != 0) {
                    layoutParams.width = (int) notchRect.height();
                    layoutParams.height = (int) notchRect.width();
                    // In rotation 3 the window sits on the right edge, centred vertically. With a
                    // 2400×1080 display and a 300×80 rect at top 10, x = 2400 − 80 − 10 = 2310 and
                    // y = 540 − 150 = 390. Rotation 1 uses x = top on the left edge.
                    if (rotation == 3) {
                        layoutParams.x = displayWidth - (int) notchRect.height() - (int) notchRect.top;
                        layoutParams.y = displayHeight / 2 - (int) notchRect.width() / 2;
                        return layoutParams;
                    }
                    if (rotation == 1) {
                        layoutParams.x = (int) notchRect.top;
                        layoutParams.y = displayHeight / 2 - (int) notchRect.width() / 2;
                        return layoutParams;
                    }
                }
            } else {
                // Touch strip: the notch rectangle grown by padding. Vertical padding is 2 mm.
                // Horizontal padding is 2 mm, 4 mm when any gesture is set, and 5 mm when a left
                // or right swipe action is set (15 mm if the notch is centred), leaving room for
                // horizontal swipes.
                mmToPx(1, this);
                int verticalPad = mmToPx(2, this);
                int horizontalPad = mmToPx(2, this);
                if (hasActivityGestures) {
                    horizontalPad = mmToPx(4, this);
                }
                // The left/right check runs after the gesture check, so a configured side swipe
                // always wins over the 4 mm value.
                if (activityRight != 0 || activityLeft != 0) {
                    horizontalPad = mmToPx(5, this);
                    if (notchPosition == 0) {
                        horizontalPad = mmToPx(15, this);
                    }
                }
                notchLeftPx = dpToPxFloat(notchLeftDp, this);
                int top = dpToPxFloat(notchTopDp, this);
                notchTopPx = top;
                notchOffset = top;
                if (top == 0) {
                    getCutoutTouchSize(this);
                }
                // Without notch mode a synthetic notch is used: as high as the status bar, twice
                // as wide, centred and 1 mm from the top. A 66-px bar on a 1080-wide display gives
                // a 132×66 area at x 474.
                if (!notchEnabled) {
                    notchOffset = notchTopPx = mmToPx(1, this);
                    int barHeight = statusBarHeight;
                    notchHeightPx = barHeight;
                    notchWidthPx = barHeight * 2;
                    notchLeftPx = displayWidth / 2 - barHeight;
                } else {
                    notchWidthPx = dpToPxFloat(notchWidthDp, this);
                    // A manual width takes effect only in advanced mode and only when non-zero.
                    if (advancedNotch && notchManualWidthPx != 0) {
                        notchWidthPx = notchManualWidthPx;
                    }
                    notchHeightPx = dpToPxFloat(notchHeightDp, this);
                    int manualHeight = dpToPxFloat(notchManualHeightDp, this);
                    notchManualHeightPx = manualHeight;
                    // A manual height includes the top offset, and for hole cutouts the width is
                    // set equal to the height. A manual height of 30 px plus an offset of 10 gives
                    // a 40×40 area.
                    if (manualHeight != 0) {
                        int height = notchHeightPx = manualHeight + notchOffset;
                        if (notchIsHole) {
                            notchWidthPx = height;
                        }
                    }
                    if (notchPosition == 0) {
                        notchLeftPx = displayWidth / 2 - notchWidthPx / 2;
                    }
                }
                int width = notchWidthPx;
                // The strip size is the notch plus padding, and x centres the padding around the
                // notch. A 132-px notch at 474 with 31-px padding gives a strip 163 wide at x 459.
                int paramsWidth = layoutParams.width = width + horizontalPad;
                int height = notchHeightPx;
                int paramsHeight = layoutParams.height = height + verticalPad;
                int left = notchLeftPx;
                int halfPad = horizontalPad / 2;
                layoutParams.x = left - halfPad;
                int position = notchPosition;
                // Position 1 puts the whole horizontal padding on the left of the notch; -1 pins
                // the strip to the left edge.
                if (position == 1) {
                    layoutParams.x = left - horizontalPad;
                }
                if (position == -1) {
                    layoutParams.x = 0;
                }
                layoutParams.y = 0;
                // In landscape the strip's width and height swap, and a centred notch is
                // re-centred along the display height.
                if (rotation != 0) {
                    if (position == 0) {
                        notchLeftPx = displayHeight / 2 - width / 2;
                    }
                    layoutParams.width = paramsHeight;
                    layoutParams.height = paramsWidth;
                }
                // Rotation 3: the strip hugs the right edge, and the notch offset becomes the y
                // coordinate, using the same position rules as portrait.
                if (rotation == 3) {
                    layoutParams.x = displayWidth - height - verticalPad;
                    int rotatedLeft = notchLeftPx;
                    layoutParams.y = rotatedLeft - halfPad;
                    if (position == 1) {
                        layoutParams.y = rotatedLeft - horizontalPad;
                    }
                    if (position == -1) {
                        layoutParams.y = 0;
                    }
                } else if (rotation == 1) {
                    // Rotation 1: the strip hugs the left edge. Position 1 puts it at y 0 and -1
                    // at the bottom, y = displayHeight − width − padding.
                    layoutParams.x = 0;
                    if (position == 0) {
                        layoutParams.y = notchLeftPx - halfPad;
                    } else if (position == 1) {
                        layoutParams.y = 0;
                    } else if (position == -1) {
                        layoutParams.y = displayHeight - width - horizontalPad;
                    }
                }
                // A non-empty cutoutRect overrides everything computed above: the strip becomes
                // the cutout plus padding, centred on it and clamped at 0. An 80×80 cutout at
                // (500, 0) with 31-px padding gives 111×111 at x 485, y 0, because −15 is clamped.
                Rect rect = cutoutRect;
                if (rect != null && !rect.isEmpty()) {
                    layoutParams.width = cutoutRect.width() + horizontalPad;
                    layoutParams.height = cutoutRect.height() + verticalPad;
                    layoutParams.x = cutoutRect.left - halfPad;
                    int halfVerticalPad = verticalPad / 2;
                    if ((layoutParams.y = cutoutRect.top - halfVerticalPad) < 0) {
                        layoutParams.y = 0;
                    }
                    // In landscape the padding axes swap: vertical padding widens the cutout and
                    // horizontal padding heightens it, and x is clamped at 0.
                    if (rotation != 0) {
                        layoutParams.width = cutoutRect.width() + verticalPad;
                        layoutParams.height = cutoutRect.height() + horizontalPad;
                        int x = layoutParams.x = cutoutRect.left - halfVerticalPad;
                        layoutParams.y = cutoutRect.top - halfPad;
                        if (x < 0) {
                            layoutParams.x = 0;
                        }
                    }
                }
            }
        }
        return layoutParams;
    }

    /**
     * Computes the collapsed window for notchView from its reported bounds and the placement. The
     * flags at the end depend on onLockScreen, so the parameters must be rebuilt whenever that
     * state changes, as showNotch and onExpandChanged do.
     */
    public final WindowManager.LayoutParams buildNotchParams(Tv tv) {
        WindowManager windowManager = (WindowManager) getSystemService("window");
        RectF bounds = tv.getBounds();
        int width = displayWidth;
        int place = placement;
        int x;
        int y;
        if (place == 2) {
            x = width / 2 - (int) bounds.width() / 2;
            y = displayHeight - (int) bounds.height() - statusBarHeight * 2;
        } else if (place == 3) {
            width = (int) bounds.width();
            x = displayWidth / 2 - (int) bounds.width() / 2;
            y = (int) bounds.bottom;
        } else if (place == 4) {
            width = (int) bounds.width();
            x = displayWidth - (int) bounds.width();
            y = displayHeight / 2 + (int) bounds.height() / 2;
        } else if (place != 7) {
            width = place == 6 ? (int) bounds.width() : width;
            x = 0;
            y = 0;
        } else {
            width = (int) bounds.width();
            x = displayWidth / 2 - (int) bounds.width() / 2;
            y = displayHeight - displayHeight / 5 - (int) bounds.height();
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, (int) bounds.height(), x, y,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = 51;
        layoutParams.windowAnimations = 0;
        if (animationStyle > 0) {
            layoutParams.windowAnimations = 0;
        }
        layoutParams.y = 0;
        // Mode 3 on API 30+ lets the window extend into the cutout area on any edge, so it can
        // overlap the camera hole.
        if (Build.VERSION.SDK_INT >= 30) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        layoutParams.gravity = 51;
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityStartHelper.applyTo(layoutParams);
        }
        // Final geometry. The default is the full display width at the origin. Placement 2 is
        // centred and lifted two status-bar heights above the bottom: a 2400-high display, 200-px
        // bounds and a 66-px bar give y = 2068. Placement 3 is centred just below bounds.bottom.
        RectF tvBounds = tv.getBounds();
        layoutParams.width = displayWidth;
        layoutParams.height = (int) tvBounds.height();
        layoutParams.x = 0;
        layoutParams.y = 0;
        int currentPlace = placement;
        if (currentPlace == 2) {
            layoutParams.width = (int) tvBounds.width();
            layoutParams.x = displayWidth / 2 - (int) tvBounds.width() / 2;
            layoutParams.y = displayHeight - (int) tvBounds.height() - statusBarHeight * 2;
        } else if (currentPlace == 3) {
            layoutParams.width = (int) tvBounds.width();
            layoutParams.x = displayWidth / 2 - (int) tvBounds.width() / 2;
            layoutParams.y = (int) tvBounds.bottom;
        } else {
            // Placement 4 sits on the right edge: with a height of 2400, 200-px bounds and offset
            // 2, y = 100 + (1200 − 1) = 1299.
            int offset = verticalOffsetUnit;
            if (currentPlace == 4) {
                layoutParams.width = (int) tvBounds.width();
                layoutParams.x = displayWidth - (int) tvBounds.width();
                layoutParams.y = (int) tvBounds.height() / 2 + (displayHeight / 2 - offset / 2);
            } else if (currentPlace == 7) {
                layoutParams.width = (int) tvBounds.width();
                layoutParams.x = displayWidth / 2 - (int) tvBounds.width() / 2;
                int screenHeight = displayHeight;
                int margin;
                // Because verticalOffsetUnit is always 2, placement 7 lands a fifth of the display
                // height above the bottom: 2400 − 480 = 1920. Placement 6 uses the bounds' own
                // left and top.
                if (offset == 2) {
                    margin = screenHeight / 5;
                } else {
                    screenHeight = screenHeight - offset - (int) tvBounds.height() * 2;
                    margin = statusBarHeight;
                }
                layoutParams.y = screenHeight - margin;
            } else if (currentPlace == 6) {
                layoutParams.width = (int) tvBounds.width();
                layoutParams.x = (int) tvBounds.left;
                layoutParams.y = (int) tvBounds.top;
            }
        }
        // Clears bits 0x60000, which onExpandChanged and setTouchable may have set, and adds 8 so
        // the collapsed window never takes focus.
        int flags = layoutParams.flags & ~0x60000;
        int notFocusable = layoutParams.flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 0x80 keeps the screen on while the notch shows on the lock screen; otherwise it is
        // cleared so the window does not hold the display awake.
        if (onLockScreen) {
            layoutParams.flags = flags | 0x88;
            return layoutParams;
        }
        layoutParams.flags = notFocusable & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        return layoutParams;
    }

    /**
     * Leaves lock-screen mode unless the device is dozing with AOD display enabled, in which case
     * the state is kept. When notifications are pending and no wake was requested, it turns the
     * display on for up to 4 s. It then resets the flags and empties the notification state
     * through clearNotifications.
     */
    public final void handleUnlock() {
        boolean dozing = ColorResolver.isDozing(this);
        isKeyguardLockedNow();
        // The condition reduces to "not (dozing and showOnAod)": a dozing device with AOD display
        // enabled keeps its state.
        if (onLockScreen && (!dozing || dozing && !showOnAod)) {
            onAod = false;
            onLockScreen = false;
            notchView.setIsOnLock(false);
            // The wake lock is taken only if it is not already held. Failures are ignored so that
            // the clearing below still runs.
            if (!screenWakeRequested && !activeNotifications.isEmpty()) {
                try {
                    PowerManager.WakeLock wakeLock = displayWakeLock;
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        displayWakeLock.acquire(4000L);
                    }
                } catch (Exception e) {
                }
            }
            screenWakeRequested = false;
            onLockScreen = false;
            onAod = false;
            clearNotifications();
        }
    }

    /**
     * Reacts to the "notichanged" key. With progress enabled, it first sets the ring's progress
     * mode from the store's progress text. It then replaces activeNotifications with the store's
     * map and either hides everything (empty map) or shows the notch without a timeout. Exceptions
     * from the view calls are swallowed.
     */
    public final void refreshNotifications() {
        if (progressEnabled) {
            NotificationStore store = NotificationStore.getInstance();
            String progress;
            // The store object is the lock around progressText, so the text is read inside
            // synchronized(store).
            synchronized (store) {
                progress = store.progressText;
            }
            RingView ring;
            if (!progress.equals("") && (ring = ringView) != null) {
                ring.setHasProgress(true);
                RingView progressRing = ringView;
                synchronized (NotificationStore.getInstance()) {
                }
                synchronized (NotificationStore.getInstance()) {
                }
                progressRing.refreshProgress();
            } else {
                RingView progressRing = ringView;
                if (progressRing != null) {
                    progressRing.setHasProgress(false);
                    ringView.refreshProgress();
                }
            }
        }
        // Clearing before putAll makes the local map an exact copy, so notifications gone from the
        // store disappear here too.
        activeNotifications.clear();
        activeNotifications.putAll(NotificationStore.getInstance().notifications);
        try {
            // Empty map: notchView is cleared and everything is hidden. refreshViews then brings
            // back the ring, bill and touch strip as the settings allow, and the pending display
            // timeout (message 0) is cancelled.
            if (activeNotifications.isEmpty()) {
                Tv tv = notchView;
                if (tv != null) {
                    tv.reset();
                }
                hideAll();
                refreshViews();
                hideHandler.removeMessages(0);
            } else if (!activeNotifications.isEmpty()) {
                // showNotch(true) skips both its own setData call and the timeout
                // message. The setData call after this branch hands over the map
                // instead.
                showNotch(true);
            }
            notchView.setData(activeNotifications);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the action stored in activeActionIndex under gestureType. It acts only when gestures
     * are configured and notchView is not on screen, so taps meant for a shown notification never
     * fire gesture actions.
     */
    public final void triggerAction() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // 400 ms debounce on uptime: triggers at 1000 and 1300 ms run only the first. The
        // timestamp is updated even if the later checks then skip the action.
        if (uptimeMillis - lastTriggerTime >= 400L) {
            lastTriggerTime = uptimeMillis;
            // With hideInLandscape set, gestures work only in rotation 0.
            if (!hideInLandscape || currentRotation == 0) {
                View view = notchView;
                notchVisible = view != null && view.getVisibility() == View.VISIBLE;
                // Code 13 opens the app drawer locally; all other codes go through dispatchAction.
                if (hasActivityGestures && !notchVisible) {
                    int action = activeActionIndex;
                    if (action == 13) {
                        setAppDrawerVisible(true);
                    } else {
                        dispatchAction(gestureType, action);
                    }
                    // The first successful trigger stores "isseen" once; later triggers skip the
                    // write because hasSeenIntro stays true.
                    if (!hasSeenIntro) {
                        hasSeenIntro = true;
                        PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("isseen", true).apply();
                    }
                    vibrateOnTrigger();
                }
            }
        }
    }

    /**
     * Resets the lock state and rereads the display, the wake locks and every preference into
     * fields. It must run before buildViews, which sizes windows from the notch values computed
     * here. Notch geometry is stored both in px and in dp. The dp value takes precedence and is
     * converted with the current density, so the values survive density changes.
     */
    public final void loadSettings() {
        onLockScreen = false;
        onAod = false;
        appDrawerVisible = false;
        // Display 0 is the default display; each read is guarded because getSystemService may
        // return null.
        DisplayManager displayManager = (DisplayManager) getSystemService("display");
        if (displayManager != null) {
            displayState = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState();
        }
        if (displayManager != null) {
            currentRotation = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        }
        if (displayManager != null) {
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getSize(displaySize);
        }
        // currentRotation ends as 0 whatever the display reported, so gesture mapping starts in
        // portrait.
        currentRotation = 0;
        // State 2 is on; any other state, including off and doze, counts as screen off.
        screenOff = displayState != Display.STATE_ON;
        Point point = new Point();
        if (displayManager != null) {
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point);
        }
        displayWidth = point.x;
        displayHeight = point.y;
        // Each call creates new wake lock objects, each with reference counting off, so one
        // release undoes any number of acquires.
        PowerManager powerManager = (PowerManager) getSystemService("power");
        (displayWakeLock = powerManager.newWakeLock(268435482, "notiguy:di")).setReferenceCounted(false);
        (partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notiguy:pdi"))
                .setReferenceCounted(false);
        (aodWakeLock = powerManager.newWakeLock(1073741952, "notiguy:diaod")).setReferenceCounted(false);
        SharedPreferences preferences = PrefsHelper.getPrefs(getApplicationContext());
        replacerMode = preferences.getBoolean("isreplacer", false);
        notchType = preferences.getString("notchType", "o");
        hideInLandscape = preferences.getBoolean("hideInLandscape", false);
        preferences.getBoolean("unlockedOnly", false);
        advancedNotch = preferences.getBoolean("isAdvancedNotch", false);
        hapticEnabled = preferences.getBoolean("isHaptic", false);
        preferences.getInt("display_when", 0);
        preferences.getInt("interactiveUsesTimes", 0);
        notchEnabled = preferences.getBoolean("isnotch", false);
        notchIsHole = preferences.getBoolean("notchIsHole", true);
        // In advanced mode the hole flag follows the notch type: "o" and "oo" are holes, and
        // anything else is not.
        if (advancedNotch) {
            notchIsHole = notchType.equals("o") || notchType.equals("oo");
        }
        blurOnLock = preferences.getBoolean("isBlurOnLock", false);
        autoOnLock = preferences.getBoolean("isautoOnLock", false);
        progressEnabled = preferences.getBoolean("isProgresser", false);
        preferences.getBoolean("premium", false);
        preferences.getString("dial_num", "");
        preferences.getString("activitiesUrl", "www.google.com");
        preferences.getInt("activitiesBrightnessMin", 20);
        preferences.getInt("activitiesBrightnessMax", 150);
        preferences.getInt("activities_how", 0);
        activeActionIndex = preferences.getInt("activities", 0);
        activitySingle = preferences.getInt("activities", 0);
        activityDouble = preferences.getInt("activities_double", 0);
        activityLong = preferences.getInt("activities_long", 0);
        activityRight = preferences.getInt("activities_right", 0);
        activityLeft = preferences.getInt("activities_left", 0);
        preferences.getInt("taskerAppIndex", 0);
        // 0 means no action in every slot, so any non-zero slot enables the touch strip and
        // gesture recognition.
        hasActivityGestures = activitySingle != 0 || activityDouble != 0 || activityLong != 0 || activityRight != 0 || activityLeft != 0;
        indicateCharging = preferences.getBoolean("isIndicateCharging", false);
        indicateStatus = preferences.getBoolean("isIndicateStatus", false);
        indicateFull = preferences.getBoolean("isIndicateFull", false);
        boolean indicateLow = preferences.getBoolean("isIndicateLow", false);
        // The ring is needed when any battery indicator or the progress indicator is on.
        indicatorsEnabled = indicateCharging || indicateStatus || indicateFull || indicateLow || progressEnabled;
        indicateOnLauncher = preferences.getBoolean("hasIndicateFunctionsLauncher", false);
        // runstate 0 allows showing only while unlocked and interactive, 1 only while locked or
        // off, and any other value both. showNotch tests (lockedRunState or not screenOff) and
        // (unlockedRunState or screenOff).
        int runState = preferences.getInt("runstate", 0);
        lockedRunState = runState != 0;
        unlockedRunState = runState != 1;
        billShape = preferences.getBoolean("isBillShape", false);
        reminderEnabled = preferences.getBoolean("isReminder", false);
        reminderIntervalMs = preferences.getInt("reminderTime", 8) * 1000;
        preferences.getInt("reminderLimit", 0);
        preferences.getBoolean("isnotifications", true);
        preferences.getBoolean("dialDirectly", false);
        skipInLandscape = preferences.getBoolean("dontInLandscape", false);
        tickerEnabled = preferences.getBoolean("isticker", true);
        coverMode = preferences.getBoolean("iscover", false);
        preferences.getBoolean("isDisabled", false);
        chargerEnabled = preferences.getBoolean("ischarger", false);
        ringerEnabled = preferences.getBoolean("isringer", false);
        preferences.getBoolean("ismusicer", false);
        hasSeenIntro = preferences.getBoolean("isseen", false);
        showClock = preferences.getBoolean("showclock", true);
        timingSeconds = preferences.getInt("timing", 14);
        preferences.getInt("size", 0);
        notchPosition = preferences.getInt("notch_position", 0);
        showOnAod = preferences.getBoolean("showOnAod", false);
        preferences.getBoolean("isblur", false);
        tickerStyle = preferences.getInt("ticker_style", 2);
        placement = preferences.getInt("placing", 0);
        // Ticker style 97 forces placement 1 and switches cover mode off, overriding the stored
        // "placing" and "iscover" values.
        if (tickerStyle == 97) {
            placement = 1;
            coverMode = false;
        }
        animationStyle = preferences.getInt("animation", 1);
        ringerMode = ((AudioManager) getSystemService("audio")).getRingerMode();
        notchWidthPx = preferences.getInt("notchwidth", 75);
        notchHeightPx = preferences.getInt("notchhight", 75);
        notchLeftPx = preferences.getInt("notchLeft", 0);
        notchTopPx = preferences.getInt("notchTop", 0);
        notchManualHeightPx = preferences.getInt("notchManualHeight", 0);
        notchManualWidthPx = preferences.getInt("notchManualWidth", 0);
        cornerRadiusPx = 8;
        // No dp value is stored for the corner radius: the marker derives it from those 8 px.
        cornerRadiusDp = 999713.0f;
        // The getFloat default acts as a marker that no dp value was stored. Each marked value is
        // rebuilt from its legacy px preference through pxToDp, e.g. a stored width of 75 px at
        // density 2.5 becomes 30 dp.
        notchWidthDp = preferences.getFloat("notchwidth_dp", 999713.0f);
        notchHeightDp = preferences.getFloat("notchhight_dp", 999713.0f);
        notchLeftDp = preferences.getFloat("notchLeft_dp", 999713.0f);
        notchTopDp = preferences.getFloat("notchTop_dp", 999713.0f);
        notchManualHeightDp = preferences.getFloat("notchManualHeight_dp", 999713.0f);
        notchManualWidthDp = preferences.getFloat("notchManualWidth_dp", 999713.0f);
        if (notchWidthDp == 999713.0f) {
            notchWidthDp = pxToDp(notchWidthPx);
        }
        if (notchLeftDp == 999713.0f) {
            notchLeftDp = pxToDp(notchLeftPx);
        }
        if (notchTopDp == 999713.0f) {
            notchTopDp = pxToDp(notchTopPx);
        }
        if (notchHeightDp == 999713.0f) {
            notchHeightDp = pxToDp(notchHeightPx);
        }
        if (notchManualHeightDp == 999713.0f) {
            notchManualHeightDp = pxToDp(notchManualHeightPx);
        }
        if (notchManualWidthDp == 999713.0f) {
            notchManualWidthDp = pxToDp(notchManualWidthPx);
        }
        if (cornerRadiusDp == 999713.0f) {
            cornerRadiusDp = pxToDp(cornerRadiusPx);
        }
        // Every dimension is then converted back to px at the current density, so 30 dp becomes 82
        // px at density 2.75.
        notchWidthPx = dpToPxFloat(notchWidthDp, this);
        notchHeightPx = dpToPxFloat(notchHeightDp, this);
        notchLeftPx = dpToPxFloat(notchLeftDp, this);
        notchTopPx = dpToPxFloat(notchTopDp, this);
        notchManualHeightPx = dpToPxFloat(notchManualHeightDp, this);
        notchManualWidthPx = dpToPxFloat(notchManualWidthDp, this);
        cornerRadiusPx = dpToPxFloat(cornerRadiusDp, this);
        // Position 0 centres the notch: a 1080-wide display and an 82-px notch give a left edge of
        // 499.
        if (notchPosition == 0) {
            notchLeftPx = displayWidth / 2 - notchWidthPx / 2;
        }
        if (advancedNotch && notchManualWidthPx != 0) {
            notchWidthPx = notchManualWidthPx;
        }
        // onServiceConnected sets hasHingeSensor before this runs. On such devices, a tall aspect
        // with the default placement 0 switches to placement 5 and calls setPlacing(true) on
        // notchView. Tall means height minus width exceeds half the width, as for 1080×2400: 1320
        // > 540. Other placements are kept.
        if (hasHingeSensor) {
            int savedPlacement = preferences.getInt("placing", 0);
            if (displayHeight - displayWidth > displayWidth / 2) {
                if (savedPlacement == 0) {
                    placement = 5;
                    Tv tv = notchView;
                    if (tv != null) {
                        tv.setPlacing(true);
                    }
                } else {
                    placement = savedPlacement;
                    Tv tv = notchView;
                    if (tv != null) {
                        tv.setPlacing(false);
                    }
                }
            }
        }
        // In notch mode without a top offset, the offset is half the cutout touch size when that
        // half is at least the corner radius, otherwise the radius itself. A touch size of 66 with
        // a radius of 22 gives 33. Otherwise the configured top offset is used.
        int cutoutTouchSize = getCutoutTouchSize(this);
        if (notchEnabled && notchTopPx == 0) {
            if (cutoutTouchSize != 0 && cutoutTouchSize >= cornerRadiusPx) {
                notchOffset = cutoutTouchSize / 2;
            } else {
                notchOffset = cornerRadiusPx;
            }
        } else {
            notchOffset = notchTopPx;
        }
        BatteryManager batteryManager = (BatteryManager) getSystemService("batterymanager");
        if (batteryManager != null) {
            // Property 4 is the battery capacity in percent, which buildViews passes to the ring.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Resolving the HOME intent gives the default launcher's package, which tells launcher
        // windows apart from app windows.
        launcherPackage = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .activityInfo.packageName;
        int width = notchWidthPx;
        int height = notchHeightPx;
        // Swipe thresholds are 20 % of the notch size with a 12 dp floor. A 300×80 notch at
        // density 2.75 gives X = max(60, 33) = 60 and Y = max(16, 33) = 33.
        int minSize = (int) (getResources().getDisplayMetrics().density * 12.0f);
        swipeThresholdX = Math.max((int) (width * 0.2f), minSize);
        swipeThresholdY = Math.max((int) (height * 0.2f), minSize);
        // Per-gesture settings: the app and the automation target default to the single-tap value,
        // while numbers, URLs and brightness ranges have fixed defaults.
        selectedApp = preferences.getString("selectedApp", "com.gartatra.notifications");
        selectedAppLong = preferences.getString("selectedApp_long", selectedApp);
        selectedAppDouble = preferences.getString("selectedApp_double", selectedApp);
        selectedAppRight = preferences.getString("selectedApp_right", selectedApp);
        selectedAppLeft = preferences.getString("selectedApp_left", selectedApp);
        taskerAppIndex = preferences.getInt("taskerAppIndex", 0);
        taskerAppIndexLong = preferences.getInt("taskerAppIndex_long", taskerAppIndex);
        taskerAppIndexDouble = preferences.getInt("taskerAppIndex_double", taskerAppIndex);
        taskerAppIndexRight = preferences.getInt("taskerAppIndex_right", taskerAppIndex);
        taskerAppIndexLeft = preferences.getInt("taskerAppIndex_left", taskerAppIndex);
        dialNum = preferences.getString("dial_num", "0");
        dialNumLong = preferences.getString("dial_num_long", "0");
        dialNumDouble = preferences.getString("dial_num_double", "0");
        dialNumRight = preferences.getString("dial_num_right", "0");
        dialNumLeft = preferences.getString("dial_num_left", "0");
        activitiesUrl = preferences.getString("activitiesUrl", "www.google.com");
        activitiesUrlLong = preferences.getString("activitiesUrl_long", "www.google.com");
        activitiesUrlDouble = preferences.getString("activitiesUrl_double", "www.google.com");
        activitiesUrlRight = preferences.getString("activitiesUrl_right", "www.google.com");
        activitiesUrlLeft = preferences.getString("activitiesUrl_left", "www.google.com");
        activitiesBrightnessMin = preferences.getInt("activitiesBrightnessMin", 20);
        activitiesBrightnessMinLong = preferences.getInt("activitiesBrightnessMin_long", 20);
        activitiesBrightnessMinDouble = preferences.getInt("activitiesBrightnessMin_double", 20);
        activitiesBrightnessMinRight = preferences.getInt("activitiesBrightnessMin_right", 20);
        activitiesBrightnessMinLeft = preferences.getInt("activitiesBrightnessMin_left", 20);
        activitiesBrightnessMax = preferences.getInt("activitiesBrightnessMax", 120);
        activitiesBrightnessMaxLong = preferences.getInt("activitiesBrightnessMax_long", 120);
        activitiesBrightnessMaxDouble = preferences.getInt("activitiesBrightnessMax_double", 120);
        activitiesBrightnessMaxRight = preferences.getInt("activitiesBrightnessMax_right", 120);
        activitiesBrightnessMaxLeft = preferences.getInt("activitiesBrightnessMax_left", 120);
        smsNum = preferences.getString("sms_num", "0");
        smsNumLong = preferences.getString("sms_num_long", "0");
        smsNumDouble = preferences.getString("sms_num_double", "0");
        smsNumRight = preferences.getString("sms_num_right", "0");
        smsNumLeft = preferences.getString("sms_num_left", "0");
        cunNum = preferences.getString("cun_num", "0");
        cunNumLong = preferences.getString("cun_num_long", "0");
        cunNumDouble = preferences.getString("cun_num_double", "0");
        cunNumRight = preferences.getString("cun_num_right", "0");
        cunNumLeft = preferences.getString("cun_num_left", "0");
        // statusBarHeightSaved keeps the value read here, because buildLayoutParams rewrites
        // statusBarHeight on every call.
        statusBarHeight = getStatusBarHeight(this);
        statusBarHeightSaved = statusBarHeight;
    }

    /**
     * Drops every displayed notification and returns the overlays to their idle state;
     * handleUnlock and onClearAll use it.
     */
    public final void clearNotifications() {
        LinkedHashMap notifications = activeNotifications;
        notifications.clear();
        notifications.clear();
        hideHandler.removeMessages(0);
        // The map was just emptied, so this branch always runs: the notch is marked hidden, the
        // strip is hidden, notchView is flagged empty and the lock flags are reset.
        if (notifications.isEmpty()) {
            notchVisible = false;
            hideStatusBar();
            Tv tv = notchView;
            if (tv != null) {
                tv.setIsEmpty(true);
            }
            onLockScreen = false;
            onAod = false;
        }
        Tv tv = notchView;
        if (tv != null) {
            tv.reset();
        }
        View view = notchView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // hideAll hides every overlay, then refreshViews shows the ring, bill and touch strip
        // again as the settings allow, so only notification views stay hidden.
        hideAll();
        refreshViews();
    }

    /**
     * Detaches a window view if it is attached. removeViewImmediate detaches synchronously, so
     * buildViews can add the same object again right afterwards. Running animations are cancelled
     * first, and WindowManager errors are ignored.
     */
    public final void removeViewSafely(View view) {
        if (view != null) {
            WindowManager windowManager = (WindowManager) getSystemService("window");
            if (windowManager != null) {
                try {
                    // Views that were never added or are already removed are skipped, because
                    // removing an unattached view throws.
                    if (view.isAttachedToWindow()) {
                        view.animate().cancel();
                        view.clearAnimation();
                        windowManager.removeViewImmediate(view);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Posts a notification naming the gesture type; dispatchAction calls it when automation target
     * 3 is chosen instead of a broadcast. It returns early when notifications are disabled and
     * creates the "automate" channel on first use.
     */
    public final void showAutomateNotification(String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (!notificationManager.areNotificationsEnabled()) {
            return;
        }
        NotificationChannel channel = null;
        try {
            channel = notificationManager.getNotificationChannel("automate");
        } catch (Exception e) {
        }
        // The channel has importance 3 with sound, vibration and lights off, so the notification
        // appears without alerting.
        if (channel == null) {
            NotificationChannel newChannel = new NotificationChannel("automate", "NotiGuy",
                    NotificationManager.IMPORTANCE_DEFAULT);
            newChannel.setDescription("automate");
            newChannel.setVibrationPattern(new long[]{0L});
            newChannel.setSound(null, null);
            newChannel.enableLights(false);
            newChannel.enableVibration(false);
            notificationManager.createNotificationChannel(newChannel);
        }
        Intent intent = new Intent("com.gartatra.notifications.fk");
        intent.setPackage("com.gartatra.notifications");
        PendingIntent broadcast;
        // Both branches broadcast the "fk" action to this package. From API 31 the flags add the
        // mutability bit that the platform requires for PendingIntents.
        if (Build.VERSION.SDK_INT >= 31) {
            broadcast = PendingIntent.getBroadcast(this, 1, intent, 167772160);
        } else {
            broadcast = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "automate");
        builder.setSmallIcon(R.drawable.ic_notifications_white);
        builder.setContentTitle("NotiGuy " + type);
        builder.setContentText(type);
        builder.setAutoCancel(true);
        builder.setGroup("dynamic");
        builder.setColor(Color.parseColor("#ffd1d1"));
        builder.addAction(0, getString(R.string.ok), broadcast);
        builder.addAction(0, getString(R.string.agree), broadcast);
        builder.setCategory("social");
        builder.setContentIntent(broadcast);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = builder.build();
        // This assignment replaces any flags the builder set with 16, auto-cancel, so tapping the
        // notification removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Using uptime as the id makes each call post a separate notification instead of replacing
        // the previous one.
        notificationManager.notify((int) SystemClock.uptimeMillis(), notification);
    }

    /**
     * Tints the cover-mode status strip with the foreground app colour while a notification is
     * pending. It does nothing while notchView's backVisible is set, while the notch is hidden, on
     * the lock screen or in AOD, or when the strip does not exist.
     */
    public final void updateStatusBarColor() {
        Tv tv = notchView;
        if (tv != null && !tv.backVisible && notchVisible && statusBarView != null && !onLockScreen && !onAod
                && !((KeyguardManager) getSystemService("keyguard")).isKeyguardLocked()) {
            int place = placement;
            // Only top placements in cover mode have a strip; placements 3, 4, 6 and 7 never do,
            // matching buildViews.
            if (place != 3 && place != 4 && place != 7 && place != 6 && coverMode) {
                if (!activeNotifications.isEmpty()) {
                    int textColor = Color.WHITE;
                    // An unresolved colour (-1) falls back to the default before the strip is
                    // painted.
                    if (notchColor == -1) {
                        notchColor = Color.parseColor("#38395c");
                    }
                    View bar = statusBarView;
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    View barView = statusBarView;
                    if (barView != null) {
                        barView.setBackgroundColor(notchColor);
                    }
                    int color = notchColor;
                    if (color != 0) {
                        if (showClock) {
                            TextView clock = clockView;
                            if (clock != null) {
                                if (color != 0) {
                                    try {
                                        // The clock text stays white unless black contrasts better
                                        // with the strip colour, in which case dark grey is used;
                                        // a "#38395c" strip keeps white text. calculateContrast
                                        // throws for a translucent background, and that case also
                                        // gets dark grey.
                                        if (!(ColorUtils.calculateContrast(Color.WHITE, color) > ColorUtils.calculateContrast(Color.BLACK, color))) {
                                            textColor = Color.DKGRAY;
                                        }
                                    } catch (IllegalArgumentException e) {
                                        textColor = Color.DKGRAY;
                                    }
                                }
                                clock.setTextColor(textColor);
                            }
                            if (showClock) {
                                View clockViewRef = clockView;
                                if (clockViewRef != null) {
                                    clockViewRef.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                        }
                    } else {
                        // A colour of 0 (launcher or system UI) hides the clock.
                        View clock = clockView;
                        if (clock != null) {
                            clock.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    // No notifications: the strip is cleared and hidden along with its clock.
                    View bar = statusBarView;
                    if (bar != null) {
                        bar.setBackgroundColor(Color.TRANSPARENT);
                    }
                    View clock = clockView;
                    if (clock != null) {
                        clock.setVisibility(View.GONE);
                    }
                    View barView = statusBarView;
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Records the new foreground window and updates every tinted overlay. When a feature needs the
     * colour and the event is not cached, it resolves the colour: system UI and the launcher get
     * 0, a cached class colour is reused, and other classes start an ActivityLookupTask. It then
     * updates the status strip, recolours the ring for contrast and applies launcher-only ring
     * visibility.
     */
    public final void onForegroundAppChanged(String packageName, ComponentName component, String className, boolean visible, boolean cached) {
        currentPackage = packageName;
        currentComponent = component;
        notchVisible = visible;
        if (appDrawerEnabled || indicatorsEnabled || coverMode) {
            // cached is true when onAccessibilityEvent has already taken notchColor from
            // colorCache, so nothing is looked up again.
            if (packageName != null && !packageName.isEmpty() && !cached) {
                String pkg = currentPackage;
                ComponentName comp = currentComponent;
                boolean isSystemUi = pkg.equals("com.android.systemui");
                StringCache cache = colorCache;
                // Launcher and system UI classes are stored as 0 under their class name, so later
                // events for them take the cache path.
                if (!isSystemUi && !launcherPackage.equals(pkg)) {
                    Integer color = (Integer) cache.get(className);
                    if (color != null) {
                        notchColor = color;
                    } else {
                        ensureExecutor();
                        workerExecutor.execute(new ActivityLookupTask(this, pkg, comp, className));
                    }
                } else {
                    notchColor = 0;
                    cache.put(className, 0);
                    hideStatusBar();
                }
            } else {
                hideStatusBar();
            }
        }
        // The strip is recoloured only in cover mode with a known package; otherwise it is hidden.
        String pkg;
        if (coverMode && (pkg = currentPackage) != null && !pkg.isEmpty()) {
            updateStatusBarColor();
        } else {
            hideStatusBar();
        }
        // The ring is recoloured only when it is attached and visible.
        if (indicatorsEnabled) {
            View ring = ringView;
            if (ring != null && ring.isAttachedToWindow() && indicatorsEnabled) {
                View ringRef = ringView;
                if (ringRef != null && ringRef.getVisibility() == View.VISIBLE) {
                    if (statusBarView != null) {
                        ringView.setColor(notchColor);
                    }
                    int color = notchColor;
                    RingView coloredRing = ringView;
                    if (color != 0) {
                        if (coloredRing != null) {
                            String ringColor;
                            if (color != 0) {
                                try {
                                    // The ring turns light ("#e9e9ef") on colours where white
                                    // contrasts best and dark ("#494949") otherwise. A translucent
                                    // colour that makes calculateContrast throw gets dark, and a
                                    // colour of 0 gives a white ring.
                                    if (ColorUtils.calculateContrast(Color.WHITE, color) > ColorUtils.calculateContrast(Color.BLACK, color)) {
                                        ringColor = "#e9e9ef";
                                    } else {
                                        ringColor = "#494949";
                                    }
                                } catch (IllegalArgumentException e) {
                                    ringColor = "#494949";
                                }
                            } else {
                                ringColor = "#e9e9ef";
                            }
                            coloredRing.setColor(Color.parseColor(ringColor));
                        }
                    } else if (coloredRing != null) {
                        coloredRing.setColor(Color.WHITE);
                    }
                }
            }
        }
        // With launcher-only indicators, the ring shows only while onLauncher is true.
        if (indicatorsEnabled && indicateOnLauncher) {
            RingView ring = ringView;
            if (ring != null) {
                if (onLauncher) {
                    ring.setVisibility(View.VISIBLE);
                    return;
                }
                ring.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks every stored notification as shown through NotificationStore.markAllShown. showNotch
     * calls it when a notification appears on the lock screen or in AOD.
     */
    public final void markNotificationsShown() {
        NotificationStore.getInstance().markAllShown();
    }

    /**
     * Each step is null-guarded because statusBarView exists only in cover mode with a top
     * placement.
     */
    public final void hideStatusBar() {
        View bar = statusBarView;
        if (bar != null) {
            bar.setBackgroundColor(Color.TRANSPARENT);
        }
        View barView = statusBarView;
        if (barView != null) {
            barView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes notchView visible for the current notifications and chooses between lock-screen, AOD
     * and normal mode. With noTimeout false, it pushes activeNotifications itself and schedules
     * message 0 after timingSeconds. refreshNotifications passes true and pushes the map after
     * this returns, leaving no hide timer.
     */
    public final void showNotch(boolean noTimeout) {
        Handler handler = hideHandler;
        if (!noTimeout) {
            Tv tv = notchView;
            if (tv != null) {
                tv.setData(activeNotifications);
            }
        }
        if (notchView != null) {
            if (appDrawerVisible) {
                setAppDrawerVisible(false);
            }
            // screenOff is refreshed here and covers a locked keyguard as well as a
            // non-interactive display; isKeyguardLockedNow then reads the new value.
            screenOff = !isScreenUnlocked();
            isKeyguardLockedNow();
            boolean dozing = ColorResolver.isDozing(this);
            Tv tv = notchView;
            if (tv != null) {
                tv.setInitialScreenStateWasOff(screenOff
                        || isKeyguardLockedNow() && notchView.getVisibility() == View.VISIBLE);
            }
            // With dontInLandscape set, nothing is shown in rotation 1 or 3.
            if (skipInLandscape) {
                int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
                if (rotation == 3 || rotation == 1) {
                    return;
                }
            }
            try {
                // Run-state gate. With runstate 1 and the phone unlocked, lockedRunState is true
                // but unlockedRunState and screenOff are false, so nothing is shown.
                if ((lockedRunState || !screenOff) && (unlockedRunState || screenOff)) {
                    RingView ring = ringView;
                    if (ring != null) {
                        ring.setVisibility(View.GONE);
                    }
                    View bill = billView;
                    if (bill != null) {
                        bill.setVisibility(View.GONE);
                    }
                    handler.removeMessages(0);
                    View notch = notchView;
                    if (notch != null) {
                        notch.setVisibility(View.VISIBLE);
                    }
                    notchVisible = true;
                    boolean runsOnLock = lockedRunState;
                    // Lock-screen branch: the screen is off or locked and AOD display does not
                    // apply. The CPU stays awake for up to 4 s, message -6 follows after 1.5 s, and
                    // onLockScreen makes buildNotchParams keep the screen on.
                    if (runsOnLock && (!dozing || dozing && !showOnAod) && screenOff) {
                        markNotificationsShown();
                        try {
                            PowerManager.WakeLock wakeLock = partialWakeLock;
                            if (wakeLock != null && !wakeLock.isHeld()) {
                                partialWakeLock.acquire(4000L);
                            }
                        } catch (Exception e) {
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(-6), 1500L);
                        onLockScreen = true;
                        notchView.setIsOnLock(true);
                    } else if (runsOnLock && dozing && showOnAod) {
                        // AOD branch: aodWakeLock holds the doze screen for up to 660000 ms (11
                        // minutes). onLockScreen stays false, and onAod marks the AOD
                        // state, which keeps updateStatusBarColor from acting.
                        markNotificationsShown();
                        PowerManager.WakeLock wakeLock = aodWakeLock;
                        if (wakeLock != null && !wakeLock.isHeld()) {
                            try {
                                aodWakeLock.acquire(660000L);
                            } catch (Exception e) {
                            }
                        }
                        onLockScreen = false;
                        notchView.setIsOnLock(false);
                        if (lockedRunState && dozing && showOnAod) {
                            onAod = true;
                        }
                        hideStatusBar();
                    } else {
                        // Normal unlocked display: both lock flags are cleared.
                        onLockScreen = false;
                        onAod = false;
                        notchView.setIsOnLock(false);
                    }
                    // Timeout: with timingSeconds at 14, message 0 arrives after 14000 ms; the
                    // removeMessages call keeps only one pending.
                    if (!noTimeout) {
                        handler.removeMessages(0);
                        handler.sendMessageDelayed(handler.obtainMessage(0), timingSeconds * 1000);
                    }
                    // The parameters are built after the lock flags are set, because
                    // buildNotchParams picks the keep-screen-on flag from onLockScreen.
                    WindowManager.LayoutParams notchParams = buildNotchParams(notchView);
                    addOrUpdateView(notchView, notchParams);
                }
            } catch (Exception e) {
                // Only an IllegalStateException cancels the pending timeout; other exceptions
                // leave it scheduled.
                if (e.toString().contains("IllegalStateException")) {
                    try {
                        handler.removeMessages(0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Sends the brightness range chosen for the gesture to a ScreenBrightnessTask on the worker
     * thread. A null type does nothing, and an unknown type uses 20 and 120.
     */
    public final void applyBrightness(String type) {
        int min;
        int max;
        if (type == null) {
            return;
        }
        switch (type) {
            case "double":
                min = activitiesBrightnessMinDouble;
                max = activitiesBrightnessMaxDouble;
                break;
            case "single":
                min = activitiesBrightnessMin;
                max = activitiesBrightnessMax;
                break;
            case "left":
                min = activitiesBrightnessMinLeft;
                max = activitiesBrightnessMaxLeft;
                break;
            case "long":
                min = activitiesBrightnessMinLong;
                max = activitiesBrightnessMaxLong;
                break;
            case "right":
                min = activitiesBrightnessMinRight;
                max = activitiesBrightnessMaxRight;
                break;
            default:
                min = 20;
                max = 120;
                break;
        }
        Context applicationContext = getApplicationContext();
        ensureExecutor();
        workerExecutor.execute(new ScreenBrightnessTask(applicationContext, min, max));
    }

    /**
     * Plays a 30 ms vibration on each triggered gesture when haptics are on and an action is set.
     * Errors from missing vibrator APIs are swallowed, so the vibration can never make a trigger
     * fail.
     */
    public final void vibrateOnTrigger() {
        if (hapticEnabled && activeActionIndex != 0) {
            try {
                Vibrator vibrator = (Vibrator) getSystemService("vibrator");
                if (vibrator != null && vibrator.hasVibrator()) {
                    // From API 33 a one-shot effect with the default amplitude (-1) is used; older
                    // versions use the duration call with usage-1 audio attributes.
                    if (Build.VERSION.SDK_INT >= 33) {
                        vibrator.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE),
                                android.os.VibrationAttributes.createForUsage(android.os.VibrationAttributes.USAGE_TOUCH));
                        return;
                    }
                    vibrator.vibrate(30L, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
                }
            } catch (NoSuchMethodError | Exception e) {
            }
        }
    }

    /**
     * Called when a notification is dismissed from notchView. It marks the entry handled both here
     * and in NotificationStore, then removes it from the local map only.
     */
    @Override
    public final void onNotificationRemoved(String key) {
        Handler handler = hideHandler;
        LinkedHashMap notifications = activeNotifications;
        NotificationData item = (NotificationData) notifications.get(key);
        if (item != null) {
            item.seen = true;
        }
        NotificationData stored = NotificationStore.getInstance().notifications.get(key);
        if (stored != null) {
            stored.seen = true;
        }
        notifications.remove(key);
        try {
            // When the last notification goes, the overlays are reset and timers 0, -5 and -3 are
            // cancelled; notchView is cleared only while it has a parent.
            if (notifications.isEmpty()) {
                hideAll();
                refreshViews();
                handler.removeMessages(0);
                handler.removeMessages(-5);
                handler.removeMessages(-3);
                View view = notchView;
                if (view != null && view.getParent() != null) {
                    notchView.reset();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Global action 4 opens the notification shade, requested only while the service is connected.
     */
    @Override
    public final void onOpenNotifications() {
        if (serviceConnected) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        }
    }

    /**
     * Registered on mainContainer in buildViews. Every insets pass on that window checks whether
     * the real display size or rotation differs from lastWidth, lastHeight and lastRotation. A
     * change is stored in the pending fields and handled by displayChangeTask 200 ms later, and
     * the insets are returned unchanged.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            int rotation = defaultDisplay.getRotation();
            defaultDisplay.getState();
            int width = lastWidth;
            if (widthPixels != width || heightPixels != lastHeight || rotation != lastRotation) {
                boolean sizeChanged = widthPixels != width || heightPixels != lastHeight;
                boolean rotationChanged = rotation != lastRotation;
                if (sizeChanged || rotationChanged) {
                    Handler handler = displayHandler;
                    if (handler != null) {
                        DelayedAction task = displayChangeTask;
                        handler.removeCallbacks(task);
                        pendingDisplay = defaultDisplay;
                        pendingWidth = widthPixels;
                        pendingHeight = heightPixels;
                        pendingRotation = rotation;
                        pendingSizeChanged = sizeChanged;
                        // Removing and reposting restarts the 200 ms delay. Three inset passes 50
                        // ms apart therefore run the task once, 200 ms after the last pass.
                        handler.postDelayed(task, 200L);
                    }
                }
            }
        }
        return insets;
    }

    @Override
    public final void onClearAll() {
        clearNotifications();
    }

    /**
     * Switches notchView between interactive and pass-through. Turning it on cancels timers -1,
     * -2, -3 and 0 and clears flags 8 and 32; turning it off sets them again. For placements 4 and
     * 7, bit 0x20000 is toggled as well. Both assignments start from the original flags, so the
     * second one decides the result.
     */
    @Override
    public final void setTouchable(boolean touchable) {
        if (notchView != null) {
            WindowManager windowManager = (WindowManager) getSystemService("window");
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) notchView.getLayoutParams();
            if (touchable) {
                Handler handler = hideHandler;
                handler.removeMessages(-1);
                handler.removeMessages(-2);
                handler.removeMessages(-3);
                handler.removeMessages(0);
                int flags = layoutParams.flags;
                layoutParams.flags = flags & -41;
                if (placement == 4 || placement == 7) {
                    layoutParams.flags = flags & -131113;
                }
            } else {
                int flags = layoutParams.flags;
                layoutParams.flags = flags | 40;
                if (placement == 4 || placement == 7) {
                    layoutParams.flags = flags | 131112;
                }
            }
            try {
                notchView.setLayoutParams(layoutParams);
                // The new layout reaches WindowManager only while the view is attached; otherwise
                // it is just stored on the view.
                if (notchView.getParent() != null && notchView.isAttachedToWindow()) {
                    windowManager.updateViewLayout(notchView, layoutParams);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resizes notchView when it expands or collapses. Expanding cancels the timers, schedules
     * collapse message -1 and switches to the expanded bounds with outside touches watched.
     * Collapsing reschedules the display timeout and restores the buildNotchParams layout and the
     * status strip.
     */
    @Override
    public final void onExpandChanged(boolean expanded, boolean brief, boolean useTiming) {
        Handler handler = hideHandler;
        if (expanded) {
            handler.removeMessages(-2);
            handler.removeMessages(-1);
            handler.removeMessages(-3);
            handler.removeMessages(0);
            // Collapse timer: brief without timing waits 4 s, and timing waits timingSeconds (no
            // timer when it is 1). All other cases wait 60 s.
            if (brief && !useTiming) {
                handler.sendEmptyMessageDelayed(-1, 4000L);
            } else if (useTiming) {
                if (timingSeconds != 1) {
                    handler.sendMessageDelayed(handler.obtainMessage(-1), timingSeconds * 1000);
                }
            } else {
                handler.sendEmptyMessageDelayed(-1, 60000L);
            }
            Tv tv = notchView;
            WindowManager windowManager = (WindowManager) getSystemService("window");
            RectF bounds = tv.getBounds();
            int width = displayWidth;
            int place = placement;
            int x;
            int y;
            if (place == 2) {
                x = width / 2 - (int) bounds.width() / 2;
                y = displayHeight - (int) bounds.height() - statusBarHeight * 2;
            } else if (place == 3) {
                width = (int) bounds.width();
                x = displayWidth / 2 - (int) bounds.width() / 2;
                y = (int) bounds.bottom;
            } else if (place == 4) {
                width = (int) bounds.width();
                x = displayWidth - (int) bounds.width();
                y = displayHeight / 2 + (int) bounds.height() / 2;
            } else if (place != 7) {
                width = place == 6 ? (int) bounds.width() : width;
                x = 0;
                y = 0;
            } else {
                width = (int) bounds.width();
                x = displayWidth / 2 - (int) bounds.width() / 2;
                y = displayHeight - displayHeight / 5 - (int) bounds.height();
            }
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, (int) bounds.height(), x, y,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 2622248, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = 51;
            int currentPlace = placement;
            if (currentPlace == 4 || currentPlace == 7) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
            if (currentPlace != 4 && currentPlace != 7) {
                layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            }
            layoutParams.windowAnimations = 0;
            if (animationStyle > 0) {
                layoutParams.windowAnimations = 0;
            }
            layoutParams.y = 0;
            if (Build.VERSION.SDK_INT >= 30) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
            layoutParams.gravity = 51;
            if (Build.VERSION.SDK_INT >= 34) {
                ActivityStartHelper.applyTo(layoutParams);
            }
            // The final size and position come from the expanded bounds and overwrite the values
            // computed from the collapsed bounds above.
            RectF boundsExpanded = tv.getBoundsExpanded();
            layoutParams.width = displayWidth;
            layoutParams.width = (int) boundsExpanded.width();
            layoutParams.height = (int) boundsExpanded.height();
            layoutParams.x = (int) boundsExpanded.left;
            layoutParams.y = (int) boundsExpanded.top;
            int expandedPlace = placement;
            int offset = verticalOffsetUnit;
            // Placement 4 centres the panel vertically: a display height of 2400 and a panel
            // height of 600 give y = 1200 − 1 − 300 = 899.
            if (expandedPlace == 4) {
                layoutParams.y = displayHeight / 2 - offset / 2 - (int) boundsExpanded.height() / 2;
            } else if (expandedPlace == 7) {
                // Placement 7, with the fixed offset of 2, puts the panel's bottom a fifth of the
                // display above the bottom: 2400 − 480 − 600 = 1320 for a 600-px panel.
                int screenHeight = displayHeight;
                int base;
                int margin;
                if (offset == 2) {
                    base = screenHeight - screenHeight / 5;
                    margin = (int) boundsExpanded.height();
                } else {
                    base = screenHeight - offset - (int) boundsExpanded.height();
                    margin = statusBarHeight;
                }
                layoutParams.y = base - margin;
            }
            // 0x40000 requests outside touches, so onTouch can collapse the panel on a tap
            // elsewhere. On the lock screen this bit is dropped again and 0x80 keeps the screen on
            // instead.
            int flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            layoutParams.flags = flags;
            if (onLockScreen) {
                layoutParams.flags = flags & ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } else {
                layoutParams.flags = flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            addOrUpdateView(notchView, layoutParams);
            isExpanded = true;
            hideStatusBar();
            return;
        }
        // Collapse: timers -2, -1 and 0 are cancelled, and 0 is rescheduled unless timing is 1 or
        // nothing is pending.
        handler.removeMessages(-2);
        handler.removeMessages(-1);
        handler.removeMessages(0);
        if (timingSeconds != 1 && !activeNotifications.isEmpty()) {
            handler.sendMessageDelayed(handler.obtainMessage(0), timingSeconds * 1000);
        }
        WindowManager.LayoutParams layoutParams = buildNotchParams(notchView);
        addOrUpdateView(notchView, layoutParams);
        isExpanded = false;
        updateStatusBarColor();
    }

    /**
     * Marks a notification handled in both maps but leaves it displayed, unlike
     * onNotificationRemoved.
     */
    @Override
    public final void onNotificationSeen(String key) {
        NotificationData item = (NotificationData) activeNotifications.get(key);
        if (item != null) {
            item.seen = true;
        }
        NotificationData stored = NotificationStore.getInstance().notifications.get(key);
        if (stored != null) {
            stored.seen = true;
        }
    }

    /**
     * Adds a detached view as a new window, or posts a WindowUpdateTask with the new parameters for
     * an attached one. WindowManager failures are swallowed, so one failing window does not stop
     * buildViews.
     */
    public final void addOrUpdateView(View view, WindowManager.LayoutParams layoutParams) {
        if (view != null) {
            WindowManager windowManager = (WindowManager) getSystemService("window");
            if (windowManager != null) {
                try {
                    if (!view.isAttachedToWindow()) {
                        windowManager.addView(view, layoutParams);
                        return;
                    }
                    // Posting to the view queues the update behind the view's pending work instead
                    // of running it inside this call.
                    view.post(new WindowUpdateTask(view, layoutParams, windowManager, 0));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Rebuilds every overlay window from the current settings. Old windows are hidden and detached
     * first, and a measuring view then sets notchRect. The main container, bill, status strip,
     * ring, touch strip, drawer and notch are then created or reused and attached in that order.
     * Finally the broadcast receiver is re-registered with a filter matching the enabled features.
     * loadSettings must have run first.
     */
    public final void buildViews() {
        hideAll();
        removeAllViews();
        // This view is never attached. It receives sample content and is only read through
        // getRectBounds to fill notchRect for buildLayoutParams types 1 and 4.
        Tv testView = new Tv(this, 2);
        testView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        testView.setBackgroundColor(Color.TRANSPARENT);
        testView.setTag("STYLE_MINI");
        testView.showNotification(R.drawable.test_img, 0, "Test", "this is a Dynamic Notch test");
        notchRect = testView.getRectBounds();
        // The container is created only once, so the insets listener is registered once across
        // rebuilds.
        if (mainContainer == null) {
            RelativeLayout layout = mainContainer = new RelativeLayout(this);
            ViewCompat.setOnApplyWindowInsetsListener(layout, this);
        }
        mainContainer.setId(R.id.main_container);
        mainContainer.setTag("main_container");
        mainContainer.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams containerParams = buildLayoutParams(1);
        mainContainer.setLayoutParams(containerParams);
        addOrUpdateView(mainContainer, containerParams);
        View oldBill = billView;
        if (billShape) {
            if (oldBill == null) {
                billView = new View(this);
            }
            billView.setVisibility(View.VISIBLE);
            billView.setTag("bill");
            // The corner radius is half of the notch height minus 8 dp, giving a pill shape: an
            // 80-px rect with 8 dp = 22 px gives a radius of 29.
            int height = ((int) notchRect.height() - dpToPx(this, 8)) / 2;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float radius = height;
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            gradientDrawable.setColor(Color.parseColor("#000000"));
            gradientDrawable.setStroke(mmToPx(1, this), Color.BLACK);
            billView.setBackground(gradientDrawable);
            WindowManager.LayoutParams billParams = buildLayoutParams(1);
            billView.setLayoutParams(billParams);
            addOrUpdateView(billView, billParams);
        } else {
            removeViewSafely(oldBill);
            billView = null;
        }
        int place = placement;
        // The status strip exists only in cover mode with a top placement. Otherwise its clock and
        // window are removed and the field is nulled, which the other methods check before using
        // it.
        if (place != 3 && place != 4 && place != 7 && place != 6 && coverMode) {
            if (statusBarView == null) {
                statusBarView = new RelativeLayout(this);
            }
            statusBarView.setId(R.id.status_bar);
            statusBarView.setTag("status_bar");
            statusBarView.setFitsSystemWindows(false);
            statusBarView.setOnTouchListener(this);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            statusBarView.setVisibility(View.GONE);
            statusBarView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (showClock) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = dpToPx(this, 10);
                // Rules 9 and 11 align the clock to the parent's left or right edge, and rule 15
                // centres it vertically. With the notch at the left edge (-1), the clock moves to
                // the right side.
                int position = notchPosition;
                if (position == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    layoutParams.leftMargin = dpToPx(this, 10);
                } else if (position == 1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    layoutParams.leftMargin = dpToPx(this, 15);
                } else if (position == -1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.rightMargin = dpToPx(this, 15);
                }
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                if (clockView == null) {
                    clockView = new TextClock(this);
                }
                clockView.setGravity(Gravity.CENTER);
                clockView.setTextColor(Color.WHITE);
                clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                clockView.setTypeface(Typeface.DEFAULT_BOLD);
                clockView.setLayoutParams(layoutParams);
                clockView.setVisibility(View.VISIBLE);
                clockView.setId(R.id.clock);
                clockView.setFitsSystemWindows(false);
                try {
                    // The clock is added only when it has no parent, because adding a view that
                    // already has one throws.
                    if (clockView.getParent() == null) {
                        statusBarView.addView(clockView, layoutParams);
                    }
                } catch (Exception e) {
                }
            } else {
                // Without the clock setting, the clock is detached from the strip and dropped, so
                // enabling it later creates a new one.
                ViewGroup group = statusBarView;
                if (group != null) {
                    TextClock clock = clockView;
                    if (clock != null) {
                        group.removeView(clock);
                    }
                }
                clockView = null;
            }
            WindowManager.LayoutParams barParams = buildLayoutParams(5);
            statusBarView.setLayoutParams(barParams);
            addOrUpdateView(statusBarView, barParams);
        } else {
            ViewGroup group = statusBarView;
            if (group != null) {
                TextClock clock = clockView;
                if (clock != null) {
                    group.removeView(clock);
                }
            }
            removeViewSafely(statusBarView);
            statusBarView = null;
        }
        RingView oldRing = ringView;
        if (indicatorsEnabled) {
            if (oldRing == null) {
                ringView = new RingView(this);
            }
            ringView.setLayoutTransition(null);
            ringView.setId(R.id.ring_view);
            ringView.setFitsSystemWindows(false);
            ringView.setTag("ring_view");
            ringView.setBackgroundColor(Color.TRANSPARENT);
            ringView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            ringView.setLevel(batteryLevel);
            ringView.loadSettings();
            ringView.setVisibility(View.VISIBLE);
            // The ring first gets the full-width size; buildLayoutParams(4) then updates it with
            // the final window size and rotation.
            ringView.updateSize(displayWidth, statusBarHeight, currentRotation);
            WindowManager.LayoutParams ringParams = buildLayoutParams(4);
            ringView.setLayoutParams(ringParams);
            addOrUpdateView(ringView, ringParams);
        } else {
            removeViewSafely(oldRing);
            ringView = null;
        }
        View oldTouch = touchView;
        if (hasActivityGestures) {
            if (oldTouch == null) {
                touchView = new View(this);
            }
            touchView.setTag("ttn");
            touchView.setFitsSystemWindows(false);
            touchView.setOnTouchListener(this);
            touchView.setBackgroundColor(Color.TRANSPARENT);
            touchView.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams touchParams = buildLayoutParams(2);
            touchView.setLayoutParams(touchParams);
            addOrUpdateView(touchView, touchParams);
        } else {
            removeViewSafely(oldTouch);
            touchView = null;
        }
        // Action 13 opens the app drawer.
        boolean drawer;
        if (activitySingle != 13 && activityDouble != 13 && activityLong != 13 && activityRight != 13 && activityLeft != 13) {
            drawer = false;
        } else {
            drawer = true;
        }
        appDrawerEnabled = drawer;
        // The drawer exists only when a gesture slot holds action 13.
        if (hasActivityGestures && drawer) {
            WindowManager.LayoutParams drawerParams = buildLayoutParams(3);
            int margin = dpToPx(this, 4);
            if (appDrawerView == null) {
                appDrawerView = new LinearLayout(this);
            }
            appDrawerView.setId(R.id.apps_drawar);
            appDrawerView.setTag("apps_drawar");
            appDrawerView.setOnTouchListener(this);
            appDrawerView.setFitsSystemWindows(false);
            appDrawerView.setBackgroundColor(Color.BLACK);
            // The top padding keeps the icons below the notch. For side notches, the padding on
            // the notch side adds the notch width plus three 4 dp margins, e.g. 132 + 33 = 165 px
            // at density 2.75.
            appDrawerView.setPadding(0, notchOffset, 0, 0);
            int position = notchPosition;
            if (position == 0) {
                appDrawerView.setGravity(Gravity.CENTER);
            } else if (position == 1) {
                appDrawerView.setGravity(Gravity.RIGHT);
                appDrawerView.setPadding(0, notchOffset, margin * 3 + notchWidthPx, 0);
            } else if (position == -1) {
                appDrawerView.setGravity(Gravity.LEFT);
                appDrawerView.setPadding(margin * 3 + notchWidthPx, notchOffset, 0, 0);
            }
            appDrawerView.setVisibility(View.GONE);
            appDrawerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            appDrawerView.setLayoutParams(drawerParams);
            ExecutorService service = workerExecutor;
            // Icons are reloaded only while the worker is alive. The drawer is closed and emptied
            // first, so icons from an earlier build are not duplicated.
            if (service != null && !service.isShutdown()) {
                if (appDrawerVisible) {
                    setAppDrawerVisible(false);
                }
                ViewGroup group = appDrawerView;
                if (group != null) {
                    group.removeAllViews();
                }
                Context applicationContext = getApplicationContext();
                PackageManager packageManager = getPackageManager();
                int verticalMargin = dpToPx(this, 4);
                int horizontalMargin = dpToPx(this, 3);
                workerExecutor.execute(new AppIconLoadTask(this, applicationContext, packageManager, verticalMargin,
                        horizontalMargin));
            }
            addOrUpdateView(appDrawerView, drawerParams);
        } else {
            ViewGroup group = appDrawerView;
            if (group != null) {
                group.removeAllViews();
            }
            removeViewSafely(appDrawerView);
            appDrawerView = null;
        }
        // notchView is reused across rebuilds; pending notch work is cancelled, and it stays
        // hidden until showNotch.
        if (notchView == null) {
            notchView = new Tv(this);
        }
        notchView.setId(R.id.tv);
        notchView.setTag("tv");
        notchView.setBackgroundColor(Color.TRANSPARENT);
        actionHandler.removeCallbacks(pendingNotchTask);
        hideStatusBar();
        notchView.setVisibility(View.GONE);
        notchView.setOnTvEventListener(this);
        notchView.setOnTouchListener(this);
        Tv tv = notchView;
        if (tv != null) {
            tv.loadSettings(this);
        }
        WindowManager.LayoutParams notchParams = buildNotchParams(notchView);
        addOrUpdateView(notchView, notchParams);
        refreshViews();
        // The receiver is re-registered on every rebuild so the filter follows the current
        // settings. If unregistering throws, the existing receiver object is kept and registered
        // again.
        ActionReceiver receiver = actionReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                actionReceiver = null;
            } catch (Exception e) {
            }
        }
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver(1, this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gartatra.notifications.AOE_STARTED");
        // Battery broadcasts are needed for the charger ticker or for the ring: (ticker and
        // charger) or indicators.
        if (tickerEnabled && chargerEnabled || indicatorsEnabled) {
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        }
        int action;
        // Ringer changes are received when the ticker and ringer are both on, or when the current
        // action code is 5 or 17, whatever the ticker setting.
        if (tickerEnabled || (action = activeActionIndex) == 5 || action == 17) {
            if (!ringerEnabled) {
                int current = activeActionIndex;
                if (current == 5 || current == 17) {
                    intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
                }
            } else {
                intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        // Evaluates as (API 31+ and blurOnLock) or autoOnLock.
        if (sdk >= 31 && blurOnLock || autoOnLock) {
            intentFilter.addAction("android.intent.action.USER_PRESENT");
        }
        ActionReceiver newReceiver = actionReceiver;
        try {
            // Flag 2 marks the receiver as exported, a flag that API 33 accepts for stating this
            // explicitly.
            if (sdk >= 33) {
                registerReceiver(newReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(newReceiver, intentFilter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recreates the worker when it is missing, shut down or terminated, so callers can still
     * submit tasks after onDestroy cleared it. A single thread runs tasks one at a time, in
     * submission order.
     */
    public final void ensureExecutor() {
        ExecutorService service = workerExecutor;
        if (service != null && !service.isShutdown() && !workerExecutor.isTerminated()) {
            return;
        }
        workerExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Detaches every overlay and its listeners but keeps the view objects, which buildViews
     * reuses; mainContainer is not removed here.
     */
    public final void removeAllViews() {
        ViewGroup bar = statusBarView;
        if (bar != null) {
            bar.removeAllViews();
        }
        ViewGroup drawer = appDrawerView;
        if (drawer != null) {
            drawer.removeAllViews();
            appDrawerView.setOnTouchListener(null);
        }
        // Clearing the notifications and timers 0 and -3 keeps a pending callback from showing or
        // hiding a view that is about to be detached.
        if (notchView != null) {
            activeNotifications.clear();
            notchView.reset();
            Handler handler = hideHandler;
            handler.removeMessages(0);
            handler.removeMessages(-3);
            notchView.setOnTvEventListener(null);
            notchView.setOnTouchListener(null);
        }
        View touch = touchView;
        if (touch != null) {
            touch.setOnTouchListener(null);
        }
        View barView = statusBarView;
        if (barView != null) {
            barView.setOnTouchListener(null);
        }
        removeViewSafely(notchView);
        removeViewSafely(ringView);
        removeViewSafely(appDrawerView);
        removeViewSafely(touchView);
        removeViewSafely(statusBarView);
        removeViewSafely(billView);
    }

    /**
     * Divides by density: 75 px at density 2.5 gives 30.0 dp.
     */
    public final float pxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Follows full-screen window changes (event type 32 with no content change types) to learn the
     * foreground app when cover mode, the drawer or the ring need it. A class whose colour is
     * cached is handled at once. Otherwise the class must resolve to an activity of its package,
     * or the package must be the launcher, before onForegroundAppChanged runs.
     */
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if ((indicateOnLauncher || indicatorsEnabled || coverMode)
                && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null
                && event.getClassName() != null && event.isFullScreen()
                && event.getContentChangeTypes() == AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED) {
            boolean cover = coverMode;
            boolean drawerGesture = hasActivityGestures && appDrawerEnabled;
            boolean indicators = indicatorsEnabled || indicateOnLauncher;
            if (cover || drawerGesture || indicators) {
                String className = event.getClassName().toString();
                // A cached colour skips every lookup and passes cached = true. onLauncher follows
                // every accepted window, so the launcher-only ring also works without a colour.
                Integer color = (Integer) colorCache.get(className);
                String packageName = event.getPackageName().toString();
                boolean isLauncher = launcherPackage.equals(packageName);
                onLauncher = isLauncher;
                if (color != null) {
                    notchColor = color;
                    onForegroundAppChanged(event.getPackageName().toString(), null, className, notchVisible, true);
                    return;
                }
                ComponentName component = new ComponentName(event.getPackageName().toString(),
                        event.getClassName().toString());
                StringCache cache = activityCache;
                Boolean isActivity = (Boolean) cache.get(className);
                // When only the ring is in use, no colour is needed, so the ring is just shown or
                // hidden according to onLauncher.
                if (!cover && !drawerGesture && indicators) {
                    if (indicatorsEnabled && indicateOnLauncher) {
                        RingView ring = ringView;
                        if (ring != null) {
                            if (onLauncher) {
                                ring.setVisibility(View.VISIBLE);
                                return;
                            }
                            ring.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    // Launcher windows count as activities with no lookup and no caching. For
                    // other windows getActivityInfo decides, so windows whose class is not a
                    // declared activity are ignored; the answer is cached per class.
                    if (isActivity == null) {
                        if (isLauncher) {
                            isActivity = Boolean.TRUE;
                        } else {
                            ActivityInfo info = null;
                            try {
                                info = getPackageManager().getActivityInfo(component, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            isActivity = info != null;
                            cache.put(className, isActivity);
                        }
                    }
                    if (isActivity || isLauncher) {
                        onForegroundAppChanged(event.getPackageName().toString(), component, className, notchVisible, false);
                    }
                }
            }
        }
    }

    /**
     * Handles taps on drawer icons, whose tag holds a package name. "dismiss" only closes the
     * drawer, and this app's own package is ignored. Any other package closes the drawer and
     * starts that package's launch intent in a new task. A package without a launch intent starts
     * nothing, because the failure is caught.
     */
    @Override
    public final void onClick(View view) {
        try {
            if (view.getTag() != null) {
                if (view.getTag().toString().equals("dismiss")) {
                    setAppDrawerVisible(false);
                    return;
                }
                if (!view.getTag().toString().equals("com.gartatra.notifications")) {
                    setAppDrawerVisible(false);
                    String packageName = view.getTag().toString();
                    if (packageName != null) {
                        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntentForPackage);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers for changes in the "settingsPref" file as soon as the service is created, before
     * it is connected.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        (settingsPrefs = getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE))
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Tears down in a fixed order. The connected flag goes false, all handler callbacks are
     * cancelled and NotificationStore learns the service is inactive. Listeners, windows and the
     * receiver are removed only if buildViews completed. The worker is shut down last and nulled,
     * so ensureExecutor creates a fresh one if it is called again.
     */
    @Override
    public final void onDestroy() {
        serviceConnected = false;
        Handler gestures = gestureHandler;
        if (gestures != null) {
            gestures.removeCallbacks(longPressTask);
            gestures.removeCallbacks(singleTapTask);
        }
        lastTapTime = 0L;
        Handler actions = actionHandler;
        if (actions != null) {
            actions.removeCallbacksAndMessages(null);
        }
        Handler hides = hideHandler;
        if (hides != null) {
            hides.removeCallbacksAndMessages(null);
        }
        Handler displays = displayHandler;
        if (displays != null) {
            displays.removeCallbacksAndMessages(null);
        }
        NotificationStore.getInstance();
        NotificationStore.setServiceActive(this, false);
        // viewsAttached is set only after buildViews returns in onServiceConnected, so a service
        // destroyed before that point skips this block.
        if (viewsAttached) {
            SharedPreferences preferences = settingsPrefs;
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(this);
            }
            try {
                ViewCompat.setOnApplyWindowInsetsListener(mainContainer, null);
                removeViewSafely(mainContainer);
                removeAllViews();
                ActionReceiver receiver = actionReceiver;
                if (receiver != null) {
                    try {
                        unregisterReceiver(receiver);
                        actionReceiver = null;
                    } catch (Exception e) {
                    }
                }
                statusBarView = null;
                appDrawerView = null;
                mainContainer = null;
                billView = null;
                notchView = null;
                touchView = null;
                ringView = null;
            } catch (Exception e) {
            }
            viewsAttached = false;
        }
        ExecutorService service = workerExecutor;
        if (service != null) {
            service.shutdown();
            workerExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onInterrupt() {
    }

    /**
     * Seeds the last display metrics so the first insets pass does not count as a change. It then
     * reads the platform gesture timings, detects a hinge sensor, starts two background tasks, and
     * runs loadSettings and then buildViews.
     */
    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(metrics);
            lastWidth = metrics.widthPixels;
            lastHeight = metrics.heightPixels;
            lastRotation = defaultDisplay.getRotation();
            defaultDisplay.getState();
        }
        ensureExecutor();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        serviceConnected = true;
        // The hinge flag must be set before loadSettings, which reads it to choose placement 5.
        hasHingeSensor = false;
        hasHingeSensor = getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
        ensureExecutor();
        workerExecutor.execute(new DelayedAction(1, this));
        ensureExecutor();
        workerExecutor.execute(new SystemActionTask(3, this));
        loadSettings();
        buildViews();
        viewsAttached = true;
        NotificationStore.getInstance();
        NotificationStore.setServiceActive(this, true);
    }

    /**
     * Maps settings keys to work. Three keys become hideHandler messages 200, 201 and 3095,
     * handled on the main thread. "notifyStartNotch" hides the overlays, "notifyStopNotch"
     * restores them, and "notichanged" refreshes notifications only when the ticker or progress is
     * on.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Handler handler = hideHandler;
        if (key.equals("settingschanged")) {
            if (handler != null) {
                handler.sendEmptyMessage(200);
                return;
            }
        } else if (key.equals("premsettingschanged")) {
            if (handler != null) {
                handler.sendEmptyMessage(201);
                return;
            }
        } else if (key.equals("notifyNotiChanged")) {
            if (handler != null) {
                handler.sendEmptyMessage(3095);
                return;
            }
        } else {
            if (key.equals("notifyStartNotch")) {
                hideAll();
                return;
            }
            if (key.equals("notifyStopNotch")) {
                refreshViews();
                return;
            }
            if (key.equals("notichanged") && (tickerEnabled || progressEnabled)) {
                refreshNotifications();
            }
        }
    }

    /**
     * Recognises taps, double taps, long presses, swipes and flings and maps them to actions,
     * consuming every non-null event. A swipe fires at most once per touch through swipeHandled,
     * and a release fling at most once through flingHandled.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean visible = false;
        if (event == null) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        // Outside touch (4): closes the drawer and collapses an expanded notch unless it is being
        // dragged or is animating.
        if (actionMasked == MotionEvent.ACTION_OUTSIDE) {
            if (appDrawerVisible) {
                setAppDrawerVisible(false);
            }
            View notch = notchView;
            if (notch != null && notch.getVisibility() == View.VISIBLE) {
                visible = true;
            }
            notchVisible = visible;
            if (visible && isExpanded) {
                Tv tv = notchView;
                if (!tv.frontSuppressed && !tv.backSuppressed) {
                    tv.closeExpanded();
                    return true;
                }
            }
        } else {
            DelayedAction longPress = longPressTask;
            Handler handler = gestureHandler;
            // Down (0): stores the raw start point and time, resets the per-touch flags and arms
            // the long press after longPressTimeout.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                touchDownTime = System.currentTimeMillis();
                isMoving = false;
                longPressTriggered = false;
                swipeHandled = false;
                flingHandled = false;
                handler.postDelayed(longPress, longPressTimeout);
                return true;
            }
            DelayedAction singleTap = singleTapTask;
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    // Cancel (3): removes both pending callbacks and forgets the last tap, so a
                    // later tap is not taken as a double.
                    if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        handler.removeCallbacks(longPress);
                        handler.removeCallbacks(singleTap);
                        lastTapTime = 0L;
                        isMoving = false;
                        longPressTriggered = false;
                        swipeHandled = false;
                        flingHandled = false;
                        return true;
                    }
                } else if (!longPressTriggered && !swipeHandled) {
                    float dx = event.getRawX() - touchDownX;
                    float dy = event.getRawY() - touchDownY;
                    float absX = Math.abs(dx);
                    float absY = Math.abs(dy);
                    // Crossing touchSlop on either axis marks the touch as moving and cancels the
                    // long press.
                    if (!isMoving) {
                        float slop = touchSlop;
                        if (absX > slop || absY > slop) {
                            isMoving = true;
                            handler.removeCallbacks(longPress);
                        }
                    }
                    if (isMoving) {
                        // A vertical swipe fires when the vertical distance dominates and reaches
                        // swipeThresholdY. The sign of dy picks onSwipeDown for positive values and
                        // onSwipeUp for negative ones.
                        if (absY > absX && absY >= swipeThresholdY) {
                            swipeHandled = true;
                            if (dy > 0.0F) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                        // A horizontal swipe works the same way with swipeThresholdX but acts only
                        // in rotation 0. In landscape, left and right come from vertical motion
                        // through onSwipeDown and onSwipeUp.
                        if (absX > absY && absX >= swipeThresholdX) {
                            swipeHandled = true;
                            int rotation = currentRotation;
                            if (dx > 0.0F) {
                                if (rotation == 0) {
                                    gestureType = "right";
                                    activeActionIndex = activityRight;
                                    triggerAction();
                                    return true;
                                }
                            } else if (rotation == 0) {
                                gestureType = "left";
                                activeActionIndex = activityLeft;
                                triggerAction();
                                return true;
                            }
                        }
                    }
                }
            } else {
                // Up (1): the long press is cancelled. A tap without movement or long press is
                // then checked against the previous tap to tell a double tap from a single one.
                handler.removeCallbacks(longPress);
                boolean moving = isMoving;
                if (!moving && !longPressTriggered) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long sinceLastTap = currentTimeMillis - lastTapTime;
                    long timeout = doubleTapTimeout;
                    // A tap within doubleTapTimeout of the previous one is a double tap and
                    // cancels the pending single tap. With a 300 ms timeout, taps 200 ms apart
                    // give "double", while taps 400 ms apart give two single taps.
                    if (sinceLastTap <= timeout) {
                        handler.removeCallbacks(singleTap);
                        gestureType = "double";
                        activeActionIndex = activityDouble;
                        triggerAction();
                        lastTapTime = 0L;
                        return true;
                    }
                    // The time is recorded and singleTapTask posted; the task runs only if no
                    // second tap cancels it within the timeout.
                    lastTapTime = currentTimeMillis;
                    handler.postDelayed(singleTap, timeout);
                    return true;
                }
                // A release after movement without a swipe may still be a fling. The distance must
                // reach the threshold and the speed must exceed 0.5 px/ms: 120 px in 150 ms (0.8)
                // qualifies, while 120 px in 300 ms (0.4) does not.
                if (moving && !swipeHandled && !flingHandled) {
                    float dx = event.getRawX() - touchDownX;
                    float dy = event.getRawY() - touchDownY;
                    float absX = Math.abs(dx);
                    float absY = Math.abs(dy);
                    long duration = System.currentTimeMillis() - touchDownTime;
                    // A zero duration is skipped, so the speed is never computed by dividing by
                    // zero.
                    if (duration > 0L) {
                        float time = duration;
                        float speedX = absX / time;
                        float speedY = absY / time;
                        if (absX > absY) {
                            if (absX >= swipeThresholdX && speedX > 0.5F) {
                                flingHandled = true;
                                int rotation = currentRotation;
                                if (dx > 0.0F) {
                                    if (rotation == 0) {
                                        gestureType = "right";
                                        activeActionIndex = activityRight;
                                        triggerAction();
                                        return true;
                                    }
                                } else if (rotation == 0) {
                                    gestureType = "left";
                                    activeActionIndex = activityLeft;
                                    triggerAction();
                                    return true;
                                }
                            }
                        } else if (absY >= swipeThresholdY && speedY > 0.5F) {
                            flingHandled = true;
                            if (dy > 0.0F) {
                                onSwipeDown();
                                return true;
                            }
                            onSwipeUp();
                        }
                    }
                }
            }
        }
        // Every event reaching this point is consumed, including moves below the thresholds.
        return true;
    }

    /**
     * Builds one drawer icon. It copies the given layout parameters so icons do not share an
     * instance, tags the view with the item's package for onClick, and shows either the cancel
     * image or the item's drawable.
     */
    public final ImageView createIconView(IconItem iconItem, LinearLayout.LayoutParams layoutParams) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
        imageView.setTag(iconItem.packageName);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setOnClickListener(this);
        if (iconItem.isCancel) {
            imageView.setImageResource(R.drawable.ic_cancel);
            return imageView;
        }
        imageView.setImageDrawable(iconItem.icon);
        return imageView;
    }

    /**
     * Counterpart of hideAll: shows the ring, bill and touch strip again as the settings allow.
     * With launcher-only indicators, the ring stays hidden while a known non-launcher package is
     * in front.
     */
    public final void refreshViews() {
        RingView ring;
        if (indicatorsEnabled && (ring = ringView) != null) {
            ring.loadSettings();
            ringView.setLevel(batteryLevel);
            ringView.setVisibility(View.VISIBLE);
            if (indicateOnLauncher) {
                String launcher = launcherPackage;
                if (launcher != null) {
                    String current = currentPackage;
                    if (current != null && !current.equals(launcher)) {
                        ringView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            RingView ringRef = ringView;
            if (ringRef != null) {
                ringRef.loadSettings();
                ringView.setVisibility(View.GONE);
            }
        }
        View bill;
        if (billShape && (bill = billView) != null) {
            bill.setVisibility(View.VISIBLE);
        } else {
            View billRef = billView;
            if (billRef != null) {
                billRef.setVisibility(View.GONE);
            }
        }
        // The touch strip returns only when gestures are configured; otherwise it stays hidden.
        if (hasActivityGestures) {
            View touch = touchView;
            if (touch != null) {
                touch.setVisibility(View.VISIBLE);
                return;
            }
        }
        View touch = touchView;
        if (touch != null) {
            touch.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the drawer. All overlays are hidden first, and opening in portrait keeps the
     * ring hidden. Closing calls refreshViews to restore the normal overlays. appDrawerVisible
     * becomes true only when a drawer view exists.
     */
    public final void setAppDrawerVisible(boolean visible) {
        hideAll();
        if (indicatorsEnabled) {
            RingView ring = ringView;
            if (ring != null) {
                ring.setVisibility(visible && currentRotation == 0 ? View.GONE : View.VISIBLE);
            }
        }
        LinearLayout layout = appDrawerView;
        appDrawerVisible = layout != null && visible;
        if (layout != null) {
            if (notchColor == -1) {
                notchColor = Color.parseColor("#38395c");
            }
            if (visible) {
                View drawer = appDrawerView;
                int color = notchColor;
                // The drawer takes the foreground colour, or black when the colour is 0 (launcher
                // or system UI).
                drawer.setBackgroundColor(color == 0 ? Color.BLACK : color);
            }
            appDrawerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible) {
            refreshViews();
        }
    }

    /**
     * Volume action with a 300 ms debounce. When no music is playing on API 31+, it also schedules
     * code 10 through scheduleAction; it then hands the code 15 or 16 to an AudioTask on the
     * worker.
     */
    public final void handleVolumeAction(int action) {
        long uptimeMillis = SystemClock.uptimeMillis();
        if (uptimeMillis - lastVolumeTime >= 300L) {
            lastVolumeTime = uptimeMillis;
            ensureExecutor();
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService("audio");
            if (audioManager != null) {
                if (!audioManager.isMusicActive() && Build.VERSION.SDK_INT >= 31 && serviceConnected) {
                    scheduleAction(GLOBAL_ACTION_KEYCODE_HEADSETHOOK);
                }
                workerExecutor.execute(new AudioTask(action, audioManager));
            }
        }
    }

    /**
     * Runs the action for an action code, with type ("single", "double", "long", "left" or
     * "right") selecting the per-gesture setting. Some codes request an action through
     * scheduleAction (1 → 9, 4 → 3, 14 → 6, 21 → 8, 1001 → 4); others run worker tasks or start
     * activities or broadcasts. Codes 0, 19, 22 and 24 do nothing. Every exception is swallowed,
     * so a missing app or activity never stops the service.
     */
    public final void dispatchAction(String type, int action) {
        try {
            // This marker code runs vibrateOnTrigger and nothing else.
            if (action == 999713) {
                vibrateOnTrigger();
                return;
            }
            if (action == 0) {
                return;
            }
            if (action == 1) {
                if (serviceConnected) {
                    scheduleAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                }
                return;
            }
            if (action == 2) {
                ensureExecutor();
                workerExecutor.execute(new SystemActionTask(1, this));
                return;
            }
            // Camera: a locked keyguard selects the secure capture action, so the camera opens
            // without unlocking; resolution runs on the worker.
            if (action == 3) {
                Context applicationContext = getApplicationContext();
                PackageManager packageManager = applicationContext.getPackageManager();
                if (packageManager == null) {
                    return;
                }
                KeyguardManager keyguardManager = (KeyguardManager) applicationContext.getSystemService("keyguard");
                String cameraAction = keyguardManager != null && keyguardManager.isKeyguardLocked()
                        ? "android.media.action.IMAGE_CAPTURE_SECURE" : "android.media.action.STILL_IMAGE_CAMERA";
                ensureExecutor();
                workerExecutor.execute(new IntentResolveTask(this, cameraAction, packageManager, 1));
                return;
            }
            if (action == 4) {
                if (serviceConnected) {
                    scheduleAction(GLOBAL_ACTION_RECENTS);
                }
                return;
            }
            if (action == 5) {
                ensureExecutor();
                workerExecutor.execute(new SystemActionTask(0, this));
                return;
            }
            if (action == 17) {
                ensureExecutor();
                workerExecutor.execute(new SystemActionTask(2, this));
                return;
            }
            // App launch: an unknown type or a blank package name does nothing.
            if (action == 6) {
                if (type == null) {
                    return;
                }
                String app;
                switch (type) {
                    case "double":
                        app = selectedAppDouble;
                        break;
                    case "single":
                        app = selectedApp;
                        break;
                    case "left":
                        app = selectedAppLeft;
                        break;
                    case "long":
                        app = selectedAppLong;
                        break;
                    case "right":
                        app = selectedAppRight;
                        break;
                    default:
                        app = null;
                        break;
                }
                if (app != null && !app.trim().isEmpty()) {
                    ensureExecutor();
                    workerExecutor.execute(new AppLaunchTask(this, 1, app));
                }
                return;
            }
            if (action == 8) {
                if (torchAvailable && torchCameraId != null) {
                    ensureExecutor();
                    workerExecutor.execute(new DelayedAction(2, this));
                }
                return;
            }
            // Dial: ACTION_DIAL opens the dialer with the number filled in and does not place the
            // call; an unknown type leaves the number null, so nothing starts.
            if (action == 9) {
                String number;
                if (type.equals("single")) {
                    number = dialNum;
                } else if (type.equals("long")) {
                    number = dialNumLong;
                } else if (type.equals("double")) {
                    number = dialNumDouble;
                } else if (type.equals("right")) {
                    number = dialNumRight;
                } else if (type.equals("left")) {
                    number = dialNumLeft;
                } else {
                    number = null;
                }
                if (number != null) {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:".concat(number)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return;
            }
            if (action == 10) {
                int appIndex;
                if (type.equals("single")) {
                    appIndex = taskerAppIndex;
                } else if (type.equals("long")) {
                    appIndex = taskerAppIndexLong;
                } else if (type.equals("double")) {
                    appIndex = taskerAppIndexDouble;
                } else if (type.equals("right")) {
                    appIndex = taskerAppIndexRight;
                } else if (type.equals("left")) {
                    appIndex = taskerAppIndexLeft;
                } else {
                    appIndex = 0;
                }
                Intent intent = new Intent("com.gartatra.notifications.TASK");
                // The XOR flips the field before it is stored in the extra, so the first trigger
                // sends true, the second false, and so on.
                intent.putExtra("start", taskerStartToggle ^= true);
                switch (type) {
                    case "double":
                        intent.putExtra("type", "double");
                        break;
                    case "single":
                        intent.putExtra("type", "single");
                        break;
                    case "left":
                        intent.putExtra("type", "left");
                        break;
                    case "long":
                        intent.putExtra("type", "long");
                        break;
                    case "right":
                        intent.putExtra("type", "right");
                        break;
                    default:
                        break;
                }
                // Targets 0, 1 and 2 each restrict the broadcast to one fixed automation package.
                // Target 3 posts a notification and sends no broadcast, and any other index
                // broadcasts without a package.
                if (appIndex != 0) {
                    if (appIndex != 1) {
                        if (appIndex != 2) {
                            if (appIndex == 3) {
                                showAutomateNotification(type);
                            }
                        } else {
                            intent.setPackage("com.arlosoft.macrodroid");
                        }
                    } else {
                        intent.setPackage("com.llamalab.automate");
                    }
                } else {
                    intent.setPackage("net.dinglisch.android.taskerm");
                }
                if (appIndex != 3) {
                    sendBroadcast(intent);
                }
                return;
            }
            if (action == 11) {
                String url;
                if (type.equals("single")) {
                    url = activitiesUrl;
                } else if (type.equals("long")) {
                    url = activitiesUrlLong;
                } else if (type.equals("double")) {
                    url = activitiesUrlDouble;
                } else if (type.equals("right")) {
                    url = activitiesUrlRight;
                } else if (type.equals("left")) {
                    url = activitiesUrlLeft;
                } else {
                    url = null;
                }
                if (url != null) {
                    String fullUrl = !url.startsWith("http://") && !url.startsWith("https://") ? "http://".concat(url) : url;
                    Intent selector = new Intent();
                    selector.setAction("android.intent.action.VIEW");
                    selector.addCategory("android.intent.category.BROWSABLE");
                    // The selector makes resolution consider only apps that accept browsable http
                    // links, so the URL opens in a browser.
                    selector.setData(Uri.fromParts("http", "", null));
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(fullUrl));
                    intent.setSelector(selector);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return;
            }
            if (action == 12) {
                applyBrightness(type);
                return;
            }
            if (action == 14) {
                if (serviceConnected) {
                    scheduleAction(GLOBAL_ACTION_POWER_DIALOG);
                }
                return;
            }
            if (action == 15 || action == 16) {
                handleVolumeAction(action);
                return;
            }
            // SMS: opens a conversation for the number, in smsPackage when it is set.
            if (action == 7) {
                String number;
                if (type.equals("single")) {
                    number = smsNum;
                } else if (type.equals("long")) {
                    number = smsNumLong;
                } else if (type.equals("double")) {
                    number = smsNumDouble;
                } else if (type.equals("right")) {
                    number = smsNumRight;
                } else if (type.equals("left")) {
                    number = smsNumLeft;
                } else {
                    number = null;
                }
                if (number != null) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.fromParts("sms", number, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String packageName = smsPackage;
                    if (packageName != null) {
                        intent.setPackage(packageName);
                    }
                    startActivity(intent);
                }
                return;
            }
            // Do-not-disturb toggle, which needs notification policy access.
            if (action == 18) {
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                if (notificationManager == null || !notificationManager.isNotificationPolicyAccessGranted()) {
                    return;
                }
                // Filter 1 (all interruptions) switches to 2 (priority), and every other filter
                // switches back to 1; an AudioTask on the worker applies it.
                int filter = notificationManager.getCurrentInterruptionFilter()
                        == NotificationManager.INTERRUPTION_FILTER_ALL
                        ? NotificationManager.INTERRUPTION_FILTER_PRIORITY : NotificationManager.INTERRUPTION_FILTER_ALL;
                ensureExecutor();
                workerExecutor.execute(new AudioTask(notificationManager, filter));
                return;
            }
            if (action == 19) {
                return;
            }
            if (action == 20) {
                Context applicationContext = getApplicationContext();
                ensureExecutor();
                workerExecutor.execute(new ContextTask(applicationContext, 1));
                return;
            }
            if (action == 21) {
                if (serviceConnected) {
                    scheduleAction(GLOBAL_ACTION_LOCK_SCREEN);
                }
                return;
            }
            if (action == 22) {
                return;
            }
            // The per-gesture number is reduced to international digits and passed as a chat id to
            // a fixed messaging package.
            if (action == 23) {
                String number;
                if (type.equals("single")) {
                    number = cunNum;
                } else if (type.equals("long")) {
                    number = cunNumLong;
                } else if (type.equals("double")) {
                    number = cunNumDouble;
                } else if (type.equals("right")) {
                    number = cunNumRight;
                } else if (type.equals("left")) {
                    number = cunNumLeft;
                } else {
                    number = null;
                }
                if (number != null) {
                    // Normalisation: every "+" is removed, then a leading "00", then a single
                    // leading "0". So "+49 170 12" becomes "49 170 12", and "0049…" becomes "49…".
                    // stripSeparators then removes spaces and dashes before the id suffix is
                    // added.
                    if (number.startsWith("+")) {
                        number = number.replace("+", "");
                    }
                    if (number.startsWith("00")) {
                        number = number.replaceFirst("00", "");
                    }
                    String stripped = number.startsWith("0") ? number.replaceFirst("0", "") : number;
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    intent.putExtra("jid", PhoneNumberUtils.stripSeparators(stripped) + "@s.whatsapp.net");
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                return;
            }
            // Of the codes reaching this point, only 1001 acts, and only while the service is
            // connected.
            if (action == 24 || action != 1001 || !serviceConnected) {
                return;
            }
            scheduleAction(GLOBAL_ACTION_NOTIFICATIONS);
        } catch (Exception e) {
        }
    }

    /**
     * Always hides the ring, touch strip, status strip and bill, but hides notchView only when no
     * notification is pending. Opening the drawer or a settings change therefore never hides a
     * displayed notification.
     */
    public final void hideAll() {
        RingView ring = ringView;
        if (ring != null) {
            ring.setVisibility(View.GONE);
        }
        View touch = touchView;
        if (touch != null) {
            touch.setVisibility(View.GONE);
        }
        View bar = statusBarView;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        View bill = billView;
        if (bill != null) {
            bill.setVisibility(View.GONE);
        }
        if (notchView != null && activeNotifications.isEmpty()) {
            actionHandler.removeCallbacks(pendingNotchTask);
            notchView.setVisibility(View.GONE);
            View notch = notchView;
            if (notch != null) {
                notch.getVisibility();
            }
            notchVisible = false;
            hideStatusBar();
        }
    }

    /**
     * Returns false while the keyguard is locked; otherwise ColorResolver's interactive check
     * decides.
     */
    public final boolean isScreenUnlocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            return false;
        }
        return ColorResolver.isInteractive(this);
    }

    /**
     * Relies on screenOff as last stored, so it returns true only when that stored state says the
     * screen is on and the keyguard is locked.
     */
    public final boolean isKeyguardLockedNow() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
        return !screenOff && keyguardManager.isKeyguardLocked();
    }
}
