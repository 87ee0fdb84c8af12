// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not rebuilt).
// It sends and keeps nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserId(String id) {
	}

	public void setUserProperty(String name, String value) {
	}
}
