// Stand-in for the Play Billing library (version 4 API), which comes only as an AAR working through
// the Play Store: a listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
