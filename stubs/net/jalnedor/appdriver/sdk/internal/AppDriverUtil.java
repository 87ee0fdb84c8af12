// Stand-in for the AppDriver ad SDK's net.jalnedor.appdriver.sdk.internal.AppDriverUtil (not rebuilt):
// nothing is sent to the ad service; what would be tracked is logged under the tag "AppDriverUtil".
package net.jalnedor.appdriver.sdk.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class AppDriverUtil {
	private static final String TAG = "AppDriverUtil";

	private AppDriverUtil() {}

	public static void track(Context context, String value) {
		Log.i(TAG, "track " + value);
	}

	public static void logError(String where, String message) {
		Log.e(TAG, where + ": " + message);
	}

	/** @return "landscape" or "portrait", by the screen's current orientation */
	public static String getDefaultOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape" : "portrait";
	}
}
