/*
 * Writes a text field's content to its settings key after every edit, with KEYS picking the key by
 * field index.
 */
package watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.gartatra.notifications.ui.SaTouchSelect;

/** Saves a gesture's text field as it is typed: 0 the SMS number, 1 the dial number, 2 the URL. */
public final class FieldTextWatcher implements TextWatcher {
    /**
     * Indexed by field, so only 0 to 2 are valid.
     */
    private static final String[] KEYS = {"sms_num", "dial_num", "activitiesUrl"};
    public final SaTouchSelect screen;
    public final int field;

    public FieldTextWatcher(SaTouchSelect screen, int field) {
        this.screen = screen;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made before the screen sets settingsLoaded are not saved.
        if (screen.settingsLoaded) {
            screen.saveSetting(s.toString(), KEYS[field]);
        }
    }
}
