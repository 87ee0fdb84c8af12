/*
 * Checks that KeyExchange.loadKey reports a failure through onError with code 0 when the answer's
 * body ends before its Content-Length. The local API server is stopped, and a one-shot socket
 * takes its host and port, reads the request headers up to the blank line, sends a header
 * promising 100 bytes with a short body, and closes.
 */
package info.selvatia.android.net;

import info.selvatia.android.kaomoji.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyExchangeTest {
	@Test
	public void answerCutShortReachesOnError() throws Exception {
		LocalApi.stop();
		try (ServerSocket server = new ServerSocket(Constants.apiPort, 1, InetAddress.getByName(Constants.apiHost))) {
			// Answers with a body shorter than its Content-Length, then closes.
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"Data\""
							.getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}).start();
			// Starts at -2, so the wait can tell onError with code 0 apart from no call at all.
			int[] code = {-2};
			KeyExchange.getInstance().loadKey(RuntimeEnvironment.getApplication(), new KeyExchange.Callback() {
				@Override
				public void onSuccess(String key, Map<String, String> params) {
				}

				@Override
				public void onError(int error, Throwable e) {
					code[0] = error;
				}
			});
			LocalApi.await(() -> code[0] == 0);
		}
	}
}
