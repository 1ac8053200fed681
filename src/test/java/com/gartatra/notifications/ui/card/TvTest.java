/*
 * Robolectric checks of the Tv notification card end to end: collapsed and expanded content,
 * actions, notch outline geometry, settings and swipe-to-dismiss. Each test first writes
 * preferences, then builds the card through card(), which creates the listener service, loads
 * settings and hooks a GradientStyle proxy that logs every callback into events. Entries go both
 * into the NotificationStore singleton and, through setData, into the card. show puts the card
 * into an overlay window and runs the main looper so layout happens. The store is emptied after
 * every test because the singleton outlives it.
 */
package com.gartatra.notifications.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartatra.notifications.R;
import com.gartatra.notifications.callback.GradientStyle;
import com.gartatra.notifications.data.NotificationStore;
import com.gartatra.notifications.model.NotificationData;
import com.gartatra.notifications.notifications.listener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getPrefs(app);
    /**
     * Each callback is logged as its name plus Arrays.toString of its arguments, so
     * onExpandChanged(true, false, false) becomes "onExpandChanged[true, false, false]". JUnit
     * makes a new test object per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void emptyStore() {
        NotificationStore.getInstance().notifications.clear();
    }

    /** The card as the services build it, with a callback that records the card's events. */
    private Tv card() {
        // The card is given a real listener service that Robolectric has created, not a mock.
        listener service = Robolectric.buildService(listener.class).create().get();
        Tv tv = new Tv(service);
        // Settings are read here from the prefs the test has already written, so prefs must be
        // edited before card() is called.
        tv.loadSettings(service);
        // The handler returns the boolean from events.add; for void callbacks that return value is
        // dropped.
        tv.setOnTvEventListener((GradientStyle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GradientStyle.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
        return tv;
    }

    private PendingIntent intent(String name) {
        return PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + name)),
                PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationData entry(String key, String title) {
        // The action opens title/action, a URI different from the entry's own content intent, so
        // the tests can tell an action tap from a card tap.
        Notification.Action open = new Notification.Action.Builder(null, "Open " + title, intent(title + "/action")).build();
        NotificationData data = new NotificationData(key, null, R.drawable.ic_notifications_white, title, "Hello from " + title,
                app.getPackageName(), intent(title), 0, Icon.createWithResource(app, R.drawable.test_img), 0L,
                new Notification.Action[]{open}, 0, false);
        // The entry is also stored in the NotificationStore singleton, where the swipe test checks
        // that dismissing removes it.
        NotificationStore.getInstance().notifications.put(key, data);
        return data;
    }

    /**
     * Insertion order is kept, so map(k1, k2) passes k1 before k2. The card shows them newest
     * first, which is why row 0 holds k2.
     */
    private static LinkedHashMap<String, NotificationData> map(NotificationData... entries) {
        LinkedHashMap<String, NotificationData> map = new LinkedHashMap<>();
        for (NotificationData data : entries) {
            map.put(data.key, data);
        }
        return map;
    }

    /** Puts the card in an overlay window of the size of rect, or resizes it, and lets it lay out. */
    private void show(Tv tv, RectF rect) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) rect.width(), (int) rect.height(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        // The first call adds the window and later calls only resize it, since adding a view that
        // is already attached to a WindowManager throws.
        if (tv.getParent() == null) {
            windowManager.addView(tv, params);
        } else {
            windowManager.updateViewLayout(tv, params);
        }
        // Runs the layout and any work posted within the next 50 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Walks depth-first, in child order. Buttons and EditTexts are TextViews too, so the labels of
     * action buttons are collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void twoNotificationsShowCollapsedAndExpandedAndAnActionFiresItsIntent() {
        // These prefs select the collapsed mixer layout that the assertions below read through
        // R.id.mixer_flipper.
        prefs.edit().putInt("ticker_style", 0).putBoolean("isMixer", true).apply();
        Tv tv = card();
        tv.setData(map(entry("k1", "Anna"), entry("k2", "Bob")));

        // Collapsed: the mixer turns through one row per entry, newest first, each with its texts.
        show(tv, tv.getBounds());
        assertEquals(View.VISIBLE, tv.container.getVisibility());
        ViewGroup rows = tv.container.findViewById(R.id.mixer_flipper);
        assertEquals(2, rows.getChildCount());
        assertEquals("k2", rows.getChildAt(0).getTag());
        assertEquals(Arrays.asList("Bob", "Hello from Bob"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Anna", "Hello from Anna"), texts(rows.getChildAt(1)));

        // A tap expands the card on the current entry and tells the service to open the window.
        tv.container.performClick();
        assertTrue(events.contains("onExpandChanged[true, false, false]"));
        show(tv, tv.getBoundsExpanded());
        assertEquals(View.VISIBLE, tv.contentLayout.getVisibility());
        assertEquals("Bob", ((TextView) tv.contentLayout.findViewById(R.id.title)).getText().toString());
        assertEquals("Hello from Bob", ((TextView) tv.contentLayout.findViewById(R.id.msgg)).getText().toString());
        ViewGroup actions = tv.contentLayout.findViewById(R.id.noti_actions);
        assertEquals(Arrays.asList("Open Bob"), texts(actions));
        // The reply field behind a reply action takes text.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((TextView) tv.contentLayout.findViewById(R.id.et)).getInputType() & InputType.TYPE_MASK_CLASS);

        // Tapping the first action sends its PendingIntent, which Robolectric records as a started
        // activity, and the expanded content is hidden again.
        actions.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("app://Bob/action", started.getDataString());
        assertEquals(View.INVISIBLE, tv.contentLayout.getVisibility());
    }

    @Test
    public void aNotchAtTheRightEdgeIsOutlinedThere() {
        // notch_position 1 with notchIsHole false: a pill as wide as the notch, at the right.
        prefs.edit().putInt("notch_position", 1).putBoolean("notchIsHole", false).apply();
        Tv tv = card();
        // Called for its side effect: it computes borderPath and notchSpan, which are used below.
        tv.getBounds();
        RectF outline = new RectF();
        tv.borderPath.computeBounds(outline, true);
        // The pill's outline is exactly as wide as the notch span.
        assertEquals(tv.notchSpan, outline.width(), 0);
        assertTrue(outline.left > tv.screenWidth / 2);
    }

    @Test
    public void theNotchsTopAndSideSettingsReachTheCard() {
        prefs.edit().putFloat("notchTop_dp", 6).putFloat("notchSide_dp", 12).apply();
        Tv tv = card();
        tv.getBounds();
        // The expected values go through the same dp-to-px conversion the card uses, so the test
        // holds at any screen density.
        assertEquals(Tv.dipToPx(6, app), tv.notchTop);
        assertEquals(Tv.dipToPx(12, app), tv.sideMargin);
    }

    @Test
    public void clickModeAndPerAppColourAreReadFromTheirSettings() {
        // clickToExpand 1: a tap opens the app instead of expanding; the back colour saved for
        // the app (package + "1") wins over the global one.
        prefs.edit().putInt("clickToExpand", 1).putInt("apply_lighting_color", 3)
                .putInt("tk_back_color", 0xFF000000).putInt(app.getPackageName() + "1", 0xFF00AA00).apply();
        Tv tv = card();
        tv.setData(map(entry("k1", "Anna")));
        // The per-app colour stored under the package name plus "1" wins over tk_back_color.
        assertEquals(0xFF00AA00, tv.backgroundColor);

        // With clickToExpand set to 1, the tap starts the entry's content intent and no expand
        // event is sent.
        tv.container.performClick();
        assertEquals("app://Anna", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(events.contains("onExpandChanged[true, false, false]"));
    }

    @Test
    public void swipingEntriesAwayReachesTheStoreTheServiceAndTheShade() {
        prefs.edit().putBoolean("isreplacer", true).apply();
        Tv tv = card();
        tv.setData(map(entry("k1", "Anna"), entry("k2", "Bob")));
        // Each swipe travels the full collapsed width of the card.
        float width = tv.getBounds().width();

        // Removes the entry shown first, k2. It is recorded under notifyNotiRemovedString in the
        // settingsPref file, dropped from the store and from the card, and reported to the
        // service. One entry remains, so onClearAll is not sent.
        swipe(tv, width);
        assertEquals("k2", app.getSharedPreferences("settingsPref", 0).getString("notifyNotiRemovedString", ""));
        assertFalse(NotificationStore.getInstance().notifications.containsKey("k2"));
        assertEquals(Arrays.asList("k1"), new ArrayList<>(tv.entries.keySet()));
        assertTrue(events.contains("onNotificationRemoved[k2]"));
        assertFalse(events.contains("onClearAll"));

        // The last one leaves the card empty and tells the service that all are gone.
        swipe(tv, width);
        // With the store empty, the card marks itself empty and onClearAll is the last callback
        // logged.
        assertTrue(NotificationStore.getInstance().notifications.isEmpty());
        assertTrue(tv.empty);
        assertEquals("onClearAll", events.get(events.size() - 1));
    }

    /**
     * Feeds a down, a move by the full width to the right, and an up straight to
     * onInterceptTouchEvent, all with the same timestamp. The up must return true, meaning the
     * card took the gesture.
     */
    private static void swipe(Tv tv, float width) {
        long now = System.currentTimeMillis();
        tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + width, 5, 0));
        assertTrue(tv.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5 + width, 5, 0)));
    }
}
