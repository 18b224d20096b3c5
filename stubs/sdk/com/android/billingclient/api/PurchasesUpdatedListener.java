// Stand-in for the Google Play Billing client (see BillingClient): the listener of a purchase flow's outcome.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
