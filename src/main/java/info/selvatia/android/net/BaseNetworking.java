/*
 * Provides one helper, createRetrofit, which subclasses use to reach the API server with Gson
 * bodies.
 */
package info.selvatia.android.net;

import android.os.Handler;
import android.os.Looper;

import info.selvatia.android.kaomoji.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the Retrofit clients: the API server's base URL (Constants.apiBase when set), the app's
 * one OkHttpClient and the Gson converter.
 */
public class BaseNetworking {
    /**
     * Builds a new Retrofit on each call, sharing PostRequester's client so its url rewriting
     * applies to Retrofit calls too.
     */
    protected Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/")
                .client(PostRequester.client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }
}
