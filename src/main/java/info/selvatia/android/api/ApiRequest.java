package info.selvatia.android.api;

import java.io.IOException;
import java.util.Map;

/**
 * info.selvatia.android.net.ApiRequest under its other name.
 */
public class ApiRequest extends info.selvatia.android.net.ApiRequest {
	public ApiRequest(Map<String, String> params) {
		super(params);
	}

	@Override
	public ApiResponse execute(String url) throws IOException {
		return new ApiResponse(super.execute(url));
	}
}
