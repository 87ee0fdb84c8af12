/*
 * execute posts synchronously and returns the code and body. executeAsync runs execute on an
 * AsyncTask and turns an IOException into a null response, which callers treat as a failure to
 * reach the server.
 */
package info.selvatia.android.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts its parameters as a form to a url on the app's one client; null values are left out.
 */
public class ApiRequest {
	/** Hands on the response of executeAsync, or null after an I/O failure. */
	public interface Callback {
		void onResponse(ApiResponse response);
	}

	private final Map<String, String> params;

	public ApiRequest(Map<String, String> params) {
		this.params = params;
	}

	public ApiResponse execute(String url) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// FormBody rejects null values, so a missing value such as an absent token is left out
			// instead of failing the request.
			if (param.getValue() != null) {
				form.add(param.getKey(), param.getValue());
			}
		}
		// try-with-resources closes the response once the body has been read into a string.
		// Statuses outside 2xx come back as ordinary responses, not exceptions.
		try (Response response = PostRequester.client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
			return new ApiResponse(response.code(), response.body().string());
		}
	}

	/** Posts in the background and hands the response to callback on the main thread. */
	public AsyncTask<Void, Void, ApiResponse> executeAsync(final String url, final Callback callback) {
		return new AsyncTask<Void, Void, ApiResponse>() {
			@Override
			protected ApiResponse doInBackground(Void... voids) {
				try {
					// Runs on the background thread; onPostExecute is skipped if the task was
					// cancelled.
					return ApiRequest.this.execute(url);
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ApiResponse response) {
				callback.onResponse(response);
			}
		}.execute();
	}
}
