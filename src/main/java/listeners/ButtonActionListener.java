package listeners;

import android.app.Notification;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatra.notifications.ui.card.Tv;

/**
 * A text action button of the expanded card. A reply action opens the reply row as
 * IconActionListener does and shows its send button. Any other action fires its PendingIntent and
 * collapses the card, since the notification has been acted on.
 */
public class ButtonActionListener extends IconActionListener {
    public final ImageView replyButton;

    public ButtonActionListener(Tv card, Notification.Action action, LinearLayout replyActions,
            LinearLayout notiActions, EditText editText, ImageView replyButton) {
        super(card, action, replyActions, notiActions, editText);
        this.replyButton = replyButton;
    }

    @Override
    public void onClick(View v) {
        if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
            replyButton.setVisibility(View.VISIBLE);
            openReply();
            return;
        }
        send();
        card.closeExpanded();
    }
}
