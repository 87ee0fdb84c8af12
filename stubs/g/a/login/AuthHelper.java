// Stand-in for the sign-in library g.a.login.AuthHelper (not rebuilt): no account service is asked.
// startLogin starts the stand-in sign-in screen (AuthActivity) for a result; handleActivityResult
// takes that result and hands the extras to onLoginResult; signOut has nothing to forget.
package g.a.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public class AuthHelper {
	public interface LoginResultListener {
		void onLoginResult(Bundle extras);
	}

	static final int REQUEST_LOGIN = 0x6a1;
	static final String EXTRA_ACCOUNT = "account";

	private AuthHelper() {}

	public static void startLogin(Activity activity) {
		activity.startActivityForResult(new Intent(activity, AuthActivity.class), REQUEST_LOGIN);
	}

	public static void signOut(Context context) {
	}

	/** @return true when the result was the sign-in's (and so is handled here) */
	public static boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data,
			LoginResultListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onLoginResult(data.getExtras());
		}
		return true;
	}

	/** The real library asks the user to follow its account; the stand-in shows nothing. */
	public static void showFollowDialog(FragmentManager fragmentManager, Context context) {
	}
}
