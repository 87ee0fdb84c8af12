package info.selvatia.android.kaomoji.favorite;

import android.content.Context;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.tweet.PaletteFragment;

/**
 * The compose screen's palette tab of the favorites.
 */
public class FavoriteFragment extends PaletteFragment {
	@Override
	protected DatabaseTable createTable(Context context) {
		return new FavoriteDao(context);
	}
}
