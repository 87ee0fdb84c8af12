// Stand-in for Google Play Billing Library's com.android.billingclient.api.SkuDetails (not rebuilt).
// Members keep the names the app calls: b() price, c() SKU, d() ISO-8601 subscription period.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String price;
	private final String subscriptionPeriod;

	SkuDetails(String sku, String price, String subscriptionPeriod) {
		this.sku = sku;
		this.price = price;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	/** getPrice */
	public String b() {
		return price;
	}

	/** getSku */
	public String c() {
		return sku;
	}

	/** getSubscriptionPeriod */
	public String d() {
		return subscriptionPeriod;
	}
}
