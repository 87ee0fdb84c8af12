/*
 * Obtains and caches a per-user secret through a Diffie-Hellman-style exchange with base 3, then
 * gives callers that secret plus a signed parameter map. loadKey runs on a new thread and takes a
 * fair one-permit semaphore. It then either uses the key stored in shared preferences or calls
 * fetchKey, which sends its public value and turns the server's reply into the shared key through
 * KeyRequest. Success and error paths release the permit before posting the result to the main
 * looper, so callbacks run on the UI thread and concurrent loads run one at a time.
 */
package info.selvatia.android.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.app.core.util.RequestHasher;
import common.app.core.util.UserIdProvider;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyExchange {

    /**
     * Receives results on the main thread. On success it gets the secret key and the u/h/l/t
     * parameters. On error it gets a code and a cause: the HTTP status, 0, or -1 when the call was
     * cancelled.
     */
    public interface Callback {
        void onSuccess(String key, Map<String, String> params);
        void onError(int code, Throwable e);
    }

    /**
     * Sends the key request through postWithQuery and reduces the reply to the Data.remainder
     * string. It reports to its listener on the OkHttp callback thread, and KeyExchange moves the
     * results to the main thread.
     */
    private static class KeyRequest extends PostRequester {
        private static final String TAG = "c$d";

        interface ResultListener {
            void onSuccess(String result, String command);
            void onError(int code, Throwable e);
        }

        private ResultListener listener;

        public KeyRequest(ResultListener listener) { this.listener = listener; }

        public void execute(HttpUrl url) {
            postWithQuery(url, TAG).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelled calls report -1 so they can be told apart from other network
                    // failures, which report 0.
                    notifyError(call.isCanceled() ? -1 : 0, e);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final int code = response.code();
                    ResponseBody body = response.body();
                    try {
                        // A non-2xx status and a missing body both report the HTTP status with no
                        // cause.
                        if (!response.isSuccessful() || body == null) {
                            notifyError(code, null);
                        } else {
                            // body.string() reads the whole body. An IOException while reading
                            // reports code 0, and the finally block closes the body on every path.
                            final String responseString = body.string();
                            final String command = response.header("Kaomoji-Command");
                            handleResponse(code, responseString, command);
                        }
                    } catch (IOException e) {
                        notifyError(0, e);
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            });
        }

        public void notifyError(final int code, final Throwable error) {
            listener.onError(code, error);
        }

        /**
         * Expects a JSON object like {"Data":{"remainder":"12345"}}. A missing key or malformed
         * text throws JSONException, which is reported as code 0.
         */
        public void handleResponse(int code, String body, String command) {
            try {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.getJSONObject("Data");

                String remainder = data.getString("remainder");
                listener.onSuccess(remainder, command);
            } catch (JSONException e) {
                listener.onError(0, e);
            }
        }
    }

    private static final KeyExchange INSTANCE = new KeyExchange();

    /**
     * The fair single permit lets only one loadKey run the lookup-or-fetch at a time. A second
     * caller blocks on its own thread until the first finishes, then finds the stored key.
     */
    private final Semaphore lock = new Semaphore(1, true);
    private HttpUrl keyUrl;

    /**
     * Holds the last public value sent by fetchKey and is overwritten on each fetch.
     */
    private BigInteger publicValue;

    protected KeyExchange() { }

    public static KeyExchange getInstance() { return INSTANCE; }

    /**
     * Returns at once. The semaphore wait, the preference read and any fetch all happen on a new
     * thread, and synchronized covers only starting that thread.
     */
    public synchronized void loadKey(final Context context,
                                     final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    lock.acquire();
                    final String userId = UserIdProvider.getUserId(context);
                    SharedPreferences preferences =
                            context.getSharedPreferences("SECRET_KEY",
                                    Context.MODE_PRIVATE);
                    final String secretKey =
                            preferences.getString("SECRET_KEY", null);
                    // A stored key skips the network entirely, and the permit is released before
                    // the result is posted.
                    if (!TextUtils.isEmpty(secretKey)) {
                        lock.release();
                        // One timestamp feeds both the h hash and the t parameter, so the two
                        // always agree.
                        final long currentTime = System.currentTimeMillis();
                        final Map<String, String> params =
                                new HashMap<String, String>() {{
                                    put("u", userId);
                                    put("h", RequestHasher.hash(userId, secretKey,
                                            currentTime));
                                    put("l", Locale.getDefault().toString());
                                    put("t", String.valueOf(currentTime));
                                }};
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(secretKey, params);
                            }
                        });
                    } else {
                        // The lock stays held until the key request finishes.
                        fetchKey(preferences, userId, callback);
                    }
                } catch (final InterruptedException e) {
                    lock.release();
                    // Interruption is reported as code 0 on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(0, e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Removes the stored key so the next loadKey performs a fresh exchange; apply writes
     * asynchronously.
     */
    public void clearKey(Context context) {
        context.getSharedPreferences("SECRET_KEY", Context.MODE_PRIVATE).edit()
                .remove("SECRET_KEY").apply();
    }

    /**
     * Runs with the permit still held by loadKey. The listener releases it on success, on a bad
     * number and on a request error.
     */
    private void fetchKey(final SharedPreferences preferences,
                          final String userId, final Callback callback) {
        // Private exponent; 3^exponent mod (2^31 - 1) is sent to the server.
        final int exponent = new SecureRandom().nextInt(29997) + 3;
        final BigInteger base = BigInteger.valueOf(3);
        final BigInteger prime = BigInteger.valueOf(2147483647);
        // nextInt(29997) + 3 yields exponents 3 to 29999. For example, exponent 5 gives 3^5 = 243,
        // which is below the modulus, so 243 is sent as r. pow builds the full power before
        // reducing, which for exponent 29999 is a number of about 47,500 bits.
        publicValue = base.pow(exponent).remainder(prime);

        KeyRequest keyRequest = new KeyRequest(new KeyRequest.ResultListener() {
            @Override
            public void onSuccess(String result, String command) {
                // A result of "10" with exponent 5 gives 10^5 mod (2^31 - 1) = 100000. Text that
                // is not a base-10 integer throws NumberFormatException, which is reported as code
                // 0.
                try {
                    // Shared key: the server's value raised to the private exponent.
                    final String secretKey = new BigInteger(result, 10)
                            .pow(exponent).remainder(prime).toString(10);
                    // The key is stored before the permit is released, so a waiting loadKey sees
                    // it instead of fetching again.
                    preferences.edit().putString("SECRET_KEY", secretKey)
                            .apply();
                    lock.release();
                    final long currentTime = System.currentTimeMillis();
                    final Map<String, String> params =
                            new HashMap<String, String>() {{
                                put("u", userId);
                                put("h", RequestHasher.hash(userId, secretKey,
                                        currentTime));
                                put("l", Locale.getDefault().toString());
                                put("t", String.valueOf(currentTime));
                            }};
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(secretKey, params);
                        }
                    });
                } catch (final NumberFormatException e) {
                    lock.release();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(0, e);
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final Throwable e) {
                // Request failures pass the KeyRequest code through unchanged.
                lock.release();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, e);
                    }
                });
            }
        });
        final long currentTime = System.currentTimeMillis();
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("https");
        builder.host("api.example");
        builder.encodedPath("/v2/keys/add");
        builder.addQueryParameter("u", userId);
        // r carries the public value in decimal. u, l and t match the signed parameters but
        // without a hash.
        builder.addQueryParameter("r", publicValue.toString(10));
        builder.addQueryParameter("l", Locale.getDefault().toString());
        builder.addQueryParameter("t", String.valueOf(currentTime));
        // keyUrl keeps the URL of the most recent key request.
        keyUrl = builder.build();
        keyRequest.execute(keyUrl);
    }
}
