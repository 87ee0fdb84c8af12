/*
 * Defines the contract for reading and writing a backup, the default local backup path under
 * external storage, and the two sources a backup can come from.
 */
package info.selvatia.android.kaomoji.data;

import android.os.Environment;

import java.util.Map;

import org.json.JSONArray;

/**
 * バックアップストアのインタフェス
 */
public interface BackupStore {
    public static final String BACKUP_PATH = Environment.getExternalStorageDirectory() + "/info.selvatia.android.kaomoji/backup.json";

    enum BackupSource {
        REMOTE, // リモートにあるバックアップ
        LOCAL,  // ローカルファイルにあるバックアップ
    }

    /**
     * バックアップ読み込み
     */
    public void read(BackupCallback callback);

    /**
     * バックアップ書き出し
     */
    public void write(int version, JSONArray category, JSONArray favorite, BackupCallback callback);

    /**
     * Implementations pass a numeric status code and the cause to onError.
     */
    public interface BackupCallback {
        /**
         * 成功
         */
        void onSuccess(Map<String, String> params, String response);

        /**
         * 失敗
         */
        void onError(int statusCode, Throwable error);
    }
}
