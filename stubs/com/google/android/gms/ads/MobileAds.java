// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (not rebuilt): initializes nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private MobileAds() {}

	public static void initialize(Context context, String applicationId) {
	}
}
