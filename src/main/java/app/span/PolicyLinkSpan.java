package app.span;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gartatra.notifications.ui.Intro;

/** The policy link in the intro's agreement line: a tap opens the policy page in the browser. */
public final class PolicyLinkSpan extends ClickableSpan {
    public final Intro intro;

    public PolicyLinkSpan(Intro intro) {
        this.intro = intro;
    }

    @Override
    public void onClick(View widget) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.apps.example/terms.html"));
            intro.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
