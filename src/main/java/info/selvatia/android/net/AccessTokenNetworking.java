/*
 * Gives callers a parameter map holding the user id and an access token, reusing the token saved
 * in preferences or fetching a new one from the API server. A fetch runs on OkHttp's thread, and
 * its outcome is posted to the main thread; a new token is saved before the callback runs. One
 * shared instance exists, reached through getInstance.
 */
package info.selvatia.android.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.app.core.util.UserIdProvider;

import info.selvatia.android.kaomoji.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This user's access token for the API server. It is asked for with POST /v2/tokens/get (form
 * u=&lt;user id&gt;, answer {"access_token": "..."}), kept in preferences, and handed on as the
 * request parameters {u, access_token}.
 */
public class AccessTokenNetworking extends PostRequester {
    /**
     * Attached to each token request as its OkHttp tag.
     */
    private static final String TAG = "a";
    private static final AccessTokenNetworking INSTANCE = new AccessTokenNetworking();

    /**
     * One of the two methods runs once per loadAccessToken call; onSuccess receives a fresh map
     * holding u and access_token.
     */
    public interface TokenCallback {
        void onSuccess(Map<String, String> params);

        void onError(int code, Throwable error);
    }

    private AccessTokenNetworking() {
    }

    public static AccessTokenNetworking getInstance() {
        return INSTANCE;
    }

    /**
     * A kept token is handed at once on the caller's thread unless refresh is set. Otherwise a new
     * one is asked for and the result comes on the main thread: -1 for a cancelled call, 0 for
     * another I/O failure or an unreadable body, else the HTTP status.
     */
    public void loadAccessToken(Context context, boolean refresh, final TokenCallback callback) {
        final String userId = UserIdProvider.getUserId(context);
        final SharedPreferences preferences = context.getSharedPreferences("ACCESS_TOKEN", Context.MODE_PRIVATE);
        String kept = preferences.getString("ACCESS_TOKEN", null);
        // An empty saved token counts as none and forces a fetch.
        if (!refresh && !TextUtils.isEmpty(kept)) {
            callback.onSuccess(toParams(userId, kept));
            return;
        }

        // Only the path is fixed here; PostRequester's client may still rewrite the scheme, host
        // and port.
        HttpUrl url = new HttpUrl.Builder().scheme(Constants.scheme).host(Constants.apiHost)
                .port(Constants.apiPort).encodedPath("/v2/tokens/get").build();
        Map<String, String> form = new HashMap<String, String>();
        form.put("u", userId);
        // OkHttp calls back on its own thread, so every outcome is posted through this main-thread
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        postWithParams(url, TAG, form).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Example: a refused connection gives code 0, and a cancelled call gives -1.
                final int code = call.isCanceled() ? -1 : 0;
                handler.post(() -> callback.onError(code, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                ResponseBody body = response.body();
                // A 401 reply, for instance, reaches onError as 401 with no throwable, and nothing
                // is saved.
                if (!response.isSuccessful() || body == null) {
                    handler.post(() -> callback.onError(code, null));
                    return;
                }
                try {
                    final String token = new JSONObject(body.string()).getString("access_token");
                    // Saved before the callback, so a later call without refresh reuses this
                    // token.
                    preferences.edit().putString("ACCESS_TOKEN", token).apply();
                    handler.post(() -> callback.onSuccess(toParams(userId, token)));
                } catch (final JSONException e) {
                    handler.post(() -> callback.onError(0, e));
                } finally {
                    // Closing in finally releases the connection whether parsing worked or not.
                    body.close();
                }
            }
        });
    }

    private static Map<String, String> toParams(String userId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", userId);
        params.put("access_token", token);
        return params;
    }
}
