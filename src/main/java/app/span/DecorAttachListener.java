package app.span;

import android.view.View;

import com.gartatra.notifications.ui.SaCat;

/** Runs SaCat's screen measurement once its decor view is attached and has window insets. */
public final class DecorAttachListener implements View.OnAttachStateChangeListener {
    public final SaCat host;

    public DecorAttachListener(SaCat host) {
        this.host = host;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        host.initScreenMetrics();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
