package com.gartatra.notifications.app;

import android.app.Application;

import com.gartatra.notifications.billing.BillingClientLifecycle;

/**
 * The application: holds the one billing lifecycle that the purchase screen and the launcher share.
 * billingLifecycle serves prices and the purchase flow; manager is the same object, through which
 * the launcher re-reads the purchase state.
 */
public class App extends Application {
    public static App instance;
    public BillingClientLifecycle billingLifecycle;
    public BillingClientLifecycle manager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        billingLifecycle = manager = new BillingClientLifecycle(this);
    }
}
