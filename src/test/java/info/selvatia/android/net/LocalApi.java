/*
 * Starts and stops ApiServer for the tests and offers await, which pumps the main looper while
 * polling a condition.
 */
package info.selvatia.android.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.stubserver.ApiServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test support: the stub API server where the app's requests go. Constants reads kaomoji.api.base
 * once per JVM, so the setting is made only when unset and the server is started on whatever port
 * Constants holds.
 */
public final class LocalApi {
	private LocalApi() {
	}

	public static void start() {
		if (System.getProperty("kaomoji.api.base") == null) {
			// Port 0 makes the system pick a free port; the socket closes right after, so the port
			// is free for ApiServer.
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("kaomoji.api.base", "http://127.0.0.1:" + socket.getLocalPort());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		ApiServer.start(Constants.apiPort);
	}

	public static void stop() {
		ApiServer.stop();
	}

	/** Runs the main looper until done (answers arrive from other threads), at most 10 s. */
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked before each idle, so one already true returns at once; the
		// final assert checks again to catch one that turned true at the deadline.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
