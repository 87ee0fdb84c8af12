// Working replacement of the maker's shared library app.premium.common.billing.PurchaseHelper:
// records premium ("is_premium_user", read by PremiumState) from the purchases it is given and
// acknowledges the ones not yet acknowledged.
package app.premium.common.billing;

import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseHelper {
	private PurchaseHelper() {}

	public static void handlePurchases(SharedPreferences preferences, BillingClient client, List<Purchase> purchases) {
		boolean premium = false;
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
					continue;
				}
				premium = true;
				if (!purchase.f() && client != null) {
					client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().b(purchase.c()).build(),
							billingResult -> {});
				}
			}
		}
		preferences.edit().putBoolean("is_premium_user", premium).apply();
	}
}
