package policy;

import android.app.NotificationManager;

/** Do-not-disturb policies that the listener puts in place while it replaces heads-ups. */
public class NotificationPolicies {
    /**
     * The listener's pre-Android-11 policy (media and calls from anyone, messages from starred
     * contacts, no heads-up or full-screen intents) with conversations not let through, as the
     * categories leave them out.
     */
    public static NotificationManager.Policy defaultPolicy() {
        return new NotificationManager.Policy(72, NotificationManager.Policy.PRIORITY_SENDERS_ANY,
                NotificationManager.Policy.PRIORITY_SENDERS_STARRED, 20,
                NotificationManager.Policy.CONVERSATION_SENDERS_NONE);
    }
}
