package com.gartatra.notifications.widget;

import android.content.Context;
import android.widget.ViewFlipper;

/** The flipper that turns through the card's rows, one per notification, while the mixer ("isMixer") is on. */
public class MixerFlipper extends ViewFlipper {
    public MixerFlipper(Context context) {
        super(context);
    }
}
