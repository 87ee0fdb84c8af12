/*
 * Robolectric tests of UpgradeActivity's premium button: its price text, and how it changes once a
 * premium purchase shows up. start() keeps the controller in a field that tearDown destroys, and
 * tearDown clears the registered purchases, so every test must call start().
 */
package info.selvatia.android.kaomoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<UpgradeActivity> controller;

	private Button start() {
		controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
		// Lets the billing answers posted during setup reach the button before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get().findViewById(R.id.btn_premium);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		BillingClient.clearTestPurchases();
	}

	@Test
	public void priceTextComesFromProductDetails() {
		// The button text is built from the product details, giving price and period.
		assertEquals("$0.99/1 month", start().getText().toString());
	}

	@Test
	public void purchaseIsAcknowledgedAndMakesThePremiumUser() throws Exception {
		Button button = start();
		// The stand-in store answers the flow as cancelled: nothing changes.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Read with false as the default, so a missing flag counts as not premium.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_premium_user", false));

		// Adding the purchase and idling is enough for the running activity to see it; no new
		// start is needed.
		BillingClient.addTestPurchase(new Purchase("{\"productId\":\"premium_user\",\"purchaseToken\":\"t\"}", ""));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_premium_user", false));
		assertEquals(app.getString(R.string.premium_user_thank_you), ShadowToast.getTextOfLatestToast());
		// After the purchase the button stays disabled and shows the already-premium label.
		assertFalse(button.isEnabled());
		assertEquals(app.getString(R.string.premium_user_btn_already), button.getText().toString());
	}
}
