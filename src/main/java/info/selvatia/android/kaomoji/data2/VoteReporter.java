/*
 * Sends a report for one emoticon to the server's indict path and tells a ReportListener the
 * result on the main thread. report waits for KeyExchange to supply query parameters, adds them
 * after emoticons_id and posts the request asynchronously. HTTP and transport failures go through
 * notifyError. A successful body is parsed by handleResponse, which chooses between onReported and
 * onError from the Status object.
 */
package info.selvatia.android.kaomoji.data2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.selvatia.android.net.KeyExchange;
import info.selvatia.android.net.PostRequester;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通報の送信クラス。結果はメインスレッド上で通知する
 */
public class VoteReporter extends PostRequester {
	private final static String TAG = "j";

	private ReportListener listener;

	public VoteReporter(ReportListener listener) {
		super();
		this.listener = listener;
	}

	public void report(Context context, final int emoticonId) {
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback() {
			@Override
			public void onError(int httpStatus, Throwable error) {
				notifyError(httpStatus, error);
			}
			@Override
			public void onSuccess(String key, Map<String, String> params) {
				HttpUrl.Builder builder = new HttpUrl.Builder();
				builder.scheme("https");
				builder.host("app.example");
				// Unlike a like vote, no type parameter is sent; the request carries only the
				// emoticon id and the key parameters.
				builder.encodedPath("/v2/votes/indict");
				builder.addQueryParameter("emoticons_id", String.valueOf(emoticonId));

				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.addQueryParameter(param.getKey(), param.getValue());
				}

				VoteReporter.this.postWithQuery(builder.build(), TAG).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						int code = response.code();
						ResponseBody body = response.body();
						if (response.isSuccessful() && body != null) {
							String command = response.header("Kaomoji-Command");
							// The body is read fully on the OkHttp callback thread, and only the
							// resulting text is passed to the main thread.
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
						// -1 means the call was cancelled and 0 any other I/O failure; neither is
						// a real HTTP status.
						notifyError(call.isCanceled() ? -1 : 0, e);
					}
				});
			}
		});
	}

	/**
	 * エラーの通知
	 */
	public void notifyError(int httpStatus, Throwable error) {
		Handler handler = new Handler(Looper.getMainLooper());
		// The listener call runs on the main thread. If the listener is null at that moment, the
		// error is dropped.
		handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onError(httpStatus, error);
        });
	}

	public void handleResponse(int httpStatus, String jsonStr, String command) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(() -> {
            if (listener == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(jsonStr);
                JSONObject statusObject = root.getJSONObject("Status");
				// Unlike VoteLiker, message is not read here. Any status value other than
				// "success" gives onError(0, null). A body lacking Status or status throws and
				// reaches onError(0, e).
				if (statusObject.getString("status").equals("success")) {
					listener.onReported(jsonStr, command);
				} else {
					listener.onError(0, null);
				}
            } catch (JSONException e) {
                listener.onError(0, e);
            }
        });
	}

	public interface ReportListener {
		/**
		 * @param response
		 *            レスポンスのJSON
		 * @param command
		 *            Kaomoji-Commandヘッダーの値
		 */
		void onReported(String response, String command);

		/**
		 * エラー時。
		 *
		 * @param httpStatus
		 * @param error
		 */
		void onError(int httpStatus, Throwable error);

	}
}
