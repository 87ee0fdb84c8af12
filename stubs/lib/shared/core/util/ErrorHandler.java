// Working replacement of the maker's shared library lib.shared.core.util.ErrorHandler:
// tells the user in a toast what failed, by the status of the failed request.
package lib.shared.core.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class ErrorHandler {
	private ErrorHandler() {}

	/**
	 * @param status HTTP status of the answer, or 0 / -1 when no answer came (network failure, cancel)
	 * @param error what was thrown, or null
	 */
	public static void handle(final Activity activity, int status, Throwable error) {
		Log.w("ErrorHandler", "request failed: status " + status, error);
		final String message = messageFor(status);
		activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
	}

	static String messageFor(int status) {
		if (status <= 0) {
			return "Network error: the server could not be reached";
		} else if (status == 401 || status == 403) {
			return "Access denied (" + status + ")";
		} else if (status == 404) {
			return "Not found (404)";
		} else if (status == 408) {
			return "The server took too long to answer (408)";
		} else if (status >= 500) {
			return "Server error (" + status + "): please try again later";
		} else {
			return "Request failed (" + status + ")";
		}
	}
}
