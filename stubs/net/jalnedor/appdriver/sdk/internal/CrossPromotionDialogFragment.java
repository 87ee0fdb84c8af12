// Stand-in for the AppDriver ad SDK's net.jalnedor.appdriver.sdk.internal.CrossPromotionDialogFragment
// (not rebuilt): a dialog showing the promotion view given to setCrossPromotionView, in the
// DialogFragment style given as the "style" argument.
package net.jalnedor.appdriver.sdk.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class CrossPromotionDialogFragment extends DialogFragment {
	private static View crossPromotionView;

	public static void setCrossPromotionView(View view) {
		crossPromotionView = view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			setStyle(arguments.getInt("style", STYLE_NORMAL), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = crossPromotionView;
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
}
