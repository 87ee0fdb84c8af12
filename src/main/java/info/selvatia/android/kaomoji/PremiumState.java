/*
 * Snapshot of the two premium flags read from preferences at construction; it does not follow
 * later changes.
 */
package info.selvatia.android.kaomoji;

import android.content.SharedPreferences;

public class PremiumState {
	private final boolean premiumUser;
	private final boolean rewardUser;

	public PremiumState(SharedPreferences preferences) {
		premiumUser = preferences.getBoolean("is_premium_user", false);
		rewardUser = preferences.getBoolean("is_reward_user", false);
	}

	public boolean isRewardUser() {
		return rewardUser;
	}

	public boolean isPremiumUser() {
		// A reward user counts as premium, so rewardUser=true with premiumUser=false still returns
		// true.
		return premiumUser || rewardUser;
	}
}
