// Stand-in for the Google Play Billing client (com.android.billingclient:billing), which needs the Play Store's
// billing service: there is none on this machine. Only the members the app calls. It connects at once, knows the
// subscriptions of its own catalogue below (their SkuDetails as the store would give them) and answers unpaid:
// no purchase sheet opens (launchBillingFlow ends in BILLING_UNAVAILABLE) and the account holds no purchase.
// A test may stand a store behind it (`store`), whose purchases then complete and are found.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The store behind the client; none here. Only a test sets one. */
    public interface Store {
        /** The purchases of that type the store's account holds. */
        List<Purchase> purchases(String skuType);

        /** The purchase that the store's sheet completes for these details, or null when the user doesn't pay. */
        Purchase buy(SkuDetails details);
    }

    public static Store store;

    /** The catalogue of the stand-in store: the app's subscriptions, as Play describes them. */
    private static final String[] CATALOGUE = {
        "{\"productId\":\"com.talberex.monthly.regular\",\"type\":\"subs\",\"title\":\"Premium (monthly)\","
            + "\"price\":\"€4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"subscriptionPeriod\":\"P1M\"}",
        "{\"productId\":\"com.talberex.monthly.intro\",\"type\":\"subs\",\"title\":\"Premium (monthly, intro price)\","
            + "\"price\":\"€4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"subscriptionPeriod\":\"P1M\","
            + "\"introductoryPrice\":\"€0.99\",\"introductoryPriceAmountMicros\":990000,\"introductoryPricePeriod\":\"P1M\",\"introductoryPriceCycles\":3}",
        "{\"productId\":\"com.talberex.yearly.trial\",\"type\":\"subs\",\"title\":\"Premium (yearly, free trial)\","
            + "\"price\":\"€39.99\",\"price_amount_micros\":39990000,\"price_currency_code\":\"EUR\",\"subscriptionPeriod\":\"P1Y\","
            + "\"freeTrialPeriod\":\"P7D\"}"
    };

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
            : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> owned = store == null ? Collections.emptyList() : store.purchases(skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            main.post(() -> detailsListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            for (String json : CATALOGUE) {
                SkuDetails details = new SkuDetails(json);
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else if (store == null) {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store on this device");
        } else {
            Purchase purchase = store.buy(params.getSkuDetails());
            result = new BillingResult(purchase == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK, "");
            purchases = purchase == null ? null : Collections.singletonList(purchase);
        }
        List<Purchase> updated = purchases;
        main.post(() -> listener.onPurchasesUpdated(result, updated));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
