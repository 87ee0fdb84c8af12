package info.selvatia.android.kaomoji.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.InquiryActivity;
import info.selvatia.android.kaomoji.R;

/**
 * Asks before opening the inquiry form (InquiryActivity). counter is Constants.counter; the form
 * here takes nothing of it.
 */
public class InquiryDialogBuilder extends AlertDialog.Builder {
	public InquiryDialogBuilder(final Activity activity, int counter) {
		super(activity);
		setTitle(R.string.menu_inquiry);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity, InquiryActivity.class));
			}
		});
		setNegativeButton(android.R.string.cancel, null);
	}
}
