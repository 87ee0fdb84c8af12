package info.selvatia.android.kaomoji.history;

import android.content.Context;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.tweet.PaletteFragment;

/**
 * The compose screen's palette tab of the history.
 */
public class HistoryFragment extends PaletteFragment {
	@Override
	protected DatabaseTable createTable(Context context) {
		return new HistoryRecords(context);
	}
}
