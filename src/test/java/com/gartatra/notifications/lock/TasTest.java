/*
 * Drives the accessibility service tas under Robolectric. It checks the service's overlay windows,
 * how it shows entries from NotificationStore, and how taps, double taps, swipes and window events
 * turn into actions. Each test writes its settings to the PrefsHelper preferences before
 * connect(), builds and connects the service, then feeds it touches, store signals or
 * accessibility events. It settles the main looper and the service's worker before asserting.
 * device() gives every test a home activity, a sticky battery reading of 80 of 100 and an
 * installed, launchable chat app, and it empties the shared store so no test sees another's
 * entries.
 */
package com.gartatra.notifications.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.gartatra.notifications.R;
import com.gartatra.notifications.data.NotificationStore;
import com.gartatra.notifications.model.NotificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class TasTest {
    /**
     * Package of the fake chat app installed in device(); tests pick it as the app to launch and
     * as the poster of stored entries.
     */
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences the service reads; each test edits them before connect(), so the service
     * starts with those settings.
     */
    private final SharedPreferences prefs = PrefsHelper.getPrefs(app);

    /** What every phone has: a home screen, a battery, an app; and nothing stored yet. */
    @Before
    public void device() throws Exception {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers a launcher activity as the answer to the home intent, so home lookups made
        // under this test resolve to it.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Sticky, so a receiver registered later at connect time still receives this 80 of 100
        // reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        // Installs the chat package with a green icon and a launcher activity, so it resolves as a
        // launchable app that has an icon.
        packages.installPackage(chat);
        packages.setApplicationIcon(CHAT, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // The store is a process-wide singleton; clearing it keeps earlier tests' entries out of
        // this one.
        NotificationStore.getInstance().notifications.clear();
    }

    private static tas connect() throws Exception {
        // Built through create(), then onServiceConnected() is called by hand, as the system would
        // once bound; settle() lets setup work on the worker and the main thread finish.
        tas service = Robolectric.buildService(tas.class).create().get();
        service.onServiceConnected();
        settle(service);
        // Gestures count from a second after the start (triggerAction's 400 ms spacing).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service;
    }

    /** Runs the worker's queue and then the main thread's. */
    private static void settle(tas service) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task is submitted and awaited with get(), which blocks until the worker reaches
        // it; the second idle then applies anything the worker posted back to the main thread.
        service.workerExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both 0 and x is fixed at 10, so only the action and y
        // differ between events and a gesture is shaped by y alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static void doubleTap(tas service) throws Exception {
        for (int i = 0; i < 2; i++) {
            touch(service.touchView, MotionEvent.ACTION_DOWN, 10);
            touch(service.touchView, MotionEvent.ACTION_UP, 10);
        }
        // 500 ms lets the second tap's handling run out before the queues are settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle(service);
    }

    private static void tap(tas service) throws Exception {
        touch(service.touchView, MotionEvent.ACTION_DOWN, 10);
        touch(service.touchView, MotionEvent.ACTION_UP, 10);
        // Waits 100 ms past the platform's double-tap timeout, so the lone tap can no longer pair
        // with a second one and is handled as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        settle(service);
    }

    /** As the listener does on a post: the entry goes into the store and "notifyNotiChanged" is signalled. */
    private void post(tas service, String title) throws Exception {
        // The entry is stored under data.key, the same key the store map uses, with the chat app
        // as its package and the given title.
        NotificationData data = new NotificationData("0|" + CHAT + "|1|null|0", null, 0, title, "Hi there", CHAT,
                null, 0, null, 1L, null, 0, false);
        NotificationStore.getInstance().notifications.put(data.key, data);
        // Signals only after the put, so the service reads a store that already holds the entry.
        NotificationStore.signal(app, "notifyNotiChanged");
        settle(service);
    }

    private static List<View> windows(tas service) {
        // The shadow of the service's window manager records the views added and not yet removed;
        // tests use it to tell which overlays are live.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void connectingAddsEveryOverlayWindowAndTellsTheListener() throws Exception {
        // These switches together with action code 13 are set so that all seven views checked
        // below exist after connect.
        prefs.edit().putBoolean("isIndicateCharging", true).putBoolean("iscover", true).putBoolean("isBillShape", true)
                .putInt("activities", 13).apply();
        tas service = connect();
        List<View> windows = windows(service);
        for (View view : new View[]{service.mainContainer, service.billView, service.statusBarView, service.ringView,
                service.touchView, service.appDrawerView, service.notchView}) {
            assertTrue(windows.contains(view));
            // Each view must carry the accessibility-overlay window type, the type an
            // accessibility service may add.
            assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        }
        assertTrue(tas.serviceConnected);
        // Connecting writes notifyAsEnabled into the separate settingsPref file, which is checked
        // here.
        assertTrue(app.getSharedPreferences("settingsPref", 0).contains("notifyAsEnabled"));
    }

    @Test
    public void aNotificationStoredByTheListenerShowsInTheCard() throws Exception {
        tas service = connect();
        post(service, "Message from Ann");
        assertEquals(View.VISIBLE, service.notchView.getVisibility());
        // The card's entries map holds the stored entry with its title unchanged.
        assertEquals("Message from Ann", service.notchView.entries.values().iterator().next().title);
    }

    @Test
    public void aSingleTapStartsTheChosenApp() throws Exception {
        // Action code 6 with selectedApp set is expected to launch that package on a single tap.
        prefs.edit().putInt("activities", 6).putString("selectedApp", CHAT).apply();
        tas service = connect();
        tap(service);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CHAT, started.getComponent().getPackageName());
        // A launch from a service context needs FLAG_ACTIVITY_NEW_TASK, so the flag is checked.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void code13OpensTheDrawerWithTheAppsChosenInTheAppList() throws Exception {
        // With one package in selectedApps, the drawer should hold that app plus a dismiss entry,
        // each told apart by its tag.
        prefs.edit().putInt("activities", 13).putStringSet("selectedApps", Collections.singleton(CHAT)).apply();
        tas service = connect();
        tap(service);
        ViewGroup drawer = service.appDrawerView;
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(2, drawer.getChildCount());
        assertEquals(CHAT, drawer.getChildAt(0).getTag());
        assertEquals("dismiss", drawer.getChildAt(1).getTag());
        // One click on the app entry must both hide the drawer and start the app.
        drawer.getChildAt(0).performClick();
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(CHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void code5SwitchesTheRingerOff() throws Exception {
        prefs.edit().putInt("activities", 5).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from normal, so the change to silent can only come from the tap.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tap(connect());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void aWindowOfAnAppTintsTheStripWithItsColour() throws Exception {
        prefs.edit().putBoolean("iscover", true).apply();
        tas service = connect();
        post(service, "Message from Ann");
        // An app whose theme is known here: this app's own first screen.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(app.getPackageName());
        event.setClassName("com.gartatra.notifications.ui.SaCat");
        event.setFullScreen(true);
        service.onAccessibilityEvent(event);
        settle(service);
        assertEquals(View.VISIBLE, service.statusBarView.getVisibility());
        // The expected colour is this app's colorPrimaryDark from resources; the strip's
        // background must be a ColorDrawable for the cast to work.
        assertEquals(app.getColor(R.color.colorPrimaryDark), ((ColorDrawable) service.statusBarView.getBackground()).getColor());
    }

    @Test
    public void theCardHidesAfterItsTimeButTheStoreKeepsTheEntry() throws Exception {
        // With timing 5, six seconds on the clock passes the card's time by one second.
        prefs.edit().putInt("timing", 5).apply();
        tas service = connect();
        post(service, "Message from Ann");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, service.notchView.getVisibility());
        // Hiding is only a view change: the store still holds its single entry.
        assertEquals(1, NotificationStore.getInstance().notifications.size());
    }

    @Test
    public void aDoubleTapRunsItsOwnActionButNotWhileTheCardShows() throws Exception {
        prefs.edit().putInt("activities", 6).putString("selectedApp", CHAT).putInt("activities_double", 4).apply();
        tas service = connect();
        post(service, "Message from Ann");
        doubleTap(service);
        // While the card shows, the double tap performs no global action at all.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // After onClearAll() the same double tap is expected to run code 4, which is recorded as
        // global action 3.
        service.onClearAll();
        doubleTap(service);
        assertEquals(Collections.singletonList(3), shadowOf(service).getGlobalActionsPerformed());
        // No started activity means the double tap did not also fire the single-tap launch of code
        // 6.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSwipeDownOnTheStripOpensTheShade() throws Exception {
        prefs.edit().putInt("activities", 6).apply();
        tas service = connect();
        touch(service.touchView, MotionEvent.ACTION_DOWN, 10);
        // One move from y 10 to y 300, 290 pixels down in a single step, then the up at the same
        // y.
        touch(service.touchView, MotionEvent.ACTION_MOVE, 300);
        touch(service.touchView, MotionEvent.ACTION_UP, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only global action 4 is recorded, so the swipe is not also taken as a tap.
        assertEquals(Collections.singletonList(4), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void aSettingsChangeRebuildsTheWindows() throws Exception {
        prefs.edit().putInt("activities", 6).apply();
        tas service = connect();
        View strip = service.touchView;
        // Code 0 for the single tap, then the settings signal makes the service rebuild its
        // windows.
        prefs.edit().putInt("activities", 0).apply();
        NotificationStore.notifySettingsChanged(app);
        settle(service);
        // touchView is now null and its old view is gone from the window manager, while notchView
        // is still attached to a parent.
        assertNull(service.touchView);
        assertFalse(windows(service).contains(strip));
        assertNotNull(service.notchView.getParent());
    }
}
