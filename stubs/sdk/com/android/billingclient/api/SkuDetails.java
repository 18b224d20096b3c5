// Stand-in for the Google Play Billing client (see BillingClient): a SKU's details, read from the JSON the store
// gives for it (the keys Play uses).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON once; each getter reads one key. Equality is identity here, unlike Play Billing,
 * whose SkuDetails compares the JSON text.
 */
public class SkuDetails {
    private final String json;
    private final JSONObject details;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        details = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getType() {
        return details.optString("type");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public String getPriceCurrencyCode() {
        return details.optString("price_currency_code");
    }

    public String getSubscriptionPeriod() {
        return details.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return details.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return details.optString("introductoryPrice");
    }

    public String getIntroductoryPricePeriod() {
        return details.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return details.optInt("introductoryPriceCycles");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
