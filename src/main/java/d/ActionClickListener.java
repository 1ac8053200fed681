package d;

import android.view.View;

import com.gartatra.notifications.ui.SaStyle;

/** The style screen's preview menu action view: mode 2 posts the preview test notification. */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final SaStyle host;

    public ActionClickListener(int mode, SaStyle host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.showCardPreview();
    }
}
