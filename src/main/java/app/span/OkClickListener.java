package app.span;

import android.view.View;

import com.gartatra.notifications.R;

import base.ThemedBaseActivity;

import prefs.PrefsHelper;

/**
 * OK-type buttons: 0 is the purchase screen's "try free", which goes on to the app unpaid; 1 is
 * SaCat's data-access notice, which records dataaccess_seen and hides the notice.
 */
public final class OkClickListener implements View.OnClickListener {
    public final ThemedBaseActivity host;
    public final int mode;

    public OkClickListener(ThemedBaseActivity host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 1) {
            PrefsHelper.getPrefs(host).edit().putBoolean("dataaccess_seen", true).apply();
            host.findViewById(R.id.ads_dialog_stub).setVisibility(View.GONE);
            return;
        }
        host.finish();
    }
}
