/*
 * Reads and writes a local backup as one JSON document with version, category and favorite fields.
 * read loads the whole file as text and hands it unparsed to the callback; write serialises to a
 * fixed temporary file and renames it over the target. Failures go to the callback with code 404
 * when a file cannot be opened and -1 for anything else.
 */
package info.selvatia.android.kaomoji.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 独自フォーマットのバックアップ
 */
class BackupFile implements BackupStore {
    /**
     * Fixed location under external storage, shared by every BackupFile whatever its path.
     */
    private static final String tempPath = Environment.getExternalStorageDirectory() + "/info.selvatia.android.kaomoji/backup.tmp";
    private final String path;

    BackupFile(String path) {
        this.path = path;
    }

    @Override
    public void read(BackupCallback callback) {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));

            // readLine drops line terminators, so the lines are joined without them; the success
            // params map is always empty.
            while (reader.ready()) {
                sb.append(reader.readLine());
            }

            callback.onSuccess(Collections.<String, String>emptyMap(), sb.toString());
        } catch (FileNotFoundException e) {
            callback.onError(404, e);
        } catch (UnsupportedEncodingException e) {
            callback.onError(-1, e);
        } catch (IOException e) {
            callback.onError(-1, e);
        } catch (Exception e) {
            callback.onError(-1, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // 無視
                }
            }
        }
    }

    @Override
    public void write(int version, JSONArray category, JSONArray favorite, BackupCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("version", version);
            json.put("category", category);
            json.put("favorite", favorite);

            File file = new File(tempPath);
            file.getParentFile().mkdir();

            // 一時的に書き込む
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(osw);
            try {
                writer.write(json.toString());
                writer.flush();
            } finally {
                writer.close();
            }

            // 成功した場合のみ移動
            new File(path).delete();
            if (!file.renameTo(new File(path))) {
                throw new IOException("rename failed: " + path);
            }

            callback.onSuccess(Collections.<String, String>emptyMap(), null);
        } catch (FileNotFoundException e) {
            // FileOutputStream also throws FileNotFoundException when the temp file cannot be
            // created, so that case reports 404 as well.
            callback.onError(404, e);
        } catch (UnsupportedEncodingException e) {
            callback.onError(-1, e);
        } catch (IOException e) {
            callback.onError(-1, e);
        } catch (JSONException e) {
            callback.onError(-1, e);
        } catch (Exception e) {
            callback.onError(-1, e);
        }
    }
}
