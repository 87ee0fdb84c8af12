// Stand-in for Google Play Billing Library's com.android.billingclient.api.Purchase (not rebuilt).
// Members keep the names the app calls: c() purchase token, e() SKU, f() acknowledged.
// Only tests make one: new Purchase("{\"productId\":\"premium_user\",\"purchaseToken\":\"t\"}", "").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {}
	}

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	private final JSONObject json;
	boolean acknowledged;

	/** originalJson: productId, purchaseToken, optional purchaseState (4 = pending) and acknowledged. */
	public Purchase(String originalJson, String signature) throws JSONException {
		json = new JSONObject(originalJson);
		acknowledged = json.optBoolean("acknowledged", false);
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	/** getPurchaseToken */
	public String c() {
		return json.optString("purchaseToken");
	}

	/** getSku */
	public String e() {
		return json.optString("productId");
	}

	/** isAcknowledged */
	public boolean f() {
		return acknowledged;
	}
}
