package com.gartatra.notifications.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The notch card's Lottie view. A heavy view (setIsHeavy, the card's previews) plays only while it
 * can be seen: it pauses when it or its window is hidden and resumes when shown again. A
 * prestyled view (setPrestyle) stands on the last frame of its animation until it is played, so
 * it shows the styled look rather than an empty first frame.
 */
public class LottieAnimationViewVis extends LottieAnimationView {
    public boolean prestyle;
    public boolean heavy;
    /** Set while a heavy view is paused only because it is hidden. */
    public boolean pausedHidden;

    public LottieAnimationViewVis(Context context) {
        super(context);
        init();
    }

    public LottieAnimationViewVis(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addLottieOnCompositionLoadedListener(composition -> {
            if (prestyle && !isAnimating()) {
                setProgress(1.0f);
            }
        });
    }

    public void setPrestyle(boolean prestyle) {
        this.prestyle = prestyle;
    }

    public void setIsHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (!heavy) {
            return;
        }
        if (!isVisible && isAnimating()) {
            pausedHidden = true;
            pauseAnimation();
        } else if (isVisible && pausedHidden) {
            pausedHidden = false;
            resumeAnimation();
        }
    }
}
