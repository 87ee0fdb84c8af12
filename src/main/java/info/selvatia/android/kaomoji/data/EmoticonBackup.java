/*
 * Talks to the favorites backup service through Retrofit and Gson. Each public call first loads an
 * access token, adds its own fields to the token parameters and enqueues a request, then reports
 * to its callback with -1 for a cancelled call, 0 for a transport or parse failure and the HTTP
 * status for a non-success response. downloadBackup also unwraps category and favorite, which
 * arrive as JSON text inside the Data object, into org.json arrays.
 */
package info.selvatia.android.kaomoji.data;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.selvatia.android.net.AccessTokenNetworking;
import info.selvatia.android.net.BaseNetworking;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;

import org.json.JSONArray;
import org.json.JSONException;

class EmoticonBackup extends BaseNetworking {

    /**
     * Overwritten by each upload or download once its token has loaded, so it refers to the last
     * request started on this instance.
     */
    private retrofit2.Call<JsonObject> pendingCall;

    /**
     * バックアップデータ
     */
    private interface Endpoint {
        /**
         * Paths resolve against the base URL that createRetrofit configures; add and delete send
         * form fields, view sends query parameters.
         */
        @POST("/users_favorites/add")
        @retrofit2.http.FormUrlEncoded
        retrofit2.Call<JsonObject> add(@retrofit2.http.FieldMap Map<String, String> params);

        @GET("/users_favorites/view/")
        retrofit2.Call<JsonObject> view(@retrofit2.http.QueryMap Map<String, String> params);

        @POST("/users_favorites/delete/")
        @retrofit2.http.FormUrlEncoded
        retrofit2.Call<JsonObject> delete(@retrofit2.http.FieldMap Map<String, String> params);
    }

    interface UploadCallback {
        /**
         * 成功
         */
        void onSuccess(Map<String, String> params, JsonObject response);

        /**
         * 失敗
         */
        void onError(int statusCode, Throwable error);
    }

    interface DownloadCallback {
        /**
         * 成功
         */
        void onSuccess(Map<String, String> params, JSONArray categoryArray, JSONArray favoriteArray);

        /**
         * 失敗
         */
        void onError(int statusCode, Throwable error);
    }

    /**
     * 送信する
     *
     * @return pendingCall
     */
    public retrofit2.Call uploadBackup(final Context context, final JSONArray categoryArray, final JSONArray favoriteArray, final UploadCallback uploadCallback) {
        // A token failure is passed straight through with its code, and no request is made.
        AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
            @Override
            public void onError(int code, Throwable error) {
                uploadCallback.onError(code, error);
            }

            @Override
            public void onSuccess(final Map<String, String> params) {
                // The token parameter map is extended in place with both arrays as JSON text and
                // the device model, so these go out with the token fields in the form body, and
                // the same map is later handed to onSuccess.
                params.putAll(new HashMap<String, String>() {{
                    put("category", categoryArray.toString());
                    put("favorite", favoriteArray.toString());
                    put("device", Build.MODEL);
                }});

                Endpoint endpoint = createRetrofit().create(Endpoint.class);
                pendingCall = endpoint.add(params);
                pendingCall.enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable e) {
                        // 失敗
                        uploadCallback.onError(call.isCanceled() ? -1 : 0, e);
                    }

                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        // レスポンスが成功以外
                        if (!response.isSuccessful()) {
                            uploadCallback.onError(response.code(), null);
                            return;
                        }

                        // レスポンスを利用
                        uploadCallback.onSuccess(params, response.body());
                    }
                });
            }
        });

        return pendingCall;
    }

    /**
     * ダウンロードする
     *
     * @return pendingCall
     */
    public retrofit2.Call downloadBackup(final Context context, final DownloadCallback downloadCallback) {
        AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
            @Override
            public void onError(int code, Throwable error) {
                downloadCallback.onError(code, error);
            }

            @Override
            public void onSuccess(final Map<String, String> params) {
                // Only the device model is added; the token parameters go out as the query string
                // of the GET request.
                params.putAll(new HashMap<String, String>() {{
                    put("device", Build.MODEL);
                }});

                Endpoint endpoint = createRetrofit().create(Endpoint.class);
                pendingCall = endpoint.view(params);
                pendingCall.enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable e) {
                        // 失敗
                        downloadCallback.onError(call.isCanceled() ? -1 : 0, e);
                    }

                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        // A non-success status or an empty body reports the HTTP status with a
                        // null error.
                        JsonObject responseJson = response.body();
                        if (!response.isSuccessful() || responseJson == null) {
                            downloadCallback.onError(response.code(), null);
                            return;
                        }

                        // レスポンスが成功。返すものを整えるのです
                        JsonArray categoryElement;
                        JsonArray favoriteElement;
                        try {
                            // The service nests each array as a string, so it is parsed a second
                            // time: a Data category of "[{...}]" yields a one-element category
                            // array.
                            JsonObject dataJson = responseJson.getAsJsonObject("Data");
                            String categoryString = dataJson.get("category").getAsString();
                            String favoriteString = dataJson.get("favorite").getAsString();

                            JsonParser parser = new JsonParser();
                            categoryElement = parser.parse(categoryString).getAsJsonArray();
                            favoriteElement = parser.parse(favoriteString).getAsJsonArray();
                        } catch (RuntimeException e) {
                            // A missing Data object or field, or text that is not a JSON array,
                            // is reported with code 0.
                            downloadCallback.onError(0, e);
                            return;
                        }
                        // Gson arrays become org.json arrays by reserialising them, since
                        // DownloadCallback takes org.json arrays; a conversion failure reports 0.
                        try {
                            downloadCallback.onSuccess(params,
                                    new JSONArray(categoryElement.toString()),
                                    new JSONArray(favoriteElement.toString()));
                        } catch (JSONException e) {
                            downloadCallback.onError(0, e);
                        }
                    }
                });
            }
        });

        return pendingCall;
    }
}
