package app.span;

import android.content.Intent;
import android.view.View;

import com.gartatra.notifications.ui.Intro;

import prefs.PrefsHelper;

/**
 * The intro's buttons: 0 next page, 1 skip and 2 finish. Skip and finish record that the intro was
 * seen and go on to the launcher screen with the "intro" extra, which leads on to the offer.
 */
public final class IntroButtonListener implements View.OnClickListener {
    public final Intro intro;
    public final int mode;

    public IntroButtonListener(Intro intro, int mode) {
        this.intro = intro;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            intro.pager.setCurrentItem(intro.currentPage + 1);
            return;
        }
        PrefsHelper.getPrefs(intro).edit().putBoolean("intro_seen", true).apply();
        Intent intent = new Intent().setClassName(intro, "com.gartatra.notifications.ui.SaCat");
        intent.putExtra("intro", true);
        intro.startActivity(intent);
        intro.finish();
    }
}
