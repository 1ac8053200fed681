package app.span;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.SaCat;
import com.gartatra.notifications.ui.card.Tv;

import prefs.PrefsHelper;

/**
 * Send buttons beside a text field. Mode 1 is the notch card's reply: the text in the field goes
 * to the reply action that ButtonActionListener left as the field's tag, through the action's
 * RemoteInputs; the field is emptied, the keyboard hidden, the action row shown again and the
 * card collapsed.
 */
public final class RateOkClickListener implements View.OnClickListener {
    public final Object host;
    public final View field;
    public final int mode;

    public RateOkClickListener(Object host, View field, int mode) {
        this.host = host;
        this.field = field;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            // SaCat's rating panel: any rating records user_rated and closes the panel; four or
            // five stars (RatingChangeListener left lowRating false) go on to the store listing.
            SaCat cat = (SaCat) host;
            if (((RatingBar) field).getRating() == 0) {
                return;
            }
            PrefsHelper.getPrefs(cat).edit().putBoolean("user_rated", true).apply();
            cat.rateLayout.setVisibility(View.GONE);
            if (!cat.lowRating) {
                cat.openStoreListing();
            }
            return;
        }
        if (mode == 1) {
            Tv card = (Tv) host;
            EditText editText = (EditText) field;
            String text = editText.getText().toString().trim();
            Object tag = editText.getTag();
            if (tag instanceof Notification.Action && !text.isEmpty()) {
                Notification.Action action = (Notification.Action) tag;
                RemoteInput[] inputs = action.getRemoteInputs();
                if (inputs != null && action.actionIntent != null) {
                    Bundle results = new Bundle();
                    for (RemoteInput input : inputs) {
                        results.putCharSequence(input.getResultKey(), text);
                    }
                    Intent fillIn = new Intent();
                    RemoteInput.addResultsToIntent(inputs, fillIn, results);
                    try {
                        action.actionIntent.send(card.getContext(), 0, fillIn);
                    } catch (PendingIntent.CanceledException ignored) {
                    }
                }
            }
            editText.setText("");
            editText.setTag(null);
            Tv.toggleSoftInput(card, false, editText);
            View replyRow = card.findViewById(R.id.replay_actions);
            View actionRow = card.findViewById(R.id.noti_actions);
            if (replyRow != null) replyRow.setVisibility(View.GONE);
            if (actionRow != null) actionRow.setVisibility(View.VISIBLE);
            card.closeExpanded();
        }
    }
}
