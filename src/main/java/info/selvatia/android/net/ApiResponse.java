/*
 * An immutable pair: code is the HTTP status, and body is the whole response text.
 */
package info.selvatia.android.net;

/**
 * The status code and body of one ApiRequest.
 */
public class ApiResponse {
	public final int code;
	public final String body;

	public ApiResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
