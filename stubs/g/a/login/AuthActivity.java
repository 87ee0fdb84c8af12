// Stand-in for the sign-in library's login screen (not rebuilt): it signs in a local guest
// account at once and returns it to the caller, without any account service.
package g.a.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(AuthHelper.EXTRA_ACCOUNT, "guest"));
		finish();
	}
}
