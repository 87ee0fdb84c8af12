/*
 * Reports the soft keyboard appearing and disappearing by comparing two heights on each measure
 * pass. The height from the previous pass is compared with the height the parent now offers.
 * Checks run only after a listener has been set through setOnSoftKeyShownListener.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * リサイズ可能となる申告したLinearLayout
 */
public class DetectableResizedLinearLayout extends LinearLayout {

	/* ソフトキーボード出現、消滅判定用リスナ */
	private SoftKeyListener softKeyListener;

	public DetectableResizedLinearLayout(Context context) {
		super(context);
	}

	public DetectableResizedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ( softKeyListener != null ) {
			final int height = View.MeasureSpec.getSize(heightMeasureSpec);

			// getMeasuredHeight still holds the previous pass's result because super.onMeasure
			// runs afterwards. Example: with 1200 before and 700 offered, 1200 > 700 + 350, so
			// onSoftKeyShown fires. With 700 before and 1200 offered, 700 + 350 < 1200, so
			// onSoftKeyHidden fires. On the first pass the measured height is 0, so any positive
			// offered height fires onSoftKeyHidden.
			final int changedHeight = getMeasuredHeight();
			if ( changedHeight > (height + (height / 2)) ) {
				softKeyListener.onSoftKeyShown();
			} else if ( changedHeight + (changedHeight / 2) < height ) {
				softKeyListener.onSoftKeyHidden();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * リスナー登録
	 */
	public void setOnSoftKeyShownListener(SoftKeyListener listener) {
		this.softKeyListener = listener;
	}

}
