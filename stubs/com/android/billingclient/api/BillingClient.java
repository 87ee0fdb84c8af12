// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClient (not rebuilt).
// It answers unpaid: there are no purchases unless a test adds one with addTestPurchase(..).
// Product details for any SKU asked come back with a fixed price and the period P1M.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ERROR = 6;

		private BillingResponseCode() {}
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Builds without a listener or enablePendingPurchases(); the real builder throws
		 * IllegalArgumentException then.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/** Price and period the stand-in store gives every subscription asked for. */
	static final String PRICE = "$0.99";
	static final String PERIOD = "P1M";

	/** The store's purchases: empty unless a test adds one. */
	private static final List<Purchase> purchases = new ArrayList<>();
	private static final List<BillingClient> connected = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** Test hook: the store records a paid purchase and tells the listener of the latest connected client. */
	public static void addTestPurchase(Purchase purchase) {
		synchronized (purchases) {
			purchases.add(purchase);
		}
		if (!connected.isEmpty()) {
			connected.get(connected.size() - 1).listener.onPurchasesUpdated(
					new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
		}
	}

	/** Test hook: the store forgets the purchases tests added. */
	public static void clearTestPurchases() {
		synchronized (purchases) {
			purchases.clear();
		}
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		handler.post(() -> {
			ready = true;
			connected.add(this);
			stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}

	public void endConnection() {
		ready = false;
		connected.remove(this);
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Always OK for any feature; the real client can return FEATURE_NOT_SUPPORTED.
	 */
	public BillingResult isFeatureSupported(String feature) {
		return new BillingResult(BillingResponseCode.OK);
	}

	/**
	 * skuType is ignored; the real client returns only purchases of the asked type.
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		synchronized (purchases) {
			return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
		}
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku, PRICE, PERIOD));
		}
		handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
	}

	/** No payment happens here: the flow ends as if the user backed out. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		return new BillingResult(BillingResponseCode.OK);
	}

	/**
	 * OK even for a token that no stored purchase holds; the real client answers with an error.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.c().equals(params.getPurchaseToken())) {
					purchase.acknowledged = true;
				}
			}
		}
		handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
	}
}
