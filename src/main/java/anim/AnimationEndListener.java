package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.gartatra.notifications.ui.card.Tv;

/**
 * Work done when an animation ends, picked by mode. 2: the card's content grow-in
 * (Tv.switchLayout(true)) ended, so the shrunken container is hidden behind the content, unless a
 * scale-in of the container has started meanwhile, and contentShowing is cleared.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object owner;

    public AnimationEndListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mode == 2) {
            Tv tv = (Tv) owner;
            tv.contentShowing = false;
            if (tv.container != null && !tv.containerShowing) {
                tv.container.setVisibility(View.INVISIBLE);
            }
        }
    }
}
