// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not rebuilt):
// hits are logged (tag "Tracker"), never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	Tracker() {}

	public void send(Map<String, String> params) {
		Log.d("Tracker", String.valueOf(params));
	}
}
