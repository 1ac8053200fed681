/*
 * Shows a purchase screen. onCreate lays it out, starts the billing lifecycle shared through
 * App.instance, reads intent extras that switch to an intro or offer variant, and routes taps to
 * onClick. onClick stores a month count in preferences and calls launchPurchase, which builds
 * parameters for the lifetime product and starts the billing flow. onResume and onPause are
 * paired: they start and stop the promo video and register and unregister the preference listener.
 * Through that listener, one key closes the screen and another refreshes the price.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.gartatra.notifications.R;
import com.gartatra.notifications.app.App;
import com.gartatra.notifications.billing.BillingClientLifecycle;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.VideoPreparedListener;
import app.span.OkClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import support.PurchaseFlowParams;
import prefs.PrefsHelper;
import support.OfferInfo;
import support.ProductInfo;
import support.ProductParams;

public class Pur extends ThemedBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener  {
    /**
     * Taken from App.instance in onCreate; it supplies lifetimePrice, lifetimeProduct and the
     * billing client used by launchPurchase.
     */
    public BillingClientLifecycle billingLifecycle;
    public static final int INITIAL_STATE = 0;
    public VideoView promoVideo;
    public TextView inapp;
    public Button s0;
    public ImageView icon;
    /**
     * Set from intent extras in onCreate: introNow by "intro", offerPending by "offer", and
     * offerInteractive by "offer_interactive".
     */
    public boolean introNow, offerPending, offerInteractive;

    @Override
    public final void onPause() {
        // Drops the icon drawable and the video source while paused, and onResume sets both again.
        // Exceptions from the video calls are ignored.
        icon.setImageDrawable(null);
        try {
            promoVideo.pause();
            promoVideo.setVideoURI(null);
        } catch (Exception ei) {
        }
        // Unregisters the same listener on the same preferences file that onResume registered it
        // on, so no changes are delivered while paused.
        getApplicationContext().getSharedPreferences("settingsPref", 0) // 0 - for private mode
            .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String manufacturer = Build.MANUFACTURER;
        boolean saumsung = manufacturer.equalsIgnoreCase("samsung");
        boolean pixel = manufacturer.equalsIgnoreCase("pixel");
        boolean google = manufacturer.equalsIgnoreCase("google");
        boolean realme = manufacturer.equalsIgnoreCase("realme");
        boolean oneplus = manufacturer.equalsIgnoreCase("oneplus");
        boolean xiamo = manufacturer.equalsIgnoreCase("xiaomi");
        boolean poco = manufacturer.equalsIgnoreCase("poco");
        // Case-insensitive manufacturer checks; only the three in this condition have an effect,
        // and on those devices R.id.replacer is removed from the layout.
        if (xiamo || poco || realme) {
            findViewById(R.id.replacer).setVisibility(View.GONE);
        }

        // The price is re-read on every resume and again whenever premsettingsinfo changes.
        inapp.setText(this.billingLifecycle.lifetimePrice);

        icon.setImageResource(R.drawable.feature);
        try {
            // Builds an android.resource URI from the package name and the raw resource id.
            // AUDIOFOCUS_NONE is set before the source, so playback does not request audio focus.
            Uri videoUri=Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.cat_lite);
            promoVideo.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            promoVideo.setVideoURI(videoUri);
        } catch (Exception ei) {} 
        getApplicationContext().getSharedPreferences("settingsPref", 0) // 0 - for private mode
            .registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // premsettingschanged closes the screen, premsettingsinfo only re-reads the lifetime
        // price, and all other keys are ignored.
        if (key.equals("premsettingschanged")) {
            finish();
        } else if (key.equals("premsettingsinfo")) {
            inapp.setText(this.billingLifecycle.lifetimePrice);
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        CompatHelper.setupWindow(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        Intent intent = getIntent();
        introNow = false;
        // Only the intro variant sets up the insets controller, chosen by API level the same way
        // as in Intro.
        if (intent.hasExtra("intro")) {
            introNow = true;

            Window window = getWindow();
            View decorViewWrapper = getWindow().getDecorView();
            int sdk = Build.VERSION.SDK_INT;
            WindowInsetsControllerCompat windowInsetsController;
            if (sdk >= 35) {
                windowInsetsController = new WindowInsetsControllerCompat(window, decorViewWrapper);
            } else if (sdk >= 30) {
                windowInsetsController = new WindowInsetsControllerCompat(window, decorViewWrapper);
            } else {
                windowInsetsController = new WindowInsetsControllerCompat(window, decorViewWrapper);
            }
            windowInsetsController.hide(23);
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        setContentView(R.layout.purchace);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), new InsetsListener(11));

        this.billingLifecycle = App.instance.billingLifecycle;

        // Runs on every onCreate against the one lifecycle object shared through App.instance.
        this.billingLifecycle.startConnection();

        promoVideo= (VideoView)findViewById(R.id.cat_lite_i);
        promoVideo.setOnPreparedListener(new VideoPreparedListener(this));

        // Both offer flags start false and are set independently. Each matching extra also cancels
        // a notification by id: 7195 for "offer" and 7195 * 10 = 71950 for "offer_interactive".
        offerInteractive = offerPending = false;
        Intent f = getIntent();
        if (f.hasExtra("offer")) {
            offerPending = true;
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(7195);
        }
        if (f.hasExtra("offer_interactive")) {
            offerInteractive = true;
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(7195 * 10);
        }

        PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false);

        TextView sub0 = findViewById(R.id.price0);
        TextView sub1 = findViewById(R.id.price1);
        this.inapp = findViewById(R.id.price_lifetime);

        LinearLayout tag0, tag1, tag2;

        tag0 = (LinearLayout) findViewById(R.id.tag0);
        tag1 = (LinearLayout) findViewById(R.id.tag1);
        tag2 = (LinearLayout) findViewById(R.id.tag2);

        this.s0 = (Button) findViewById(R.id.get0);
        Button s1 = (Button) findViewById(R.id.get1);
        Button in = (Button) findViewById(R.id.get_lifetime);
        ImageButton can = (ImageButton) findViewById(R.id.cancel);
        this.icon = (ImageView) findViewById(R.id.icon);

        // This activity handles all five targets and tells them apart by id in onClick; tag2 acts
        // the same as the lifetime button.
        s0.setOnClickListener(this);
        s1.setOnClickListener(this);
        in.setOnClickListener(this);
        tag2.setOnClickListener(this);
        can.setOnClickListener(this);

        // Either offer flag removes the three tags and the policy text and shows the icon.
        if (offerPending || offerInteractive) {
            findViewById(R.id.subscribe_policy).setVisibility(View.GONE);
            this.icon.setVisibility(View.VISIBLE);
            tag0.setVisibility(View.GONE);
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
        }

        if (introNow) {
            Button tf = (Button) findViewById(R.id.tryfree);
            tf.setVisibility(View.VISIBLE);
            // The try-free button appears only in the intro variant; its listener gets this
            // activity and code 0.
            tf.setOnClickListener(new OkClickListener(this, 0));
        }

    }

    @Override
    public final boolean onSupportNavigateUp()
    {
        // Up navigation closes the screen, the same as the cancel button.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each purchase target first stores purEndsMonthes (100 for lifetime, 12 for the other
        // two) with apply, which writes in the background, then calls launchPurchase with 2, 0 or
        // 1.
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
            return;
        } else if (id == R.id.get_lifetime || id == R.id.tag2) {
            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("purEndsMonthes",
                    100)
                    .apply();
            launchPurchase(2);
        } else if (id == R.id.get0) {
            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("purEndsMonthes",
                    12)
                    .apply();
            launchPurchase(0);
        } else if (id == R.id.get1) {
            PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("purEndsMonthes",
                    12)
                    .apply();
            launchPurchase(1);
        }
    }

    /**
     * s selects the purchase: 2 is lifetime. When no product is available, it asks the lifecycle
     * to reload products, shows the no_items toast and returns without launching anything.
     */
    public final void launchPurchase(int s) {
        // Only the lifetime product is available; other choices report no items
        ProductInfo sku = null;
        if (s == 2) {
                sku = this.billingLifecycle.lifetimeProduct;
        }
        if (sku == null) {
            this.billingLifecycle.reloadProducts();
            Toast.makeText(this, getString(R.string.no_items), Toast.LENGTH_LONG).show();
            return;
        }
        // The list ends up with one entry. For s == 2 that entry holds just the product. For other
        // values it adds the offer token at index s, or at index 0 if index s is out of range. Any
        // other exception falls back to the product with no token.
        ArrayList productDetailsParamsList = new ArrayList();
        try {
            if (s == 2) {
                ProductParams.Builder bu = ProductParams.newBuilder();
                bu.setProductDetails(sku);
                productDetailsParamsList.add(bu.build());
            } else {
                List offers = sku.getOffers();
                try {
                    ProductParams.Builder bu = ProductParams.newBuilder();
                    bu.setProductDetails(sku);
                    bu.setOfferToken(((OfferInfo) offers.get(s)).getOfferToken());
                    productDetailsParamsList.add(bu.build());
                } catch (IndexOutOfBoundsException eei) {
                    ProductParams.Builder bu = ProductParams.newBuilder();
                    bu.setProductDetails(sku);
                    bu.setOfferToken(((OfferInfo) offers.get(0)).getOfferToken());
                    productDetailsParamsList.add(bu.build());
                }
            }

        }catch (Exception iie) {
            ProductParams.Builder bu = ProductParams.newBuilder();
            bu.setProductDetails(sku);
            productDetailsParamsList.add(bu.build());
        }
        // The list is wrapped in purchase flow parameters. ensureConnection runs before
        // launchBillingFlow, and a CancellationException from either call is ignored.
        PurchaseFlowParams.Builder newBuilder = PurchaseFlowParams.newBuilder();
        newBuilder.setProductDetailsParamsList(productDetailsParamsList);
        PurchaseFlowParams flowParams = newBuilder.build();
        try {
            BillingClientLifecycle billingClientLifecycle = this.billingLifecycle;
            billingClientLifecycle.ensureConnection();
            int responseCode = billingClientLifecycle.billingClient.launchBillingFlow(this, flowParams).getResponseCode();
        } catch (CancellationException ignored) {}
    }
}
