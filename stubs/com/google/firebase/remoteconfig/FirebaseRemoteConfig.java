// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not rebuilt).
// It fetches nothing: getBoolean/getString answer from the defaults XML given to p(int)
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>). Members keep the names the app calls:
// o(settings) setConfigSettings, p(xmlResId) setDefaults, d() fetch and activate.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;

	private final Map<String, String> defaults = new HashMap<>();

	private FirebaseRemoteConfig() {}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	/** setConfigSettings */
	public void o(FirebaseRemoteConfigSettings settings) {
	}

	/** setDefaults: reads the key/value entries of the XML resource. */
	public synchronized void p(int resourceId) {
		XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
		try {
			String tag = null;
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag)) {
						key = parser.getText().trim();
					} else if ("value".equals(tag)) {
						value = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName()) && key != null) {
						defaults.put(key, value == null ? "" : value);
						key = null;
						value = null;
					}
					tag = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.w("FirebaseRemoteConfig", "defaults not read", e);
		} finally {
			parser.close();
		}
	}

	/** fetchAndActivate: there is no server, so the defaults stay in force. */
	public void d() {
	}

	public synchronized boolean getBoolean(String key) {
		String value = defaults.get(key);
		return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
	}

	public synchronized String getString(String key) {
		String value = defaults.get(key);
		return value == null ? "" : value;
	}
}
