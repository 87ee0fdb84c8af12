/*
 * Requests an emoticon list or search result from the server and delivers the parsed result on the
 * main thread to a LoadListener. load allows at most one call per second, then gets a key and
 * extra query parameters from KeyExchange, builds the query URL and posts it asynchronously. A
 * successful body goes to handleResponse, which extracts the start offset and the Data array and
 * passes them on together with the shared EmoticonDao. Every failure goes to notifyError.
 * setListener can replace or clear the callback, and both result paths read it only when their
 * posted task runs.
 */
package info.selvatia.android.kaomoji.data2;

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
 * 顔文字一覧/検索の取得を行うクラス。
 * 取得した顔文字はJSONArrayとしてcallbackに渡され、レスポンスのstart番号も渡される。
 */
public class EmoticonFetcher extends PostRequester implements KaomojiLoader {
	private final static String TAG = "h";
	private LoadListener callback;
	private final EmoticonDao dao;
	/**
	 * Time of the last call that passed the one-second check, in milliseconds. It starts at 0, so
	 * the first call passes.
	 */
	private long lastRequestTime;

	public EmoticonFetcher(LoadListener callback, EmoticonDao dao) {
		super();
		this.callback = callback;
		this.dao = dao;
	}

	@Override
	public void setListener(LoadListener listener) {
		callback = listener;
	}

	@Override
	public void load(Context context, final String word, final int start,
					 final boolean uaFlag, final String nl) {
		final long currentTime = System.currentTimeMillis();
		// Example: a call at 5000 ms after one at 4400 ms differs by 600, so it returns without
		// any request or callback.
		if (currentTime - lastRequestTime < 1000L){
			// 直前に取得済みの場合1秒以内の連続操作は許可しない
			return;
		}
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback() {
			@Override
			public void onError(int httpStatus, Throwable error) {
				notifyError(httpStatus, error);
			}
			@Override
			public void onSuccess(String key, Map<String, String> params) {
				// Runs only after the key exchange succeeds. Its params go through the same
				// builder call as ua and nl.
				HttpUrl.Builder builder = new HttpUrl.Builder();
				builder.scheme("https");
				builder.host("app.example");
				builder.encodedPath("/v2/emoticons/get");
				builder.addQueryParameter("ua", uaFlag ? "y" : "n");
				builder.addQueryParameter("nl", nl);

				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.addQueryParameter(param.getKey(), param.getValue());
				}

				// start is sent only together with a non-empty word. A plain list request carries
				// only ua, nl and the key parameters.
				if (!TextUtils.isEmpty(word)){
					builder.addQueryParameter("word", word);
					builder.addQueryParameter("start", String.valueOf(start));
				}
				EmoticonFetcher.this.postWithQuery(builder.build(), TAG).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						int code = response.code();
						ResponseBody body = response.body();
						if (response.isSuccessful() && body != null) {
							String command = response.header("Kaomoji-Command");
							// The whole body is read here on the OkHttp callback thread; only the
							// text is handed on to the main thread.
							handleResponse(code, body.string(), command);
							body.close();
						} else {
							if (body != null) {
								body.close();
							}
							notifyError(code, null);
						}
					}

					@Override
					public void onFailure(Call call, IOException e) {
						// -1 marks a cancelled call and 0 any other transport failure, which keeps
						// both apart from real HTTP status codes.
						notifyError(call.isCanceled() ? -1 : 0, e);
					}
				});
			}
		});
		// Set as soon as the key request starts, before any network result. Even a request that
		// later fails therefore blocks further calls for one second.
		lastRequestTime = currentTime;
	}

	/**
	 * エラーの場合のコールバック
	 *
	 * @param httpStatus
	 * @param error
	 */
	public void notifyError(int httpStatus, Throwable error) {
		// Posting to the main looper lets network-thread callers reach UI code. The callback is
		// checked when the task runs, so a listener cleared in the meantime is not called.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> {
            if (callback == null) {
                return;
            }
            callback.onFailure(httpStatus, error);
        });
	}

	/**
	 * HTTP ResponseからJSONを取得し、JSON配列を取得する。
	 *
	 * @param httpStatus
	 * @param jsonStr
	 * @param command
	 */
	public void handleResponse(int httpStatus, String jsonStr, String command) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(() -> {
            if (callback == null) {
                return;
            }

            try {
                JSONObject root = new JSONObject(jsonStr);
                // Defaults to 0 when the response has no Request object or no start field.
                // Example: {"Request":{"start":"40"},"Data":[]} passes 40 to onSuccess.
                String startStr = "0";
                JSONObject request = null;
                if (root.has("Request")) {
                    request = root.getJSONObject("Request");
                }
                if (request != null && request.has("start")) {
                    startStr = request.getString("start");
                }
                // A missing Data array throws JSONException and is reported as onFailure with
                // status 0.
                JSONArray array = root.getJSONArray("Data");

				callback.onSuccess(dao, Integer.valueOf(startStr, 10), array, command);
            } catch (JSONException e) {
                callback.onFailure(0, e);
            }
        });
	}
}
