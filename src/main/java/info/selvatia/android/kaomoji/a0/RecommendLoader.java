/*
 * Fetches recommended kaomoji from a remote API and hands the parsed result to a listener on the
 * main thread. load first runs the key exchange, then builds the request URL from the language,
 * the ua flag, the exchange parameters and an optional search word, and posts it asynchronously
 * through OkHttp. Both outcomes go through notifySuccess or notifyError, which post to the main
 * looper before touching the listener. The RecommendStore is not written here; it is passed
 * through to the listener with the data.
 */
package info.selvatia.android.kaomoji.a0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import info.selvatia.android.kaomoji.KaomojiLoader;
import info.selvatia.android.net.KeyExchange;
import info.selvatia.android.net.PostRequester;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推薦エモジを読み込む
 */
public class RecommendLoader extends PostRequester implements KaomojiLoader {
    private static final String TAG = "c";
    /**
     * Read inside the main-thread runnables when they run, so a listener replaced or cleared with
     * setListener before a posted result runs gets, or skips, that result.
     */
    private LoadListener listener;
    private final RecommendStore store;

    public RecommendLoader(LoadListener listener, RecommendStore store) {
        this.listener = listener;
        this.store = store;
    }

    @Override
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is requested until KeyExchange supplies its parameters, and a key-exchange failure
     * is reported with the exchange's own code. The word and start parameters are only sent when
     * word is non-empty, so start is ignored for a null or empty word.
     */
    @Override
    public void load(final Context context, final String word, final int start, final boolean ua, final String lang) {
        KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback() {
            @Override
            public void onError(int code, Throwable error) {
                notifyError(code, error);
            }

            @Override
            public void onSuccess(String key, Map<String, String> params) {
                // ベースURL（共通処理）
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                urlBuilder.scheme("https");
                urlBuilder.host("emoticon-api.example");
                urlBuilder.encodedPath("/v2/recommends/get");
                // The boolean goes out as y or n, so ua true gives ua=y.
                urlBuilder.addQueryParameter("ua", ua ? "y" : "n");
                urlBuilder.addQueryParameter("nl", lang);

                // 鍵交換共通処理
                for (Map.Entry<String, String> pair : params.entrySet()) {
                    urlBuilder.addQueryParameter(pair.getKey(), pair.getValue());
                }

                // 推薦エモジ読み込み用
                if (!TextUtils.isEmpty(word)) {
                    urlBuilder.addQueryParameter("word", word);
                    urlBuilder.addQueryParameter("start", String.valueOf(start));
                }

                // リクエストを がっ と投げる
                postWithQuery(urlBuilder.build(), TAG).enqueue(new Callback() {
                    // Runs on an OkHttp worker thread. A non-2xx status or a missing body is
                    // reported with the HTTP status and a null error, and the body is closed first
                    // so the connection is released.
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int resCode = response.code();
                        ResponseBody body = response.body();

                        if (!response.isSuccessful() || body == null) {
                            // サーバーエラーっぽい
                            if (body != null) {
                                body.close();
                            }
                            notifyError(resCode, null);
                        } else {
                            // 200番台は成功
                            String bodyString = body.string();
                            // The optional Kaomoji-Command header is forwarded as is and may be
                            // null.
                            String command = response.header("Kaomoji-Command");
                            notifySuccess(resCode, bodyString, command);
                            body.close();
                        }
                    }

                    // Transport failures report -1 when the call was cancelled and 0 otherwise,
                    // which keeps them apart from HTTP status codes.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 失敗
                        notifyError(call.isCanceled() ? -1 : 0, e);
                    }
                });
            }
        });
    }

    public void notifyError(final int code, final Throwable error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener == null) return;

            listener.onFailure(code, error);
        });
    }

    /**
     * Parses on the main thread. Request and its start are optional; start is read as a string and
     * parsed, so Request.start "20" yields 20 and a body without Request yields 0. A missing Data
     * array raises JSONException, reported as failure code 0.
     */
    public void notifySuccess(final int code, final String bodyString, final String command) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener == null) return;

            try {
                JSONObject json = new JSONObject(bodyString);
                // リクエストincludeはなくてもいい
                JSONObject request = json.has("Request") ? json.getJSONObject("Request") : null;
                int start = (request != null && request.has("start")) ? Integer.parseInt(request.getString("start")) : 0;
                JSONArray data = json.getJSONArray("Data");

                listener.onSuccess(store, start, data, command);
            } catch (JSONException e) {
                listener.onFailure(0, e);
            }
        });
    }
}
