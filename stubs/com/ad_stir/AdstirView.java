// Stand-in for the Adstir ad SDK's com.ad_stir.AdstirView (not rebuilt): an empty view, no ad.
package com.ad_stir;

import android.content.Context;
import android.widget.LinearLayout;

public class AdstirView extends LinearLayout {
	public AdstirView(Context context, String mediaId, int spotNo) {
		super(context);
	}
}
