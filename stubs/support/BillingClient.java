/*
 * Stand-in for the Play Billing client, which no registry serves (README: stand-ins). It answers as
 * a store where nothing was bought: it connects, knows no products, holds no purchases, and a
 * purchase flow ends with ITEM_UNAVAILABLE.
 */
package support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BillingClient {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public BillingClient(Context context) {
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(Runnable onReady) {
        handler.post(() -> {
            ready = true;
            onReady.run();
        });
    }

    public void queryProductDetails(String productId, Consumer<List<ProductInfo>> onResult) {
        handler.post(() -> onResult.accept(new ArrayList<>()));
    }

    /** Hands on the product ids of the purchases held: none. */
    public void queryPurchases(Consumer<List<String>> onResult) {
        handler.post(() -> onResult.accept(new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, PurchaseFlowParams params) {
        return new BillingResult(ITEM_UNAVAILABLE);
    }
}
