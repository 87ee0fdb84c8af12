package info.selvatia.android.kaomoji.everyone;

import android.content.Context;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.data2.EmoticonDao;
import info.selvatia.android.kaomoji.tweet.PaletteFragment;

/**
 * The compose screen's palette tab of the "everyone" faces.
 */
public class EveryoneFragment extends PaletteFragment {
	@Override
	protected DatabaseTable createTable(Context context) {
		return new EmoticonDao(context);
	}
}
