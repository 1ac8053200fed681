package app.span;

import android.view.View;

import base.ThemedBaseActivity;

/** OK-type buttons: 0 is the purchase screen's "try free", which goes on to the app unpaid. */
public final class OkClickListener implements View.OnClickListener {
    public final ThemedBaseActivity host;
    public final int mode;

    public OkClickListener(ThemedBaseActivity host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        host.finish();
    }
}
