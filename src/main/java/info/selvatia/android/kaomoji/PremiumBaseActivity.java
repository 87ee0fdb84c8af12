/*
 * Keeps premium state and Play Billing in step for subclasses. onCreate connects a BillingClient;
 * once setup succeeds it queries subscription purchases, and OK results, like live purchase
 * updates, go to PurchaseHelper with the default shared preferences. A preference listener
 * rebuilds PremiumState on every change and again on each start, and subclasses hear through
 * onPremiumStatusChanged only when the combined premium flag changes. Login results show a
 * processing dialog, and activity results go to AuthHelper first.
 */
package info.selvatia.android.kaomoji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.MobileAds;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.premium.common.billing.PurchaseHelper;
import g.a.login.AuthHelper;
import g.a.login.LoginProcessingDialog;

import java.util.List;

public abstract class PremiumBaseActivity extends AppCompatActivity implements AuthHelper.LoginResultListener, BillingClientStateListener {
	/**
	 * Created in onCreate and cleared in onDestroy, so it is null outside that window, which
	 * onBillingSetupFinished checks.
	 */
	private BillingClient billingClient;
	/**
	 * Last applied state; it is null until the first applyPremiumState, so that first call always
	 * reports a status change.
	 */
	private PremiumState premiumState;
	/**
	 * Adapts the billing callback to a response code so live updates and queryPurchases share one
	 * handler.
	 */
	protected PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult.getResponseCode(), purchases);
	/**
	 * Fires for any preference key, not just the premium flags; applyPremiumState decides whether
	 * anything relevant changed.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
		applyPremiumState(new PremiumState(sharedPreferences));
	};
	/**
	 * Memoized so the listener is registered once, on the first get(), against the same instance
	 * onDestroy unregisters from.
	 */
	protected Supplier<SharedPreferences> preferences = Suppliers.memoize(() -> {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PremiumBaseActivity.this);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		return preferences;
	});
	/**
	 * Built and configured once per activity, on the first get().
	 */
	protected Supplier<FirebaseRemoteConfig> remoteConfig = Suppliers.memoize(() -> {
		FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
		builder.e(3600);
		FirebaseRemoteConfigSettings configSettings = builder.build();
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		firebaseRemoteConfig.o(configSettings);
		firebaseRemoteConfig.p(R.xml.remote_config_defaults);
		firebaseRemoteConfig.d();
		return firebaseRemoteConfig;
	});
	/**
	 * One Toast is reused, so showToast calls update the same toast instead of creating new ones.
	 */
	protected Supplier<Toast> toast = Suppliers.memoize(() -> Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT));

	private void applyPremiumState(PremiumState premiumState) {
		// Example: old state reward=true, new state reward=false and premium=false shows the
		// timeout toast and then reports premium as false.
		if (this.premiumState != null && this.premiumState.isRewardUser() && !premiumState.isRewardUser()) {
			// リワードユーザ -> 一般ユーザになった場合
			showToast(R.string.reward_user_timeout, Toast.LENGTH_LONG);
			showToast(R.string.reward_user_timeout, Toast.LENGTH_LONG);
			showToast(R.string.reward_user_timeout, Toast.LENGTH_LONG);
		}
		// Compares the combined flag, so losing reward status while still holding premium reports
		// no change.
		if (this.premiumState == null || this.premiumState.isPremiumUser() != premiumState.isPremiumUser()) {
			onPremiumStatusChanged(premiumState.isPremiumUser());
		}
		// Stored last so the checks above compare against the previous state.
		this.premiumState = premiumState;
	}

	protected BillingClient getBillingClient() {
		return billingClient;
	}

	protected SharedPreferences getPreferences() {
		return preferences.get();
	}

	protected PurchasesUpdatedListener getPurchaseListener() {
		return purchaseListener;
	}

	/**
	 * Only an OK response reaches PurchaseHelper; ERROR gets a long toast, and any other code is
	 * shown with its number in a short toast.
	 */
	private void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == BillingClient.BillingResponseCode.ERROR) {
			Toast.makeText(this, R.string.error_transfer_out_of_range, Toast.LENGTH_LONG).show();
		} else if (responseCode != BillingClient.BillingResponseCode.OK) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.premium_user_error_purchasing, responseCode),
					Toast.LENGTH_SHORT).show();
		} else {
			PurchaseHelper.handlePurchases(preferences.get(), billingClient, purchases);
		}
	}

	protected void queryPurchases(BillingClient billingClient) {
		// Reads the subscription purchases synchronously and sends the result through the same
		// handler as live updates.
		Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
		onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
	}

	protected void showToast(int stringId, int duration) {
		toast.get().setText(stringId);
		toast.get().setDuration(duration);
		toast.get().show();
	}

	/**
	 * ログイン時のコールバック
	 * ログイン後処理のダイアログを出す
	 * @param extras Bundle
	 */
	@Override
	public void onLoginResult(Bundle extras) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		LoginProcessingDialog loginProcessingDialog = new LoginProcessingDialog();
		// The login extras become the dialog's arguments unchanged.
		loginProcessingDialog.setArguments(extras);
		loginProcessingDialog.show(fragmentManager, "tag");
		// Not recursive, so only fragments directly in this manager trigger it; the callback
		// unregisters itself on the first destroyed fragment, so the close hook and follow dialog
		// run once.
		fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
				super.onFragmentDestroyed(fm, f);
				onLoginDialogClosed(true);
				AuthHelper.showFollowDialog(fm, f.getContext());
				fragmentManager.unregisterFragmentLifecycleCallbacks(this);
			}
		}, false);
	}

	protected abstract void onLoginDialogClosed(boolean success);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When AuthHelper consumes the result, the superclass never sees it, so fragments do not
		// receive it either.
		if (AuthHelper.handleActivityResult(getApplicationContext(), requestCode, resultCode, data, this)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		if (billingClient == null) {
			BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
			// Pending purchases must be enabled or build() rejects the builder; the listener comes
			// from getPurchaseListener so a subclass can replace it.
			billingBuilder.enablePendingPurchases();
			billingBuilder.setListener(getPurchaseListener());
			billingClient = billingBuilder.build();
			// The outcome arrives later in onBillingSetupFinished, because this activity is the
			// state listener.
			billingClient.startConnection(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
		preferences.get().unregisterOnSharedPreferenceChangeListener(preferenceListener);
		super.onDestroy();
	}

	protected abstract void onPremiumStatusChanged(boolean premium);

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the flags at every start so changes made while stopped still reach subclasses;
		// the first start always calls onPremiumStatusChanged.
		applyPremiumState(new PremiumState(preferences.get()));
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		int responseCode = billingResult.getResponseCode();
		BillingClient billingClient = getBillingClient();
		// Returns with no toast when the client has been ended or is not ready, even if the
		// response code reports an error.
		if (billingClient == null || !billingClient.isReady()) {
			return;
		}

		if (responseCode == BillingClient.BillingResponseCode.OK && billingClient.isReady()) {
			// subsの購入履歴取得
			if (billingClient.isFeatureSupported("subscriptions").getResponseCode() == -2) {
				// The billing library's -2 code means subscriptions are unsupported; the user is
				// told and no purchases are queried.
				Toast.makeText(this, getString(R.string.premium_user_not_supported), Toast.LENGTH_LONG).show();
				return;
			}
			queryPurchases(billingClient);
			return;
		}
		// Any non-OK setup code is shown to the user with its number.
		Toast.makeText(getApplicationContext(), getString(R.string.premium_user_error_setup, responseCode),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBillingServiceDisconnected() {
	}
}
