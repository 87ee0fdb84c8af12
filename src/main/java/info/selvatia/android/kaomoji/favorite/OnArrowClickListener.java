/*
 * Callback for a tap on a child row's arrow, given its positions.
 */
package info.selvatia.android.kaomoji.favorite;

public interface OnArrowClickListener {
	public abstract void onArrowClick(int groupPosition, int childPosition);
}
