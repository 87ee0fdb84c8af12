// Stand-in for the sign-in library's g.a.login.LoginProcessingDialog (not rebuilt): the real one
// finishes the sign-in with the account service; the stand-in only tells who signed in and closes on OK.
package g.a.login;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class LoginProcessingDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle extras = getArguments();
		String account = extras == null ? null : extras.getString(AuthHelper.EXTRA_ACCOUNT);
		return new AlertDialog.Builder(requireContext())
				.setMessage("Signed in as " + account)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
