/*
 * Robolectric tests that start AppDriverCrossPromotionActivity with an intent carrying
 * orientation, cross-media id and mode, then check what it shows and the result it sets. Mode 1
 * puts a CrossPromotionView straight into the content view, and mode 2 shows it inside a
 * CrossPromotionDialogFragment tagged "dialog"; in both, the result intent carries CP_RESULT_CODE
 * 1. With no active network, or with a cross-media id of 0, the activity finishes during setup.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jalnedor.appdriver.sdk.internal.CrossPromotionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDriverCrossPromotionActivityTest {
	private static AppDriverCrossPromotionActivity start(int crossMediaId, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDriverCrossPromotionActivity.class)
				.putExtra("ORIENTATION", "portrait")
				.putExtra("CROSS_MEDIA_ID", crossMediaId)
				.putExtra("CROSSPROMOTION_MODE", mode);
		// setup() runs the activity from create through visible, so a finish() in any of those
		// steps shows in isFinishing().
		return Robolectric.buildActivity(AppDriverCrossPromotionActivity.class, intent).setup().get();
	}

	@Test
	public void fullScreenModeShowsPromotionViewAndSetsResult() {
		AppDriverCrossPromotionActivity activity = start(42, 1);

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof CrossPromotionView);
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Default 0, so a missing extra fails the check.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("CP_RESULT_CODE", 0));
	}

	@Test
	public void dialogModeShowsPromotionViewInDialogFragment() {
		AppDriverCrossPromotionActivity activity = start(42, 2);

		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog instanceof CrossPromotionDialogFragment);
		assertTrue(((CrossPromotionDialogFragment) dialog).getDialog().isShowing());
		assertTrue(dialog.getView() instanceof CrossPromotionView);
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("CP_RESULT_CODE", 0));
	}

	@Test
	public void finishesWhenPromotionUnavailable() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(manager).setActiveNetworkInfo(null);

		assertTrue(start(42, 1).isFinishing());
	}

	@Test
	public void finishesWithoutCrossMediaId() {
		assertTrue(start(0, 1).isFinishing());
	}
}
