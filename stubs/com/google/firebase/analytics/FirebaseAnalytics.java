// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not rebuilt).
// It sends nothing anywhere: the user id and properties stay in memory.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private final Map<String, String> userProperties = new HashMap<>();
	private String userId;

	private FirebaseAnalytics() {}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}
}
