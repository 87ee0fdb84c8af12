// Stand-in for the AppDriver ad SDK's net.jalnedor.appdriver.sdk.CrossPromotionView (not rebuilt):
// the real view loads the promotion page from the ad service; the stand-in is an empty view that loads nothing.
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.view.View;

import net.jalnedor.appdriver.sdk.internal.CrossPromotionParams;

public class CrossPromotionView extends View {
	public CrossPromotionView(Context context, CrossPromotionParams params) {
		super(context);
	}

	public void initialize() {
	}

	public void load() {
	}
}
