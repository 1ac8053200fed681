package app.span;

import android.view.View;
import android.widget.CompoundButton;

import com.gartatra.notifications.ui.SaNotch;

/**
 * SaNotch's "advanced" box: saves isAdvancedNotch, shows or hides the advanced panel and sets the
 * bars for the notch type (ticked) or the basic bars (unticked).
 */
public final class AdvancedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SaNotch host;

    public AdvancedCheckListener(SaNotch host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!host.initialized) return;
        host.advancedEnabled = isChecked;
        host.saveSetting(isChecked, "isAdvancedNotch");
        host.advancedSettings.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        host.updateVisibility();
    }
}
