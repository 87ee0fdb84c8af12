// Working replacement of the maker's shared library lib.shared.core.util.UserIdHelper:
// one stable random id per install, made on first use and kept in SharedPreferences.
package lib.shared.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserIdHelper {
	private static final String PREFERENCES = "lib.shared.core.util.UserIdHelper";
	private static final String KEY_USER_ID = "user_id";

	private UserIdHelper() {}

	public static synchronized String getUserId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String userId = preferences.getString(KEY_USER_ID, null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_USER_ID, userId).apply();
		}
		return userId;
	}
}
