package com.gartatra.notifications.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** The themed context the card inflates its layouts and builds its Material and Lottie views with. */
public class Config extends ContextThemeWrapper {
    public Config(Context base, int themeResId) {
        super(base, themeResId);
    }
}
