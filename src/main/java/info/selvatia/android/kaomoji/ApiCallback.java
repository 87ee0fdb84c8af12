/*
 * Contract for the host to receive the chosen text, its tag and copy mode, error codes, and
 * permission requests answered through ResultListener.
 */
package info.selvatia.android.kaomoji;

import info.selvatia.android.kaomoji.b0.ClipboardCopier;

public interface ApiCallback {
	void onEntryChosen(String text, String tag, ClipboardCopier.CopyMode mode);

	void onError(int errorCode, Throwable throwable);

	void requestPermission(String permission, ResultListener listener);

	interface ResultListener {
		void onConfirm();

		void onCancel();
	}

}
