/*
 * Robolectric tests that drive the hub screen SaCat and the dynamic settings screen SaDynamic
 * through real activity lifecycles, then check which activity each tap starts and what ends up in
 * two SharedPreferences stores. `prefs` holds the settings. `signals` ("settingsPref") holds
 * change markers, and the tests only check that those keys exist. The @Before marks the intro and
 * the calibration as seen, so most tests land straight on the hub. The @After clears the static
 * tas.serviceConnected flag that some tests set. The helpers build an activity and then drain the
 * main looper, because work the screens post there only runs when the looper is idled.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.notifications.listener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Collections;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * JUnit builds a new instance for each test, so these stores are looked up against that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getPrefs(app);
    private final SharedPreferences signals = app.getSharedPreferences("settingsPref", 0);

    /** The intro and the calibration were seen, except where a test starts as a new user. */
    @Before
    public void introAndCalibrationSeen() {
        // apply updates the in-memory map at once, so activities built right after this method
        // already read both flags.
        prefs.edit().putBoolean("intro_seen", true).putBoolean("notch_seen", true).apply();
    }

    @After
    public void tasOff() {
        // The flag is static and grantAll sets it true; without this reset the next test would
        // start with the accessibility service counted as connected.
        tas.serviceConnected = false;
    }

    /**
     * Runs every task queued on the main looper so far; without it, work posted by the activities
     * (screen measuring, starting the offer) would not have run when the asserts look.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SaCat openCat(Intent intent) {
        SaCat cat = Robolectric.buildActivity(SaCat.class, intent).setup().get();
        idle();
        return cat;
    }

    private SaDynamic openDynamic() {
        SaDynamic dyn = Robolectric.buildActivity(SaDynamic.class).setup().get();
        idle();
        return dyn;
    }

    /**
     * Pops the oldest started intent that has not been read yet and returns its target class; it
     * throws if nothing was started or the intent has no explicit component.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsTheRowsAndStoresTheNotchOnce() throws Exception {
        // A fake cutout with a 40 px top inset and one bounding rect spanning x 140 to 180 and y 0
        // to 40, so the hub's first measurement has a notch to record.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                new Rect(0, 40, 0, 0), Collections.singletonList(new Rect(140, 0, 180, 40))));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is resolved from the manifest instead of being named, so the test
        // also proves that SaCat is the entry point.
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity hub = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        idle();
        assertEquals(SaCat.class.getName(), launcher);
        for (int id : new int[]{R.id.cat_dynamic, R.id.cat_touch, R.id.cat_indecate, R.id.support, R.id.otherapps}) {
            assertEquals(View.VISIBLE, hub.findViewById(id).getVisibility());
        }
        assertTrue(prefs.getBoolean("screenValueSeteee", false));
        assertTrue(prefs.getBoolean("isnotch", false));
        // The width comes from the bounding rect, 180 − 140 = 40, and its left edge gives
        // notchLeft = 140.
        assertEquals(40, prefs.getInt("notchwidth", 0));
        assertEquals(140, prefs.getInt("notchLeft", 0));
        // The default of -9 makes a missing key fail instead of passing by chance on 0.
        assertEquals(0, prefs.getInt("notch_position", -9));
        assertEquals(5, prefs.getInt("placing", 0));
        assertTrue(signals.contains("settingschanged"));

        // The screen value is already marked as set, so a second launch must not write placing
        // back to 5; the 2 written here has to survive.
        prefs.edit().putInt("placing", 2).apply();
        openCat(main);
        assertEquals(2, prefs.getInt("placing", 0));
    }

    @Test
    public void aFirstStartShowsTheIntroThenTheCalibrationAndTheOfferOnce() {
        // Wipes the flags set in @Before, so this test starts as a brand-new user.
        prefs.edit().clear().apply();
        SaCat first = openCat(new Intent());
        // With the intro unseen, the hub finishes itself and hands over to Intro.
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        Intro shown = Robolectric.buildActivity(Intro.class, intro).setup().get();
        shown.skipButton.performClick();
        // The intent that skip started (carrying the intro extra, per IntroTest) is fed back into
        // a new hub.
        SaCat cat = openCat(shadowOf(shown).getNextStartedActivity());
        assertFalse(cat.isFinishing());
        // The offer is started once the screen is measured, here before the calibration.
        assertEquals(Pur.class.getName(), next(cat));
        // The second queued start is the notch calibration, behind the offer.
        Intent notch = shadowOf(cat).getNextStartedActivity();
        assertEquals(SaNotch.class.getName(), notch.getComponent().getClassName());
        // A sticky battery broadcast is sent before SaNotch is built, as RingScreensTest's setup
        // does for the same screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        SaNotch calibration = Robolectric.buildActivity(SaNotch.class, notch).setup().get();
        calibration.findViewById(R.id.not_now).performClick();
        assertTrue(calibration.isFinishing());
        // After Not now, a fresh hub starts nothing: no intro, no calibration and no offer.
        assertNull(shadowOf(openCat(new Intent())).getNextStartedActivity());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SaCat cat = openCat(new Intent());
        // The rows are reached through the parent of the first row, so the test relies on the five
        // rows being consecutive siblings in the order of `screens`.
        ViewGroup rows = (ViewGroup) cat.findViewById(R.id.cat_dynamic).getParent();
        String[] screens = {SaDynamic.class.getName(), SaTouch.class.getName(), SaProgress.class.getName(),
                SaIndicate.class.getName(), Pur.class.getName()};
        int first = rows.indexOfChild(cat.findViewById(R.id.cat_dynamic));
        for (int i = 0; i < screens.length; i++) {
            // The child at index first + i is tapped; for example, i = 2 is the third row and must
            // open SaProgress.
            rows.getChildAt(first + i).performClick();
            assertEquals(screens[i], next(cat));
        }
    }

    @Test
    public void introGoesOnToPurOnceEvenWhenTheScreenIsRecreated() {
        // setup runs create, start and resume with the intro extra that Intro passes on.
        ActivityController<SaCat> controller = Robolectric.buildActivity(SaCat.class,
                new Intent().putExtra("intro", true)).setup();
        idle();
        Intent pur = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Pur.class.getName(), pur.getComponent().getClassName());
        // The extra is forwarded so Pur knows it was reached from the intro.
        assertTrue(pur.getBooleanExtra("intro", false));
        // Recreating simulates a configuration change; the hub must remember that it already
        // started Pur, or a rotation would open the offer a second time.
        controller.recreate();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void dataAccessOkRecordsItsFlag() {
        SaCat cat = openCat(new Intent());
        View notice = cat.findViewById(R.id.ads_dialog_stub);
        // The notice shows because dataaccess_seen is not yet stored.
        assertEquals(View.VISIBLE, notice.getVisibility());
        cat.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("dataaccess_seen", false));
        assertEquals(View.GONE, notice.getVisibility());
        // A new hub reads the stored flag and keeps the notice hidden.
        assertEquals(View.GONE, openCat(new Intent()).findViewById(R.id.ads_dialog_stub).getVisibility());
    }

    @Test
    public void lowRatingAsksForAReviewAndHighRatingOpensTheStore() {
        // isseen is stored before the hub opens, as the precondition for the rating panel this
        // test drives.
        prefs.edit().putBoolean("isseen", true).apply();
        SaCat cat = openCat(new Intent());
        ViewGroup inner = cat.findViewById(R.id.innerlayout);
        // Child 0 of the inner layout is the rating bar and child 2 is the part that asks for a
        // written review.
        RatingBar bar = (RatingBar) inner.getChildAt(0);
        bar.setRating(2);
        // A 2-star rating shows the review request; a 5-star rating hides it again.
        assertEquals(View.VISIBLE, inner.getChildAt(2).getVisibility());
        bar.setRating(5);
        assertEquals(View.GONE, inner.getChildAt(2).getVisibility());
        cat.findViewById(R.id.rate_ok).performClick();
        assertTrue(prefs.getBoolean("user_rated", false));
        assertEquals(View.GONE, cat.rateLayout.getVisibility());
        // The store is opened through a market: URI.
        assertEquals("market", shadowOf(cat).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void premiumSignalHidesSupportAndShowsManageSubscription() {
        // isLifetime is false, so once premium arrives the hub must offer managing a subscription.
        prefs.edit().putBoolean("isLifetime", false).apply();
        SaCat cat = openCat(new Intent());
        assertEquals(View.GONE, cat.findViewById(R.id.managesubs_layout).getVisibility());
        prefs.edit().putBoolean("premium", true).apply();
        // A fresh nanoTime guarantees the stored value changes, so a change listener on `signals`
        // fires and the open hub updates without being reopened.
        signals.edit().putLong("premsettingschanged", System.nanoTime()).apply();
        assertEquals(View.GONE, cat.findViewById(R.id.support).getVisibility());
        assertEquals(View.VISIBLE, cat.findViewById(R.id.managesubs_layout).getVisibility());
    }

    @Test
    public void tickerOnWithTasOffOpensGdpr() {
        // The switch starts off, so checking it is a real change.
        prefs.edit().putBoolean("isticker", false).apply();
        SaDynamic dyn = openDynamic();
        // With tas off, turning the ticker on routes through Gdpr with the accessibility extra,
        // yet the setting is still saved and signalled.
        dyn.tickerSwitch.setChecked(true);
        Intent gdpr = shadowOf(dyn).getNextStartedActivity();
        assertEquals(Gdpr.class.getName(), gdpr.getComponent().getClassName());
        assertTrue(gdpr.getBooleanExtra("accessibility", false));
        assertTrue(prefs.getBoolean("isticker", false));
        assertTrue(signals.contains("settingschanged"));
    }

    @Test
    public void eachStyleCardHasItsHead() {
        SaDynamic dyn = openDynamic();
        for (String card : new String[]{"style", "fstyle", "xstyle", "events", "effect", "app_permissions",
                "display_mode", "customize", "sizeandplace", "settings"}) {
            // Each card head is found by the tag "<card>_head" anywhere in the window, and it must
            // open SaStyle with a card extra naming that same card.
            dyn.getWindow().getDecorView().findViewWithTag(card + "_head").performClick();
            Intent style = shadowOf(dyn).getNextStartedActivity();
            assertEquals(SaStyle.class.getName(), style.getComponent().getClassName());
            assertEquals(card, style.getStringExtra("card"));
        }
    }

    /**
     * Meets the three conditions the test tap needs: the accessibility service counts as
     * connected, the listener appears in the secure setting as "package/class", and
     * POST_NOTIFICATIONS is granted.
     */
    private void grantAll() {
        tas.serviceConnected = true;
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.gartatra.notifications.notifications.listener");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void testButtonStartsTheListenersTestMode() {
        // The listener is created directly and its connect callback is called by hand, so a live
        // instance exists whose testActive flag the screen can set.
        listener service = Robolectric.buildService(listener.class).create().get();
        service.onListenerConnected();
        SaDynamic dyn = openDynamic();
        dyn.findViewById(R.id.test).performClick();
        idle();
        // Without the grants, the tap writes no start-test signal.
        assertFalse(signals.contains("notifyStartTest"));
        grantAll();
        dyn.findViewById(R.id.test).performClick();
        idle();
        // After grantAll, the same tap reaches the running listener and puts it into test mode.
        assertTrue(service.testActive);
    }

    @Test
    public void previewPostsTheTestNotificationAndItsActionComesBack() throws Exception {
        grantAll();
        SaDynamic dyn = openDynamic();
        Toolbar toolbar = dyn.findViewById(R.id.toolbar);
        // Preview is an action view in the toolbar menu, so its view is clicked rather than the
        // menu item.
        toolbar.getMenu().findItem(R.id.preview).getActionView().performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up by the id the preview posts it under.
        Notification test = shadowOf(nm).getNotification(713095);
        assertNotNull(test);
        assertEquals("dynamicnotch", test.getChannelId());
        assertEquals(2, test.actions.length);
        // Firing the second action's PendingIntent and idling must remove the test notification.
        test.actions[1].actionIntent.send();
        idle();
        assertNull(shadowOf(nm).getNotification(713095));
    }

    @Test
    public void replacerWithoutPremiumOpensPurAndSavesNothing() {
        SaDynamic dyn = openDynamic();
        // Without premium the replacer routes to Pur and leaves isreplacer unsaved.
        dyn.replacerCheck.setChecked(true);
        assertEquals(Pur.class.getName(), next(dyn));
        assertFalse(prefs.getBoolean("isreplacer", false));
    }

    @Test
    public void shareStartsAChooser() {
        SaDynamic dyn = openDynamic();
        // clickMenuItem calls the activity's options-item handler for the share item.
        shadowOf(dyn).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(dyn).getNextStartedActivity().getAction());
    }
}
