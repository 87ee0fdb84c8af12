/*
 * Restores a backup into the category and favorite tables, reading it from the local backup file
 * or downloading it after an access token loads. Both routes end in mergeRecords, which in ADD
 * mode renumbers the incoming categories and favorites to follow the existing rows and then
 * imports both arrays. Results reach the SyncListener through onDone or onError2, and each of
 * those calls is skipped when the listener is null.
 */
package info.selvatia.android.kaomoji.data;

import android.content.Context;

import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.model.CategoryDao;
import info.selvatia.android.net.AccessTokenNetworking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バックアップ読み込み
 */
public class BackupSync {
    private SyncListener listener = null;
    private Context context;
    private BackupStore.BackupSource source;
    private SyncMode mode;

    public BackupSync(Context context, SyncListener listener, BackupStore.BackupSource source, SyncMode mode) {
        this.context = context;
        this.listener = listener;
        this.source = source;
        this.mode = mode;
    }

    /**
     * Used for the local route, where the file text is still unparsed; the category and favorite
     * arrays must both be present, or the JSONException is reported as code 0.
     */
    private void applyBackup(Map<String, String> params, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray categoryArray = json.getJSONArray("category");
            JSONArray favoriteArray = json.getJSONArray("favorite");

            // 一応同期的に
            mergeRecords(context, mode, categoryArray, favoriteArray);

            // 成功
            if (listener == null) return;
            listener.onDone(params);
        } catch (JSONException e) {
            // 失敗
            if (listener == null) return;
            listener.onError2(0, e);
        }
    }

    /**
     * レコードマージ
     *
     * @throws JSONException
     */
    private static synchronized void mergeRecords(Context context, SyncMode mode, JSONArray categories, JSONArray favorites) throws JSONException {
        // Static and synchronized, so merges run one at a time across all instances. In ADD mode
        // the JSON objects are rewritten in place before import, so the caller's arrays are
        // changed.
        CategoryDao categoryDao = new CategoryDao(context);
        FavoriteDao favoriteDao = new FavoriteDao(context);

        // マージなら重複を避けるためreordを作る
        if (mode == SyncMode.ADD) {
            // New category ids follow the current last id. For example, last id 10 with three
            // categories gives 11, 12 and 13. Each old id is kept in newCategoryIds to remap
            // favorites.
            long categoryId = categoryDao.getLastId();
            // Ords are offset by the next free ord: with next ord 5, a category with ord 2 becomes
            // 7, and one without ord gets 0.
            long categoryOrd = categoryDao.getNextOrd();

            HashMap<Long, Long> newCategoryIds = new HashMap<Long, Long>();
            for (int i = 0; i < categories.length(); i++) {
                categoryId++;

                JSONObject categoryJson = categories.getJSONObject(i);
                newCategoryIds.put(categoryJson.getLong("_id"), categoryId);
                categoryJson.put("_id", categoryId);
                categoryJson.put("ord", categoryJson.has("ord") ? categoryOrd + categoryJson.getLong("ord") : 0);
            }

            // Favorite ids continue from the favorite sequence, as category ids continue from the
            // last id.
            long favoriteId = favoriteDao.getSequence();

            for (int i = 0; i < favorites.length(); i++) {
                favoriteId++;

                JSONObject favoriteJson = favorites.getJSONObject(i);
                Long newCategoryId = newCategoryIds.get(favoriteJson.getLong("id_category"));
                // A favorite whose category is not in this backup goes to category id 1; with only
                // categories 2 and 3 in the backup, id_category 4 becomes 1.
                long toId = (newCategoryId == null) ? 1 : newCategoryId;

                favoriteJson.put("_id", favoriteId);
                favoriteJson.put("id_category", toId);
            }
        }

        // The purge flag passed to importData is true only in DELETE mode; in ADD mode the
        // renumbered rows are imported with it false.
        categoryDao.importData(categories, mode == SyncMode.DELETE);
        favoriteDao.importData(favorites, mode == SyncMode.DELETE);
    }

    /**
     * バックアップ同期
     */
    public void sync() {
        if (source == BackupStore.BackupSource.LOCAL) {
            // Local route: the raw file text goes to applyBackup for parsing and merging.
            new BackupFile(BackupStore.BACKUP_PATH).read(new BackupStore.BackupCallback() {
                @Override
                public void onError(int code, Throwable error) {
                    if (listener == null) return;
                    listener.onError2(code, error);
                }

                @Override
                public void onSuccess(Map<String, String> params, String response) {
                    applyBackup(params, response);
                }
            });
        } else {
            // Remote route: downloadBackup loads the token again itself and delivers already
            // parsed arrays, so mergeRecords is called directly.
            AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
                @Override
                public void onError(int code, Throwable error) {
                    if (listener == null) return;
                    listener.onError2(code, error);
                }

                @Override
                public void onSuccess(Map<String, String> params) {
                    // パラメタは使わない
                    new EmoticonBackup().downloadBackup(context, new EmoticonBackup.DownloadCallback() {
                        @Override
                        public void onError(int code, Throwable error) {
                            // 失敗
                            if (listener == null) return;
                            listener.onError2(code, error);
                        }

                        @Override
                        public void onSuccess(Map<String, String> params, JSONArray categories, JSONArray favorites) {
                            try {
                                // A JSON error during the remote merge is reported with code 0.
                                mergeRecords(context, mode, categories, favorites);

                                // 成功
                                if (listener == null) return;
                                listener.onDone(params);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener == null) return;
                                listener.onError2(0, e);
                            }
                        }
                    });
                }
            });
        }
    }

    public interface SyncListener {
        void onDone(Map<String, String> params);

        void onError2(int statusCode, Throwable error);
    }

    public enum SyncMode {
        ADD,
        DELETE,
    }
}
