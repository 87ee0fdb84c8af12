/*
 * Sells a single premium subscription through the billing client obtained from the inherited
 * getBillingClient. Each purchase query also fetches the subscription details and writes the price
 * and period onto the button. A button press checks subscription support, fetches the details
 * again and starts the billing flow. Purchase updates arrive through getPurchaseListener, and each
 * purchased item is acknowledged unless purchase.f() is true. Only after a successful
 * acknowledgement is the premium flag stored and a thank-you toast shown.
 */
package info.selvatia.android.kaomoji;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import lib.shared.core.util.PeriodFormatter;

public class UpgradeActivity extends PremiumBaseActivity {
	/**
	 * The one SKU id, queried as a subscription. The static block turns it into
	 * productQueryParams, which both the price lookup and the purchase reuse.
	 */
	private static final List<String> premiumSkus =
			new ArrayList<String>() {
				{
					add("premium_user");
				}
			};

	private static final SkuDetailsParams productQueryParams;
	static {
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		builder.setSkusList(premiumSkus);
		builder.setType("subs");
		productQueryParams = builder.build();
	}

	private Button premiumButton;

	/**
	 * Returns early when purchase.f() is true or when the client is absent or not ready. Otherwise
	 * it acknowledges using purchase.c(). The premium flag is stored only on an OK result and when
	 * purchase.e() equals premium_user, so a failed acknowledgement leaves the flag unset.
	 */
	private void handlePurchase(Purchase purchase) {
		if (purchase.f()) {
			return;
		}
		BillingClient client = getBillingClient();
		if (client == null) {
			// No billing client is found
			return;
		}
		if (!client.isReady()) {
			// Billing client is not ready
			return;
		}

		AcknowledgePurchaseParams.Builder builder =
				AcknowledgePurchaseParams.newBuilder();
		builder.b(purchase.c());

		client.acknowledgePurchase(
				builder.build(),
				billingResult -> {
					if (billingResult.getResponseCode() != BillingResponseCode.OK) {
						// Handle error acknowledging a purchase
						return;
					}
					if (purchase.e().equals("premium_user")) {
						preferences.get().edit().putBoolean("is_premium_user", true).apply();
						showThankYou();
					}
				});
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.upgrade_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.app_name);
	}

	/**
	 * Picks the first detail whose c() equals the premium SKU and launches the flow with it; with
	 * no match, nothing happens. Any view other than the premium button throws.
	 */
	private void launchPurchaseFlow(View view, BillingClient client, List<SkuDetails> skuDetails) {
		int id = view.getId();
		final String premiumSku = "premium_user";
		if (id == R.id.btn_premium) {
			SkuDetails matched = null;
			for (SkuDetails details : skuDetails) {
				if (TextUtils.equals(details.c(), premiumSku)) {
					matched = details;
					break;
				}
			}

			if (matched == null) {
				return;
			}
			BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
			builder.setSkuDetails(matched);
			client.launchBillingFlow(this, builder.build());
		} else {
			throw new IllegalArgumentException("Unexpected button is pressed.");
		}
	}

	/**
	 * A null purchase list is ignored before the response code is checked. A user cancel is
	 * silent, and any other non-OK code shows a toast with the code. On OK, only items in the
	 * PURCHASED state reach handlePurchase, so pending ones are skipped.
	 */
	private void handlePurchasesResult(int responseCode, List<Purchase> purchases) {
		if (purchases == null) {
			return;
		}
		if (responseCode == BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user cancelling the purchase flow.
			return;
		} else if (responseCode != BillingResponseCode.OK) {
			// Handle any other error codes.
			Toast.makeText(
							this,
							getString(R.string.premium_user_error_purchasing, responseCode),
							Toast.LENGTH_LONG)
					.show();
			return;
		}
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				handlePurchase(purchase);
			}
		}
	}

	private void showThankYou() {
		Toast.makeText(this, R.string.premium_user_thank_you, Toast.LENGTH_LONG).show();
	}

	private void updatePriceText(List<SkuDetails> skuDetails) {
		if (skuDetails == null) {
			return;
		}
		for (SkuDetails details : skuDetails) {
			// Builds the label as b(), a slash, then the period formatted from d(). It is applied
			// only for premium_user and only while the button is enabled, so a premium user keeps
			// the already-purchased text.
			String price = String.format("%s/%s", details.b(), PeriodFormatter.format(getResources(), details.d()));
			if (premiumButton.isEnabled() && TextUtils.equals(details.c(), "premium_user")) {
				premiumButton.setText(price);
			}
		}
	}

	@Override
	protected void onLoginDialogClosed(boolean success) {}

	@Override
	public PurchasesUpdatedListener getPurchaseListener() {
		return (billingResult, purchases) -> handlePurchasesResult(billingResult.getResponseCode(), purchases);
	}

	@Override
	protected void queryPurchases(BillingClient client) {
		// Runs the inherited purchase query first. A non-OK details response leaves the button
		// text unchanged.
		super.queryPurchases(client);

		client.querySkuDetailsAsync(
				productQueryParams,
				(billingResult, skuDetails) -> {
					if (billingResult.getResponseCode() != BillingResponseCode.OK) {
						return;
					}
					updatePriceText(skuDetails);
				});
	}

	@Override
	protected void onPremiumStatusChanged(boolean isPremiumUser) {
		// Premium users get a disabled, unclickable button showing the already-purchased text.
		// This relies on premiumButton, which onCreate assigns after super.onCreate.
		findViewById(R.id.btn_premium).setEnabled(!isPremiumUser);
		findViewById(R.id.btn_premium).setClickable(!isPremiumUser);
		premiumButton.setText(isPremiumUser ? R.string.premium_user_btn_already : R.string.premium_user_btn);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		premiumButton = (Button) findViewById(R.id.btn_premium);

		setupToolbar();
	}

	public void onPurchaseButtonClicked(final View view) {
		final BillingClient client = getBillingClient();
		// Returns silently while billing is unavailable. If subscriptions are unsupported, a toast
		// is shown instead. Otherwise the details are fetched again, and an OK result launches the
		// flow for the clicked view.
		if (client == null || !client.isReady()) {
			return;
		}

		if (client.isFeatureSupported("subscriptions").getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
			Toast.makeText(this, getString(R.string.premium_user_not_supported), Toast.LENGTH_LONG)
					.show();
			return;
		}

		client.querySkuDetailsAsync(
				productQueryParams,
				(billingResult, skuDetails) -> {
					if (billingResult.getResponseCode() != BillingResponseCode.OK) {
						return;
					}
					launchPurchaseFlow(view, client, skuDetails);
				});
	}
}
