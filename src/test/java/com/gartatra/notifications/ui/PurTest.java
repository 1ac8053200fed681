/*
 * Robolectric tests for the Pur purchase screen. A buy tap ends with the no_items toast, premium
 * left false and purEndsMonthes at 100, and cancel then finishes the screen. With the offer extra,
 * the plans and the free-trial view are hidden and the icon is shown.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.gartatra.notifications.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PurTest {
    @Test
    public void buyEndsUnpaidAndCancelCloses() {
        Pur pur = Robolectric.buildActivity(Pur.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pur.findViewById(R.id.get_lifetime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The buy attempt ends on the no_items message, with nothing bought.
        assertEquals(pur.getString(R.string.no_items), ShadowToast.getTextOfLatestToast());
        assertEquals(false, PrefsHelper.getPrefs(pur).getBoolean("premium", false));
        assertEquals(100, PrefsHelper.getPrefs(pur).getInt("purEndsMonthes", 0));
        pur.findViewById(R.id.cancel).performClick();
        assertTrue(pur.isFinishing());
    }

    @Test
    public void offerHidesThePlansAndShowsTheIcon() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pur.class).putExtra("offer", true);
        Pur pur = Robolectric.buildActivity(Pur.class, intent).setup().get();
        // The offer extra alone decides which parts of the screen show.
        assertEquals(View.GONE, pur.findViewById(R.id.tag2).getVisibility());
        assertEquals(View.VISIBLE, pur.icon.getVisibility());
        assertEquals(View.GONE, pur.findViewById(R.id.tryfree).getVisibility());
    }
}
