package info.selvatia.android.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts its parameters as a form to a url, on the calling thread; null values are left out.
 */
public class ApiRequest {
	private static final OkHttpClient client = new OkHttpClient();

	private final Map<String, String> params;

	public ApiRequest(Map<String, String> params) {
		this.params = params;
	}

	public ApiResponse execute(String url) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				form.add(param.getKey(), param.getValue());
			}
		}
		try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
			return new ApiResponse(response.code(), response.body().string());
		}
	}
}
