/*
 * Sends the current categories and favorites to a backup, either by writing the local backup file
 * or by uploading through EmoticonBackup after an access token loads. The version and arrays are
 * fixed at construction, and send picks the route from source. Every outcome goes to the
 * UploadListener and is dropped when the listener is null.
 */
package info.selvatia.android.kaomoji.data;

import android.content.Context;

import com.google.gson.JsonObject;

import info.selvatia.android.net.AccessTokenNetworking;

import java.util.Map;

import org.json.JSONArray;

/**
 * バックアップ書き込み
 */
public class BackupUpload {
    private UploadListener listener = null;
    private Context context;
    private BackupStore.BackupSource source;
    private int version;
    private JSONArray category;
    private JSONArray favorite;

    public BackupUpload(Context context, UploadListener listener, BackupStore.BackupSource source, int version, JSONArray category, JSONArray favorite) {
        this.context = context;
        this.listener = listener;
        this.source = source;
        // Only the local file stores the version; the remote upload does not send it.
        this.version = version;
        this.category = category;
        this.favorite = favorite;
    }

    /**
     * バックアップ送信
     */
    public void send() {
        // Any source other than LOCAL takes the network route.
        if (source == BackupStore.BackupSource.LOCAL) {
            new BackupFile(BackupStore.BACKUP_PATH).write(version, category, favorite, new BackupStore.BackupCallback() {
                @Override
                public void onError(int code, Throwable error) {
                    // 失敗
                    if (listener == null) return;
                    listener.onError(code, error);
                }

                @Override
                public void onSuccess(Map<String, String> params, String response) {
                    // 成功
                    if (listener == null) return;
                    listener.onSuccess(params, response);
                }
            });
        } else {
            // The token parameters are not used here because uploadBackup loads the token again
            // and uses its own parameters.
            AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
                @Override
                public void onError(int code, Throwable error) {
                    // 失敗
                    if (listener == null) return;
                    listener.onError(code, error);
                }

                @Override
                public void onSuccess(Map<String, String> params) {
                    // パラメタは使わない
                    new EmoticonBackup().uploadBackup(context, category, favorite, new EmoticonBackup.UploadCallback() {
                        @Override
                        public void onError(int code, Throwable error) {
                            // 失敗
                            if (listener == null) return;
                            listener.onError(code, error);
                        }

                        // The remote reply object is passed on as its JSON text; the local route
                        // passes null as the response.
                        @Override
                        public void onSuccess(Map<String, String> params, JsonObject response) {
                            // 成功
                            if (listener == null) return;
                            listener.onSuccess(params, response.toString());
                        }
                    });
                }
            });
        }
    }

    public interface UploadListener {
        void onSuccess(Map<String, String> params, String response);

        void onError(int statusCode, Throwable error);
    }
}
