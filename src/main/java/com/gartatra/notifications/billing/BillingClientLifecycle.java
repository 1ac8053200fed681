package com.gartatra.notifications.billing;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PrefsHelper;

import java.util.List;

import support.BillingClient;
import support.ProductInfo;

/**
 * Keeps the connection to the billing client, the lifetime product and its price, and the purchase
 * state. A price that arrives is signalled as settingsPref "premsettingsinfo"; a change of the
 * purchase state is saved as "premium" / "isLifetime" and signalled as "premsettingschanged".
 */
public class BillingClientLifecycle {
    public static final String LIFETIME = "lifetime";
    public final BillingClient billingClient;
    public ProductInfo lifetimeProduct;
    public String lifetimePrice = "";
    private final Context context;

    public BillingClientLifecycle(Context context) {
        this.context = context.getApplicationContext();
        this.billingClient = new BillingClient(this.context);
    }

    public void startConnection() {
        billingClient.startConnection(() -> {
            reloadProducts();
            refresh();
        });
    }

    public void ensureConnection() {
        if (!billingClient.isReady()) {
            startConnection();
        }
    }

    public void reloadProducts() {
        billingClient.queryProductDetails(LIFETIME, this::onProducts);
    }

    private void onProducts(List<ProductInfo> products) {
        if (products.isEmpty()) {
            return;
        }
        lifetimeProduct = products.get(0);
        lifetimePrice = lifetimeProduct.getFormattedPrice();
        signal("premsettingsinfo");
    }

    /** Re-reads the purchases and saves whether the lifetime product is owned. */
    public void refresh() {
        billingClient.queryPurchases(this::onPurchases);
    }

    private void onPurchases(List<String> productIds) {
        boolean premium = productIds.contains(LIFETIME);
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        if (prefs.getBoolean("premium", false) == premium) {
            return;
        }
        prefs.edit().putBoolean("premium", premium).putBoolean("isLifetime", premium).apply();
        signal("premsettingschanged");
    }

    private void signal(String key) {
        context.getSharedPreferences("settingsPref", 0).edit().putLong(key, System.nanoTime()).apply();
    }
}
