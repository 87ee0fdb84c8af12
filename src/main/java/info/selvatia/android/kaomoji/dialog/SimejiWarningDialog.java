/*
 * Shows a warning dialog that back presses and outside touches cannot dismiss. Its single button
 * opens the help screen at a fixed help URL. Each press of that button adds 3 to an integer
 * counter stored in the default shared preferences under counterKey.
 */
package info.selvatia.android.kaomoji.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import info.selvatia.android.kaomoji.HelpActivity;
import info.selvatia.android.kaomoji.R;

public class SimejiWarningDialog extends DialogFragment {
	public static final String TAG = SimejiWarningDialog.class.getSimpleName();
	/**
	 * Resolves to SimejiWarningDialog_counter_6, built from the class's simple name.
	 */
	public static final String counterKey = TAG + "_counter_6";
	private SharedPreferences prefs;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DialogFragment applies its own cancelable flag to the dialog it shows, so the flag is
		// set here as well as on the builder.
		this.setCancelable(false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// set Message
		builder
				.setTitle(R.string.dialog_warning_simeji_title)
				.setMessage(R.string.dialog_warning_simeji_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_warning_simeji_detail, new DialogInterface.OnClickListener() {
					// 詳細ボタンでヘルプ画面を開き、カウンターを加算する
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), HelpActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("key_url",
								"https://app.example/helps/simeji_is_deprecated");
						getActivity().startActivity(intent);
						addToCounter(3);
					}
				});

		return builder.create();
	}

	private void addToCounter(int weight) {
		SharedPreferences.Editor e = prefs.edit();
		// Reads the stored value, or 0 if none is stored, adds weight and writes it back; apply
		// saves asynchronously. Example: a stored 6 with weight 3 becomes 9.
		e.putInt(counterKey, prefs.getInt(counterKey, 0) + weight)
				.apply();
	}

}
