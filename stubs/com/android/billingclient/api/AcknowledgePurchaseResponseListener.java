// Stand-in for Google Play Billing Library's com.android.billingclient.api.AcknowledgePurchaseResponseListener (not rebuilt).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
