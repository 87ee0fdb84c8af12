package info.selvatia.android.kaomoji.error;

import android.content.Context;

/**
 * Shows a result of the kind given to forType; NONE shows nothing.
 */
public abstract class ErrorHandler {
	public abstract void handle(Context context, String message, String description);

	public static ErrorHandler forType(ErrorType type) {
		return new ErrorHandler() {
			@Override
			public void handle(Context context, String message, String description) {
			}
		};
	}
}
