// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingFlowParams (not rebuilt).
package com.android.billingclient.api;

public class BillingFlowParams {
	public static class Builder {
		private Builder() {}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	private BillingFlowParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
