// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingFlowParams (not rebuilt).
package com.android.billingclient.api;

public class BillingFlowParams {
	public static class Builder {
		private SkuDetails skuDetails;

		private Builder() {}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails);
		}
	}

	private final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
