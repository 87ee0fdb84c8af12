package info.selvatia.android.kaomoji.popular;

import android.content.Context;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.rank.RankCache;
import info.selvatia.android.kaomoji.tweet.PaletteFragment;

/**
 * The compose screen's palette tab of the "popular" ranking.
 */
public class PopularFragment extends PaletteFragment {
	@Override
	protected DatabaseTable createTable(Context context) {
		return new RankCache(context);
	}
}
