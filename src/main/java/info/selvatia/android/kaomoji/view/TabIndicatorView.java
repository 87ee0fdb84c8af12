/*
 * An ImageView that can be built in code only, showing the given drawable resource; it has no XML
 * constructor.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * A tab's indicator: its icon.
 */
public class TabIndicatorView extends ImageView {
	public TabIndicatorView(Context context, int drawableId) {
		super(context);
		setImageResource(drawableId);
	}
}
