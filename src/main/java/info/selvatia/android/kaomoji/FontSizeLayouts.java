/*
 * Maps the stored font size setting to one of three layout resources each for category rows,
 * delete rows and list rows. Every method reads the same preference and treats a missing value as
 * "medium".
 */
package info.selvatia.android.kaomoji;

import android.content.SharedPreferences;

public class FontSizeLayouts {
	public static int getCategoryLayout(SharedPreferences preferences) {
		// Only "large" and "small" are matched exactly; "medium" or any other string falls through
		// to the default layout.
		String fontSize = preferences.getString("setting_screen_font_size_key",
				"medium");
		if (fontSize.equals("large")) {
			return R.layout.list_category_large;
		} else if (fontSize.equals("small")) {
			return R.layout.list_category_small;
		} else {
			return R.layout.list_category;
		}
	}

	public static int getDeleteLayout(SharedPreferences preferences) {
		String fontSize = preferences.getString("setting_screen_font_size_key",
				"medium");
		if (fontSize.equals("large")) {
			return R.layout.list_delete_large;
		} else if (fontSize.equals("small")) {
			return R.layout.list_delete_small;
		} else {
			return R.layout.list_delete;
		}
	}

	public static int getListLayout(SharedPreferences preferences) {
		String fontSize = preferences.getString("setting_screen_font_size_key",
				"medium");
		if (fontSize.equals("large")) {
			return R.layout.list_large;
		} else if (fontSize.equals("small")) {
			return R.layout.list_small;
		} else {
			return R.layout.list;
		}
	}
}
