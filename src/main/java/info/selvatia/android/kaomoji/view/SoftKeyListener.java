/*
 * A pair of callbacks without arguments, one for each change in keyboard state.
 */
package info.selvatia.android.kaomoji.view;

/**
 * Told by DetectableResizedLinearLayout when the soft keyboard appears or goes.
 */
public interface SoftKeyListener {
	void onSoftKeyShown();

	void onSoftKeyHidden();
}
