package info.selvatia.android.kaomoji.rank;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import info.selvatia.android.kaomoji.KaomojiLoader;
import info.selvatia.android.net.KeyExchange;
import info.selvatia.android.net.PostRequester;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランキング(人気)を読み込む。Posts /v2/ranks/get after the key exchange, as RecommendLoader
 * does for recommends, and hands the Data array ({face, tag, popularity}) with RankCache to the
 * listener on the main thread.
 */
public class RankFetcher extends PostRequester implements KaomojiLoader {
	private static final String TAG = "r";
	private LoadListener listener;
	private final RankCache cache;

	public RankFetcher(LoadListener listener, RankCache cache) {
		this.listener = listener;
		this.cache = cache;
	}

	@Override
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void load(Context context, final String word, final int start, final boolean ua, final String lang) {
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback() {
			@Override
			public void onError(int code, Throwable error) {
				notifyError(code, error);
			}

			@Override
			public void onSuccess(String key, Map<String, String> params) {
				HttpUrl.Builder builder = new HttpUrl.Builder();
				builder.scheme("https");
				builder.host("app.example");
				builder.encodedPath("/v2/ranks/get");
				builder.addQueryParameter("ua", ua ? "y" : "n");
				builder.addQueryParameter("nl", lang);
				for (Map.Entry<String, String> pair : params.entrySet()) {
					builder.addQueryParameter(pair.getKey(), pair.getValue());
				}
				// word and start are sent together or not at all.
				if (!TextUtils.isEmpty(word)) {
					builder.addQueryParameter("word", word);
					builder.addQueryParameter("start", String.valueOf(start));
				}

				postWithQuery(builder.build(), TAG).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						int code = response.code();
						ResponseBody body = response.body();
						if (!response.isSuccessful() || body == null) {
							notifyError(code, null);
						} else {
							notifySuccess(code, body.string(), response.header("Kaomoji-Command"));
							body.close();
						}
					}

					@Override
					public void onFailure(Call call, IOException e) {
						// -1 when cancelled, 0 for any other I/O failure.
						notifyError(call.isCanceled() ? -1 : 0, e);
					}
				});
			}
		});
	}

	public void notifyError(final int code, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			listener.onFailure(code, error);
		});
	}

	/**
	 * start is read from Request.start (0 when absent); a body without a Data array reaches
	 * onFailure with code 0.
	 */
	public void notifySuccess(final int code, final String bodyString, final String command) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			try {
				JSONObject json = new JSONObject(bodyString);
				JSONObject request = json.has("Request") ? json.getJSONObject("Request") : null;
				int start = (request != null && request.has("start")) ? Integer.parseInt(request.getString("start")) : 0;
				JSONArray data = json.getJSONArray("Data");
				listener.onSuccess(cache, start, data, command);
			} catch (JSONException e) {
				listener.onFailure(0, e);
			}
		});
	}
}
