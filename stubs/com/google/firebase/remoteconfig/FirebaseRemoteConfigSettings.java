// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (not rebuilt).
// Builder.e(seconds) keeps the name the app calls (setMinimumFetchIntervalInSeconds).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	public static class Builder {
		private long minimumFetchIntervalInSeconds;

		/** setMinimumFetchIntervalInSeconds */
		public Builder e(long seconds) {
			minimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
		}
	}

	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
		this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
	}
}
