/*
 * Holds the process-wide OkHttpClient that ApiRequest, AccessTokenNetworking and BaseNetworking
 * all share, and builds tagged POST calls on it for subclasses. The returned Call has not run yet,
 * so the caller chooses execute or enqueue.
 */
package info.selvatia.android.net;

import info.selvatia.android.kaomoji.Constants;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts requests on the one OkHttpClient of the app. When Constants.apiBase is set, that client
 * rewrites the scheme, host and port of every request to it, so all calls reach that server.
 */
public class PostRequester {
    /**
     * Built once when the class loads, so apiBase is checked only at that moment.
     */
    static final OkHttpClient client = createClient();

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (Constants.apiBase != null) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder().scheme(Constants.scheme)
                        .host(Constants.apiHost).port(Constants.apiPort).build();
                // Example: with apiBase set, a request to any host goes to Constants.apiHost at
                // Constants.apiPort, keeping its path and query.
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }
        return builder.build();
    }

    /**
     * A POST to url with an empty body; the parameters travel in the url's query.
     */
    public Call postWithQuery(HttpUrl url, String tag) {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(null, new byte[0])).build();
        return client.newCall(request);
    }

    /**
     * A POST to url with params as a form body.
     */
    public Call postWithParams(HttpUrl url, String tag, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        return client.newCall(request);
    }
}
