// Stand-in for the Google Play Billing client (see BillingClient): the SKUs and type a details query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return type;
    }

    public List<String> getSkusList() {
        return skus;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
