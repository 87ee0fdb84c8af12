/*
 * Sends a like vote for one emoticon to the server and reports the outcome on the main thread
 * through a VoteListener. like first gets a key and query parameters from KeyExchange. It then
 * posts emoticons_id, the vote type label and those parameters asynchronously. Transport errors
 * and non-success HTTP codes go to notifyError. A successful body goes to handleResponse, which
 * decides the result from the Status object. VoteType supplies the lowercase label sent as the
 * type parameter.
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
 * いいね投票の送信クラス。結果はメインスレッド上で通知する
 */
public class VoteLiker extends PostRequester {
	private final static String TAG = "i";

	private VoteListener listener;

	public VoteLiker(VoteListener listener) {
		super();
		this.listener = listener;
	}

	public void like(Context context, final int emoticonId, final VoteType type) {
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
				builder.encodedPath("/v2/votes/good");
				builder.addQueryParameter("emoticons_id", String.valueOf(emoticonId));
				// toString returns the label, so VoteType.SEARCHED sends type=searched.
				builder.addQueryParameter("type", type.toString());

				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.addQueryParameter(param.getKey(), param.getValue());
				}

				VoteLiker.this.postWithQuery(builder.build(), TAG).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						int code = response.code();
						ResponseBody body = response.body();
						if (response.isSuccessful() && body != null) {
							String command = response.header("Kaomoji-Command");
							// The body is read on the network thread; only parsing and the
							// listener call move to the main thread.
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
						// -1 for a cancelled call, 0 for any other I/O failure.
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
		// The listener is looked up when the posted task runs, so it must be set by then to
		// receive the error.
		handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onLikeError(httpStatus, error);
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
                // Only status "success" together with message "liked" counts as a vote. Any other
                // status paired with message "liked" is reported as an error with status 0. Every
                // other combination, such as success with message "already", calls neither
                // listener method.
                if (statusObject.getString("status").equals("success")) {
                    if (statusObject.getString("message").equals("liked")) {
                        listener.onLiked(jsonStr, command);
						return;
                    }
                } else {
					if (statusObject.getString("message").equals("liked")) {
						listener.onLikeError(0, null);
						return;
					}
                }
            } catch (JSONException e) {
                // A body that is not JSON, or one missing Status, status or message, ends here
                // with status 0.
                listener.onLikeError(0, e);
            }
        });
	}

	/**
	 * Each constant's label is the exact string the server receives as type.
	 */
	public enum VoteType {
		LIKED("liked"),
		SEARCHED("searched"),
		LISTED("listed"),
		SAVED("saved");
		private String label;

		private VoteType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public interface VoteListener {
		/**
		 * @param response
		 *            レスポンスのJSON
		 * @param command
		 *            Kaomoji-Commandヘッダーの値
		 */
		void onLiked(String response, String command);

		/**
		 * エラー時。
		 *
		 * @param httpStatus
		 * @param error
		 */
		void onLikeError(int httpStatus, Throwable error);

	}
}
