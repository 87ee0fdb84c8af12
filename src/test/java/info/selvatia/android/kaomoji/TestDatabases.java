/*
 * Closes each listed helper's open database and sets its static field back to null, so the next
 * use builds a new helper on the current test's application.
 */
package info.selvatia.android.kaomoji;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * Test support: the app's database helpers are process-wide singletons, but Robolectric gives each
 * test a new application, so a test calls reset() first to start with fresh databases.
 */
public final class TestDatabases {
	/**
	 * Binary class names, with $ for nested classes. Each class must declare a static field named
	 * instance that holds an SQLiteOpenHelper or null.
	 */
	private static final String[] HELPERS = {
			"info.selvatia.android.kaomoji.model.DatabaseHelper",
			"info.selvatia.android.kaomoji.favorite.FavoriteDbHelper",
			"info.selvatia.android.kaomoji.data2.EmoticonDao$EmoticonDbHelper",
			"info.selvatia.android.kaomoji.a0.RecommendStore$RecommendOpenHelper",
			"info.selvatia.android.kaomoji.popular.PopularDatabase",
			"info.selvatia.android.kaomoji.history.HistoryDatabase",
			"info.selvatia.android.kaomoji.cache.CacheDatabase",
			"info.selvatia.android.kaomoji.tweet.feeds.FeedsDatabaseHelper"};

	private TestDatabases() {
	}

	public static void reset() {
		try {
			for (String name : HELPERS) {
				Field field = Class.forName(name).getDeclaredField("instance");
				field.setAccessible(true);
				// get(null) reads the field as a static field; a null helper means none has been
				// created yet.
				SQLiteOpenHelper helper = (SQLiteOpenHelper) field.get(null);
				if (helper != null) {
					helper.close();
				}
				// The field is cleared even when it was already null, which keeps a reset harmless
				// when it repeats.
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A missing class or field fails the test at once instead of leaving an old database
			// in place.
			throw new AssertionError(e);
		}
	}
}
