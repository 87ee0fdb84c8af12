/*
 * Holds one eagerly created instance that splits a command string on semicolons and acts on each
 * recognised command; reset-key clears the stored key through KeyExchange.
 */
package info.selvatia.android.kaomoji;

import android.content.Context;
import android.text.TextUtils;

import info.selvatia.android.net.KeyExchange;

public class CommandHandler {
	private static CommandHandler instance;

	static {
		instance = new CommandHandler();
	}

	private CommandHandler() {
	}

	public static CommandHandler getInstance() {
		return instance;
	}

	public void processCommands(Context context, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// Each piece is trimmed before comparing, so " reset-key ;x" clears the key once and
		// ignores x, and a null or empty string does nothing.
		String[] commands = content.split(";");
		for (String command : commands) {
			if (TextUtils.equals(command.trim(), "reset-key")) {
				KeyExchange.getInstance().clearKey(context);
			}
		}
	}
}
