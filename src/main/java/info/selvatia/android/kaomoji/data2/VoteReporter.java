package info.selvatia.android.kaomoji.data2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.selvatia.android.net.KeyExchange;
import info.selvatia.android.net.PostRequester;

import j.c0;
import j.d0;
import j.e_2;
import j.f_2;
import j.t;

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

	/**
	 * Not throttled; each call sends its own request.
	 */
	public void report(Context context, final int emoticonId) {
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback() {
			@Override
			public void onError(int httpStatus, Throwable error) {
				notifyError(httpStatus, error);
			}
			@Override
			public void onSuccess(String response, Map<String, String> headers) {
				t.a builder = new t.a();
				builder.u("https");
				builder.h("app.example");
				builder.f("/v2/votes/indict");
				builder.b("emoticons_id", String.valueOf(emoticonId));

				for (Map.Entry<String, String> header : headers.entrySet()) {
					builder.b(header.getKey(), header.getValue());
				}

				VoteReporter.this.postWithHeaders(builder.c(), TAG).t(new f_2() {
					@Override
					public void a(e_2 call, c0 response) throws IOException {
						int code = response.o();
						d0 body = response.a();
						if (response.I() && body != null) {
							String command = response.t("Kaomoji-Command");
							handleResponse(code, body.I(), command);
							body.close();
						} else {
							notifyError(code, null);
						}
					}

					@Override
					public void b(e_2 call, IOException e) {
						// -1 means cancelled and 0 means another I/O failure.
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
		// Posted to the main thread, and the listener is read when the post runs.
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
				// Only status is checked; unlike VoteLiker, any message counts. Every parsed
				// response leads to exactly one callback: onReported on success, otherwise
				// onError(0, null).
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

	/**
	 * Both methods are called on the main thread.
	 */
	public interface ReportListener {
		/**
		 * @param reported
		 *            レスポンスのJSON
		 * @param command
		 *            Kaomoji-Commandヘッダーの値
		 */
		void onReported(String reported, String command);

		/**
		 * エラー時。
		 *
		 * @param httpStatus
		 * @param error
		 */
		void onError(int httpStatus, Throwable error);

	}
}
