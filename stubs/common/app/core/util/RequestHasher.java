// Working replacement of the maker's shared library class common.app.core.util.RequestHasher,
// written from its callers: the request hash the app sends as "h" beside "u" and "t".
// HMAC-SHA256 of userId + ":" + time keyed by the exchanged key, as lowercase hex.
package common.app.core.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RequestHasher {
	private RequestHasher() {
	}

	public static String hash(String userId, String key, long time) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal((userId + ":" + time).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
