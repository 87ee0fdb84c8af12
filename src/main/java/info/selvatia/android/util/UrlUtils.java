/*
 * A single static pass-through: the login pages' u parameter is whatever UserIdHelper returns.
 */
package info.selvatia.android.util;

import android.content.Context;

import lib.shared.core.util.UserIdHelper;

public class UrlUtils {
	/** The "u" parameter of the login pages: this install's user id. */
	public static String getUserParam(Context context) {
		return UserIdHelper.getUserId(context);
	}
}
