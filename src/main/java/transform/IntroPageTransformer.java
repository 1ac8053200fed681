package transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the intro pages in and out as they slide; mode names the screen that set it (8 Intro).
 */
public class IntroPageTransformer implements ViewPager.PageTransformer {
    public final int mode;

    public IntroPageTransformer(int mode) {
        this.mode = mode;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
