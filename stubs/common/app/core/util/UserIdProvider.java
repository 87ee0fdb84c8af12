/*
 * Stands in for the maker's shared library class common.app.core.util.UserIdProvider (working
 * replacement): this install's user id, the same one lib.shared.core.util.UserIdHelper gives.
 */
package common.app.core.util;

import android.content.Context;

import lib.shared.core.util.UserIdHelper;

public class UserIdProvider {
    public static String getUserId(Context context) {
        return UserIdHelper.getUserId(context);
    }
}
