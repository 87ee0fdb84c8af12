/*
 * Tests saving categories and favorites with BackupUpload and restoring them with BackupSync, both
 * through the local file and through the LocalApi server. Before each test the databases are
 * reset, any backup file is deleted and the server is started. save() and restore() block in
 * LocalApi.await until a listener sets outcome. The shared scenario saves, adds a favorite,
 * restores with DELETE to drop it, then restores with ADD and checks that everything is doubled
 * and renumbered.
 */
package info.selvatia.android.kaomoji.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.data.BackupStore.BackupSource;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.model.CategoryDao;
import info.selvatia.android.net.LocalApi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final FavoriteDao favorites = new FavoriteDao(app);
	private final CategoryDao categories = new CategoryDao(app);
	/**
	 * Written by the listeners. It is set to null before each call so that await waits for that
	 * call's answer, not an earlier one.
	 */
	private String outcome;

	@Before
	public void start() {
		TestDatabases.reset();
		File backup = new File(BackupStore.BACKUP_PATH);
		// The backup directory must exist and the file must be gone, so every test starts without
		// a backup.
		backup.getParentFile().mkdirs();
		backup.delete();
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	private void save(BackupSource source) {
		outcome = null;
		new BackupUpload(app, new BackupUpload.UploadListener() {
			@Override
			public void onSuccess(Map<String, String> params, String response) {
				outcome = "saved";
			}

			@Override
			public void onError(int statusCode, Throwable error) {
				outcome = "error " + statusCode;
			}
		}, source, 1, categories.toJson(), favorites.toJsonArray()).send();
		LocalApi.await(() -> outcome != null);
		assertEquals("saved", outcome);
	}

	private String restore(BackupSource source, BackupSync.SyncMode mode) {
		outcome = null;
		new BackupSync(app, new BackupSync.SyncListener() {
			@Override
			public void onDone(Map<String, String> params) {
				outcome = "restored";
			}

			@Override
			public void onError2(int statusCode, Throwable error) {
				outcome = "error " + statusCode;
			}
		}, source, mode).sync();
		LocalApi.await(() -> outcome != null);
		return outcome;
	}

	/** The favorites of the category, or all of them for null. */
	private int favoriteCount(Integer category) {
		// No selection and no arguments when category is null, so every favorite is counted.
		String[] args = category == null ? null : new String[] {String.valueOf(category)};
		try (Cursor c = favorites.query(new String[] {"_id"}, category == null ? null : "id_category = ?", args, null, null)) {
			return c.getCount();
		}
	}

	private void savesThenRestoresByReplaceAndByAdd(BackupSource source) {
		int saved = favoriteCount(null);
		int inFirst = favoriteCount(1);
		List<String> names = new ArrayList<>();
		for (CategoryDao.Category category : categories.getCategories()) {
			names.add(category.name);
		}
		save(source);
		// This favorite is not in the backup, so a replacing restore must drop it.
		favorites.insertFavorite(1, "(extra)", "x");

		assertEquals("restored", restore(source, BackupSync.SyncMode.DELETE));
		// DELETE replaces the data: the count is back to what was saved, without the extra
		// favorite.
		assertEquals(saved, favoriteCount(null));

		// Added: ids renumbered after the existing ones, categories placed after the existing ones.
		assertEquals("restored", restore(source, BackupSync.SyncMode.ADD));
		assertEquals(2 * saved, favoriteCount(null));
		// After ADD, the copies of category 1's favorites sit in category 7. With N categories the
		// copy of category i+1 gets id N+i+1, so 7 assumes the default set holds six.
		assertEquals(inFirst, favoriteCount(7));
		List<CategoryDao.Category> all = categories.getCategories();
		assertEquals(2 * names.size(), all.size());
		for (int i = 0; i < names.size(); i++) {
			assertEquals(names.get(i), all.get(i).name);
			assertEquals(names.get(i), all.get(names.size() + i).name);
			// For example, with six categories the copy of the first one (i = 0) gets id 6 + 0 + 1
			// = 7.
			assertEquals(names.size() + i + 1, all.get(names.size() + i).id);
		}
	}

	@Test
	public void localBackupRestoresByReplaceAndByAdd() {
		savesThenRestoresByReplaceAndByAdd(BackupSource.LOCAL);
	}

	@Test
	public void remoteBackupRestoresByReplaceAndByAdd() {
		savesThenRestoresByReplaceAndByAdd(BackupSource.REMOTE);
	}

	@Test
	public void localBackupOverwritesATempFileLeftByAFailedWrite() throws Exception {
		// Leaves a truncated JSON temp file next to the backup path, the way an interrupted write
		// would. Saving must still succeed and produce a backup that restores.
		Files.write(new File(new File(BackupStore.BACKUP_PATH).getParentFile(), "backup.tmp").toPath(), "{\"version\":".getBytes());
		save(BackupSource.LOCAL);
		assertEquals("restored", restore(BackupSource.LOCAL, BackupSync.SyncMode.DELETE));
	}
}
