/*
 * A TabWidget that each constructor sets to vertical, so tabs stack top to bottom, and that sizes
 * tabs added without layout params to share the height equally.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 *
 * Tabwidget class.
 */
public class SideTabWidget extends TabWidget {
	
	public SideTabWidget(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public SideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public SideTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void addView(View view) {
		// A view that already has layout params keeps them.
		if (view.getLayoutParams() == null) {
		    // Full width, zero height and weight 1 split the height evenly: three tabs in 300
		    // pixels get 100 each.
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);

			params.setMargins(0, 0, 0, 0);
			view.setLayoutParams(params);
		}
		super.addView(view);
	}
	
}
