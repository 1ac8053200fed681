/*
 * Robolectric tests for the Intro pager, which has ten pages. The tests cover how each page's card
 * shows and hides, the next and finish buttons, and the policy link. The skip and finish exits are
 * both checked by assertGoneToSaCat. That check expects SaCat started with the intro extra,
 * intro_seen stored and Intro finishing.
 */
package com.gartatra.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.gartatra.notifications.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private static Intro open() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    private static Intro.IntroPageFragment page(Intro intro, int position) {
        // Pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:<pager
        // id>:<position>", so only pages the adapter has already created can be found; each test
        // moves the pager before looking one up.
        return (Intro.IntroPageFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private static void assertGoneToSaCat(Intro intro) {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals("com.gartatra.notifications.ui.SaCat", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intro", false));
        assertTrue(PrefsHelper.getPrefs(intro).getBoolean("intro_seen", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void eachPageShowsItsCardAndHidesItWhenLeft() {
        Intro intro = open();
        String[] titles = intro.getResources().getStringArray(R.array.intro_titles);
        // Walks positions 0 to 9, and each position needs a matching entry in intro_titles.
        for (int position = 0; position < 10; position++) {
            intro.pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            Intro.IntroPageFragment page = page(intro, position);
            assertEquals(titles[position], ((TextView) page.getView().findViewById(R.id.section_label)).getText().toString());
            View card = page.scrollcon.findViewById(R.id.tv);
            assertEquals(View.VISIBLE, card.getVisibility());
            if (position > 0) {
                // The page just left is still attached (it is the neighbour of the current one),
                // so its card can be checked as hidden.
                assertEquals(View.GONE, page(intro, position - 1).scrollcon.findViewById(R.id.tv).getVisibility());
            }
        }
    }

    @Test
    public void nextMovesOnAndFinishOnTheLastPageOpensSaCat() {
        Intro intro = open();
        intro.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One tap on next moves to page 1, and the finish button stays hidden until the last page.
        assertEquals(1, intro.pager.getCurrentItem());
        assertEquals(View.GONE, intro.finishButton.getVisibility());
        // Jumping to page 9, the last one, swaps next for finish.
        intro.pager.setCurrentItem(9, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, intro.finishButton.getVisibility());
        assertEquals(View.GONE, intro.nextButton.getVisibility());
        intro.finishButton.performClick();
        assertGoneToSaCat(intro);
    }

    @Test
    public void skipOpensSaCat() {
        Intro intro = open();
        intro.skipButton.performClick();
        assertGoneToSaCat(intro);
    }

    @Test
    public void policyLinkCoversThePolicyWordsAndOpensThePage() {
        Intro intro = open();
        TextView agreement = intro.findViewById(R.id.iagr);
        Spanned text = (Spanned) agreement.getText();
        // Takes the first clickable span, whose range must cover exactly the policy string.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(intro.getString(R.string.policy),
                text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The span's handler is called directly with the text view, and it must start an
        // ACTION_VIEW intent.
        link.onClick(agreement);
        assertEquals(Intent.ACTION_VIEW, shadowOf(intro).getNextStartedActivity().getAction());
    }
}
