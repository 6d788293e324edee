// Stand-in for the Play Billing library (version 4 API), which comes only as an AAR working through
// the Play Store: a listener.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
