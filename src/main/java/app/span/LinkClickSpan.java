package app.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "dontkillmyapp.com" link in the background-running hints; mode names the screen that set it
 * (0 SaDynamic, 1 SaIndicate, 2 SaProgress, 3 SaStyle). A tap opens the site's page for the device.
 */
public final class LinkClickSpan extends ClickableSpan {
    public final Context context;
    public final int mode;

    public LinkClickSpan(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com")));
    }
}
