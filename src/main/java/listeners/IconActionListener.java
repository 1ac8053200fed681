package listeners;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartatra.notifications.compat.ActivityStartHelper;
import com.gartatra.notifications.ui.card.Tv;

/**
 * An icon action button of the expanded card (media controls). A reply action swaps the action
 * row for the reply row, keeps the action as the field's tag for the send button, asks the
 * service for touches and the keyboard, and shows the keyboard. Any other action fires its
 * PendingIntent; the card stays open.
 */
public class IconActionListener implements View.OnClickListener {
    public final Tv card;
    public final Notification.Action action;
    public final LinearLayout replyActions;
    public final LinearLayout notiActions;
    public final EditText editText;

    public IconActionListener(Tv card, Notification.Action action, LinearLayout replyActions,
            LinearLayout notiActions, EditText editText) {
        this.card = card;
        this.action = action;
        this.replyActions = replyActions;
        this.notiActions = notiActions;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
            openReply();
            return;
        }
        send();
    }

    public void openReply() {
        notiActions.setVisibility(View.GONE);
        replyActions.setVisibility(View.VISIBLE);
        editText.setTag(action);
        if (card.interactive && card.callback != null && !card.callbackActive) {
            card.callback.setTouchable(true);
            card.callbackActive = true;
        }
        editText.requestFocus();
        Tv.toggleSoftInput(card, true, editText);
    }

    /** Fires the action's intent the way the card fires its content intent (options from API 34). */
    public void send() {
        if (action.actionIntent == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < 34) {
                action.actionIntent.send();
            } else {
                ActivityOptions options = ActivityOptions.makeBasic();
                ActivityStartHelper.prepareOptions(options);
                action.actionIntent.send(null, 0, null, null, null, null, options.toBundle());
            }
        } catch (PendingIntent.CanceledException ignored) {
        }
    }
}
