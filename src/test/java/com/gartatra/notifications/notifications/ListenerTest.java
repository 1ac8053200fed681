/*
 * Runs the notification listener service listener under Robolectric and checks what reaches the
 * overlay card, the store and the ring. The tests cover which posts are kept or dropped, their
 * order, how long the card stays, what a dismiss cancels, how battery and progress feed RingView,
 * and how the lock-screen setting gates the card. accessGranted() grants listener access and
 * overlay drawing and resets the static tas.serviceConnected flag. emptyStore() clears the shared
 * NotificationStore after each test. Each test writes preferences, and where needed the channel
 * importance, before connect(); it then posts StatusBarNotifications through post(), which idles
 * the main looper so the card's work has run before the asserts.
 */
package com.gartatra.notifications.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.data.NotificationStore;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.ui.Ac;
import com.gartatra.notifications.ui.card.RingView;
import com.gartatra.notifications.ui.card.RingViewTest;
import com.gartatra.notifications.ui.card.Tv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {
    /**
     * Package used as the poster in most tests.
     */
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getPrefs(app);
    /**
     * Singleton shared with the service under test; tests read its entries and progressText
     * directly.
     */
    private final NotificationStore store = NotificationStore.getInstance();
    private listener service;
    /**
     * Importance of the channel that every post is ranked in; it must be set before connect(),
     * which builds the channel from it.
     */
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;

    @Before
    public void accessGranted() {
        // Lists this service's component in the secure setting of enabled notification listeners,
        // which grants it listener access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, listener.class).flattenToString());
        // Overlay drawing is granted, so the card can be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        // The accessibility service is off (a test before this one may have left it connected).
        tas.serviceConnected = false;
        // The chat app has a launcher entry, so its posts are on by default.
        addLauncherApp(CHAT);
    }

    private void addLauncherApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @After
    public void emptyStore() {
        store.notifications.clear();
        // progressText is reset too, since a progress test leaves a percentage in it.
        store.progressText = "";
    }

    /** Creates and connects the service as the system does; the system ranks every post in a channel. */
    private void connect() {
        service = Robolectric.buildService(listener.class).create().get();
        NotificationChannel channel = new NotificationChannel("c", "c", importance);
        // Replaces the shadow's empty ranking map with one whose getRanking fills any key's
        // Ranking with the test channel and reports it as found.
        ReflectionHelpers.setField(shadowOf(service), "emptyRankingMap",
                new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]) {
                    @Override
                    public boolean getRanking(String key, NotificationListenerService.Ranking out) {
                        // mChannel is set by reflection, so every post ranks in channel "c" at the
                        // importance fixed when connect() ran.
                        ReflectionHelpers.setField(out, "mChannel", channel);
                        return true;
                    }
                });
        // Called by hand, as the system would after binding; idle() then runs whatever the
        // connection posted to the main thread.
        service.onListenerConnected();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StatusBarNotification post(String pkg, int id, Notification.Builder builder) {
        // Each post gets a small icon and exactly one Reply action, so the card has one action to
        // count.
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .addAction(new Notification.Action.Builder(null, "Reply", null).build()).build();
        // Tag is null, uid is 10050 and the user is this process's; getKey() is built from these
        // with package and id, so posts here differ in key through package or id.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10050, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
        // Registered as active first, so getActiveNotifications() lists it and a cancel can remove
        // it; only then is it handed to onNotificationPosted().
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    private StatusBarNotification post(String pkg, int id, String title) {
        return post(pkg, id, new Notification.Builder(app, "c").setContentTitle(title).setContentText("Hi"));
    }

    /** The card as the WindowManager holds it, or null. */
    private static Tv card() {
        // Walks every view the window manager holds and returns the first Tv; returns null when
        // none has been added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof Tv) {
                return (Tv) view;
            }
        }
        return null;
    }

    private static boolean cardShows() {
        // Calls card() twice; both calls see the same window list because nothing runs in between.
        return card() != null && card().getVisibility() == View.VISIBLE;
    }

    @Test
    public void postsShowInTheOverlayCardInOrderAndAnAppSwitchedOffIsLeftOut() {
        // Mail has no launcher entry but is switched on explicitly, and ads is switched off, so of
        // three posts only two should be kept.
        prefs.edit().putBoolean("noti_enabled_com.example.mail", true)
                .putBoolean("noti_enabled_com.example.ads", false).apply();
        connect();
        assertFalse(cardShows());
        StatusBarNotification first = post(CHAT, 1, "Anna");
        StatusBarNotification second = post("com.example.mail", 2, "Bob");
        post("com.example.ads", 3, "Sale");
        assertTrue(cardShows());
        // Card entries follow post order, first and then second, with the ads post absent.
        assertEquals(Arrays.asList(first.getKey(), second.getKey()), new ArrayList<>(card().entries.keySet()));
        assertEquals("Anna", card().entries.get(first.getKey()).title);
        // The one action is the Reply that post() adds.
        assertEquals(1, card().entries.get(first.getKey()).actions.length);
    }

    @Test
    public void theCardHidesAfterTimingSeconds() {
        // With timing 20 the card is checked on both sides of 20 seconds: it shows at 10 and is
        // gone at 21.
        prefs.edit().putInt("timing", 20).apply();
        connect();
        post(CHAT, 1, "Anna");
        // The card's entry animation has moved the clock by a few seconds already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(cardShows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(cardShows());
    }

    @Test
    public void dismissingInTheCardCancelsInTheShadeAndLeavesTheUsersDoNotDisturbOn() {
        // With heads-ups replaced, a dismiss also asks the listener to snooze the post.
        prefs.edit().putBoolean("isclearNoti", true).putBoolean("isreplacer", true).apply();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Do Not Disturb is set to priority before connect, so the end can check that a dismiss
        // leaves it unchanged.
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        connect();
        StatusBarNotification sbn = post(CHAT, 1, "Anna");
        // The user opens the card's back and swipes it away.
        Tv tv = card();
        // Collapsed first; then a horizontal drag one card-width long is fed to
        // onInterceptTouchEvent, with all three events stamped at the same time.
        tv.setCollapsed(true);
        long now = System.currentTimeMillis();
        tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + tv.getBounds().width(), 10, 0));
        tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + tv.getBounds().width(), 10, 0));
        idle();
        // The dismiss is expected to cancel the post, leaving no active notifications, remove it
        // from the store and hide the card.
        assertEquals(0, service.getActiveNotifications().length);
        assertFalse(store.notifications.containsKey(sbn.getKey()));
        assertFalse(cardShows());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, manager.getCurrentInterruptionFilter());
    }

    @Test
    public void chargingBroadcastsReachTheRing() {
        // A sticky battery intent without extras is present before connect; the levels arrive only
        // with the later broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        prefs.edit().putBoolean("isIndicateCharging", true).apply();
        connect();
        RingView ring = service.indicatorRing;
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // 20 of 50 gives the ring a level of 20 * 100 / 50 = 40.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle();
        assertTrue(ring.isCharging);
        assertEquals(40, ring.batteryLevel);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertFalse(ring.isCharging);
    }

    /** Draws the card as its window shows it; a view that fails to draw throws here. */
    private static void draw(Tv tv) {
        // Bitmap.createBitmap throws on a zero width or height, so the card must already be laid
        // out when this runs.
        tv.draw(new Canvas(Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static TextView text(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws IndexOutOfBoundsException when no view shows the text, which fails the
        // test.
        return (TextView) views.get(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTappedCardExpandsAndItsExpandedCardDraws() {
        connect();
        post(CHAT, 1, new Notification.Builder(app, "c").setContentTitle("Anna").setContentText("Lunch at 12?"));
        // Clicking the container expands the card; the expanded content is then expected to show
        // the package, title, text and the Reply action.
        card().container.performClick();
        idle();
        draw(card());
        for (String shown : new String[]{CHAT, "Anna", "Lunch at 12?", "Reply"}) {
            assertTrue(shown, text(card().contentLayout, shown).isShown());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChargerTickerShowsItsTextsInTheCardAndHidesAfterTiming() {
        // 20 of 50 gives the 40 that the ticker shows as "Battery 40%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Charger ticker on with style 0, so POWER_CONNECTED alone should bring up the card.
        prefs.edit().putBoolean("ischarger", true).putInt("ticker_style", 0).apply();
        connect();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(cardShows());
        // The one entry shown comes from the charger, and its type is 2.
        assertEquals(2, card().entries.values().iterator().next().type);
        draw(card());
        assertTrue(text(card().container, "Charging").isShown());
        assertTrue(text(card().container, "Battery 40%").isShown());
        // No timing is written here, yet nine seconds are enough for the card to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(cardShows());
    }

    @Test
    public void withRunstate1TheCardShowsOnlyOnTheLockScreen() {
        // runstate 1 with isautoOnLock: while unlocked the post is held back, and once the
        // keyguard is locked the next post shows.
        prefs.edit().putInt("runstate", 1).putBoolean("isautoOnLock", true).apply();
        connect();
        post(CHAT, 1, "Anna");
        assertFalse(cardShows());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // A new id, so this is a distinct post rather than a repost of id 1.
        post(CHAT, 2, "Anna");
        assertTrue(cardShows());
        assertTrue(service.onLockScreen);
        // Unlocking leaves the lock-screen mode and clears the card.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // The keyguard is marked unlocked before the USER_PRESENT broadcast that unlocking sends.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertFalse(service.onLockScreen);
        assertFalse(cardShows());
    }

    @Test
    public void runstate0ShowsNothingOnTheLockScreen() {
        // No runstate is written, so its default applies; with the keyguard locked the post stays
        // off the card.
        connect();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        post(CHAT, 1, "Anna");
        assertFalse(cardShows());
    }

    @Test
    public void skipRules() {
        connect();
        // No launcher entry: off unless switched on.
        post("com.example.service", 1, "Sync");
        // The one fixed id that is always dropped.
        post(CHAT, 999713095, "Hidden");
        assertTrue(store.notifications.isEmpty());
        // A repost of a stored post (same id and time) is not stored twice.
        Notification.Builder builder = new Notification.Builder(app, "c").setContentTitle("Anna").setWhen(1000L);
        StatusBarNotification sbn = post(CHAT, 5, builder);
        // Marked seen, so a stored replacement would lose the mark; the mark surviving shows that
        // the repost with the same id and when was not stored anew.
        store.notifications.get(sbn.getKey()).seen = true;
        post(CHAT, 5, builder);
        assertTrue(store.notifications.get(sbn.getKey()).seen);
    }

    private StatusBarNotification download(int progress) {
        // Determinate progress out of 200; the expected text is progress * 100 / 200, so 50 gives
        // "25" and 150 gives "75".
        return post(CHAT, 7, new Notification.Builder(app, "c").setContentTitle("Download").setProgress(200, progress, false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeterminateProgressPostGivesTheRingItsPercentageOnEveryUpdate() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // isProgresser turns on progress display; the ring is read from the service after connect.
        prefs.edit().putBoolean("isProgresser", true).apply();
        connect();
        RingView ring = service.indicatorRing;
        StatusBarNotification sbn = download(50);
        assertEquals("25", store.progressText);
        assertTrue(store.notifications.containsKey(sbn.getKey()));
        assertTrue(ring.hasProgress);
        // Counts the pixels in the progress colour at 25 percent; at 75 the count must be more
        // than twice as many.
        int at25 = RingViewTest.pixels(ring, ring.progressPaint.getColor());
        // Emptied so that the update's effect on the store can be seen on its own.
        store.notifications.clear();
        download(150);
        assertEquals("75", store.progressText);
        // Shown once: the update is not stored again.
        assertTrue(store.notifications.isEmpty());
        assertTrue(RingViewTest.pixels(ring, ring.progressPaint.getColor()) > 2 * at25);
        // A removal with REASON_APP_CANCEL is expected to clear the text to an empty string and
        // drop the ring's progress.
        service.onNotificationRemoved(sbn, null, NotificationListenerService.REASON_APP_CANCEL);
        assertEquals("", store.progressText);
        assertFalse(ring.hasProgress);
    }

    @Test
    public void withTasConnectedProgressReachesItsRing() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // A home activity, as TasTest's device() also registers before building tas.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        prefs.edit().putBoolean("isProgresser", true).apply();
        connect();
        // The accessibility service is built after the listener and connected by hand; progress
        // posts are then expected on its ringView.
        tas accessibility = Robolectric.buildService(tas.class).create().get();
        accessibility.onServiceConnected();
        idle();
        StatusBarNotification sbn = download(50);
        assertTrue(accessibility.ringView.hasProgress);
        service.onNotificationRemoved(sbn, null, NotificationListenerService.REASON_APP_CANCEL);
        idle();
        assertFalse(accessibility.ringView.hasProgress);
    }

    @Test
    public void aHeadsUpProgressPostIsStillShownWhenHeadsUpsAreReplaced() {
        prefs.edit().putBoolean("isreplacer", true).apply();
        // High importance makes this a heads-up post; with isreplacer on, the test checks that a
        // progress post is still stored.
        importance = NotificationManager.IMPORTANCE_HIGH;
        connect();
        StatusBarNotification sbn = post(CHAT, 8,
                new Notification.Builder(app, "c").setContentTitle("Upload").setProgress(100, 10, false));
        assertTrue(store.notifications.containsKey(sbn.getKey()));
    }

    @Test
    public void theAppListsMusicSwitchStartsFromTheListenersDefault() {
        // A second launchable package; Ac is opened with music_enabled, and rows are found by a
        // content description equal to the package name.
        addLauncherApp("com.spotify.music");
        Ac ac = Robolectric.buildActivity(Ac.class, new Intent(app, Ac.class).putExtra("music_enabled", true))
                .setup().get();
        ArrayList<View> rows = new ArrayList<>();
        ViewGroup apps = ac.findViewById(R.id.apps);
        apps.findViewsWithText(rows, CHAT, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The chat app starts unchecked and the second package checked, the defaults listener
        // reports; unchecking the second is then read back as off through
        // listener.isMusicAppEnabled.
        assertFalse(((SwitchCompat) rows.get(0)).isChecked());
        rows.clear();
        apps.findViewsWithText(rows, "com.spotify.music", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        SwitchCompat player = (SwitchCompat) rows.get(0);
        assertTrue(player.isChecked());
        player.setChecked(false);
        assertFalse(listener.isMusicAppEnabled(app, "com.spotify.music"));
    }
}
