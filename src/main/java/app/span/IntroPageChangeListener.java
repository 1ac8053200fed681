package app.span;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.Intro;

/**
 * Follows the intro pager: stores the page in currentPage, moves the selected dot, and on the last
 * page swaps next and skip for finish. The navigation bar takes the screen's background colour.
 */
public final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    public final Intro intro;
    public final LinearLayout navBar;
    public final int bgColor;

    public IntroPageChangeListener(Intro intro, LinearLayout navBar, int bgColor) {
        this.intro = intro;
        this.navBar = navBar;
        this.bgColor = bgColor;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        intro.currentPage = position;
        for (int index = 0; index < intro.indicators.length; index++) {
            intro.indicators[index].setBackgroundResource(
                    index == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
        boolean last = position == intro.indicators.length - 1;
        intro.nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        intro.skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
        intro.finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
        navBar.setBackgroundColor(bgColor);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
