package info.selvatia.android.api;

/**
 * info.selvatia.android.net.ApiResponse under its other name; statusCode is its code.
 */
public class ApiResponse extends info.selvatia.android.net.ApiResponse {
	public final int statusCode = code;

	ApiResponse(info.selvatia.android.net.ApiResponse response) {
		super(response.code, response.body);
	}
}
