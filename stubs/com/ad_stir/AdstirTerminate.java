// Stand-in for the Adstir ad SDK's com.ad_stir.AdstirTerminate (not rebuilt): nothing to release.
package com.ad_stir;

import android.app.Activity;

public class AdstirTerminate {
	private AdstirTerminate() {}

	public static void init(Activity activity) {
	}
}
