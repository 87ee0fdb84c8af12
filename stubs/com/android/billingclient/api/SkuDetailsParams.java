// Stand-in for Google Play Billing Library's com.android.billingclient.api.SkuDetailsParams (not rebuilt).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	public static class Builder {
		private List<String> skusList = new ArrayList<>();

		private Builder() {}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = new ArrayList<>(skusList);
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skusList);
		}
	}

	private final List<String> skusList;

	private SkuDetailsParams(List<String> skusList) {
		this.skusList = skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	List<String> getSkusList() {
		return skusList;
	}
}
