// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (not rebuilt).
// Builder.e(seconds) keeps the name the app calls (setMinimumFetchIntervalInSeconds); the stand-in fetches nothing.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	public static class Builder {
		/** setMinimumFetchIntervalInSeconds */
		public Builder e(long seconds) {
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}

	private FirebaseRemoteConfigSettings() {
	}
}
