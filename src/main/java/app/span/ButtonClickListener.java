package app.span;

import android.view.View;

import com.gartatra.notifications.ui.SaNotch;

import prefs.PrefsHelper;

/** SaNotch's buttons, 0 OK and 1 not now: both record that the calibration was seen and close it. */
public final class ButtonClickListener implements View.OnClickListener {
    public final SaNotch host;
    public final int mode;

    public ButtonClickListener(SaNotch host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        PrefsHelper.getPrefs(host.getApplicationContext()).edit().putBoolean("notch_seen", true).apply();
        host.finish();
    }
}
