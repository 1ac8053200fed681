package base;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.SaDynamic;

/**
 * Taps on a menu item's action view, which the framework does not route to onOptionsItemSelected;
 * mode 1 is SaDynamic's preview item, handed on to that item's branch.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final SaDynamic host;

    public MenuClickListener(int mode, SaDynamic host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        host.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.preview));
    }
}
