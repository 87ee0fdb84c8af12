// Stand-in for Google Play Billing Library's com.android.billingclient.api.AcknowledgePurchaseParams (not rebuilt).
// Builder.b(token) keeps the name the app calls (setPurchaseToken).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	public static class Builder {
		private String purchaseToken;

		private Builder() {}

		/** setPurchaseToken */
		public Builder b(String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		/**
		 * A null token passes here; the real library's build() throws IllegalArgumentException.
		 */
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(purchaseToken);
		}
	}

	private final String purchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	String getPurchaseToken() {
		return purchaseToken;
	}
}
