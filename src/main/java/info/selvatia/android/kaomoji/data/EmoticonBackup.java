package info.selvatia.android.kaomoji.data;

import android.content.Context;
import android.os.Build;

import e.b.e.l_2;
import e.b.e.o;
import e.b.e.q;

import info.selvatia.android.net.AccessTokenNetworking;
import info.selvatia.android.net.BaseNetworking;

import java.util.HashMap;
import java.util.Map;

import m.r;
import m.s;
import m.w.e_2;
import m.w.m_2;

import org.json.JSONArray;
import org.json.JSONException;

class EmoticonBackup extends BaseNetworking {

    /**
     * Holds the call from the latest upload or download. It is set only inside the token callback.
     */
    private m.b<o> pendingCall;

    /**
     * バックアップデータ
     */
    private interface Endpoint {
        @m_2("/users_favorites/add")
        @m.w.d_2
        m.b<o> add(@m.w.c_2 Map<String, String> params);

        @e_2("/users_favorites/view/")
        m.b<o> view(@m.w.s Map<String, String> params);

        @m_2("/users_favorites/delete/")
        @m.w.d_2
        m.b<o> delete(@m.w.c_2 Map<String, String> params);
    }

    /**
     * Codes are -1 for a cancelled call and 0 for any other failure before a response.
     */
    interface UploadCallback {
        /**
         * 成功
         */
        void onSuccess(Map<String, String> params, o response);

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
    public m.b uploadBackup(final Context context, final JSONArray categoryArray, final JSONArray favoriteArray, final UploadCallback uploadCallback) {
        // Returns pendingCall as it stands when loadAccessToken returns. That is this run's call
        // only if the token callback ran synchronously, and otherwise the previous call or null.
        AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
            @Override
            public void onError(int code, Throwable error) {
                uploadCallback.onError(code, error);
            }

            @Override
            public void onSuccess2(final Map<String, String> params) {
                // The token params map is changed in place and the same map goes to onSuccess, so
                // callers see category, favorite and device beside the token fields.
                params.putAll(new HashMap<String, String>() {{
                    // Both arrays are sent as JSON text in single fields.
                    put("category", categoryArray.toString());
                    put("favorite", favoriteArray.toString());
                    put("device", Build.MODEL);
                }});

                s service = createRetrofit();
                Endpoint endpoint = service.b(Endpoint.class);
                pendingCall = endpoint.add(params);
                pendingCall.G(new m.d_2<o>() {
                    @Override
                    public void a(m.b<o> call, Throwable e) {
                        // 失敗
                        uploadCallback.onError(call.isCanceled() ? -1 : 0, e);
                    }

                    @Override
                    public void b(m.b<o> call, r<o> response) {
                        // レスポンスが成功以外
                        if (!response.f()) {
                            uploadCallback.onError(response.b(), null);
                            return;
                        }

                        // レスポンスを利用
                        uploadCallback.onSuccess(params, response.a());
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
    public m.b downloadBackup(final Context context, final DownloadCallback downloadCallback) {
        AccessTokenNetworking.getInstance().loadAccessToken(context, false, new AccessTokenNetworking.TokenCallback() {
            @Override
            public void onError(int code, Throwable error) {
                downloadCallback.onError(code, error);
            }

            @Override
            public void onSuccess2(final Map<String, String> params) {
                // device is added to the token params, and the same map reaches onSuccess.
                params.putAll(new HashMap<String, String>() {{
                    put("device", Build.MODEL);
                }});

                s service = createRetrofit();
                Endpoint endpoint = service.b(Endpoint.class);
                pendingCall = endpoint.view(params);
                pendingCall.G(new m.d_2<o>() {
                    @Override
                    public void a(m.b<o> call, Throwable e) {
                        // 失敗
                        downloadCallback.onError(call.isCanceled() ? -1 : 0, e);
                    }

                    @Override
                    public void b(m.b<o> call, r<o> response) {
                        // A success status with an empty body is still reported as an error.
                        o responseJson = response.a();
                        if (!response.f() || responseJson == null) {
                            downloadCallback.onError(response.b(), null);
                            return;
                        }

                        // レスポンスが成功。返すものを整えるのです
                        o dataJson = responseJson.o("Data");
                        // category and favorite come back as strings. Each is parsed again and
                        // rebuilt from its text as an org.json JSONArray, because the callback
                        // takes JSONArray.
                        String categoryString = dataJson.n("category").e();
                        String favoriteString = dataJson.n("favorite").e();

                        q parser = new q();
                        l_2 categoryElement = parser.a(categoryString).b();
                        l_2 favoriteElement = parser.a(favoriteString).b();
                        try {
                            downloadCallback.onSuccess(params,
                                    new JSONArray(categoryElement.toString()),
                                    new JSONArray(favoriteElement.toString()));
                        } catch (JSONException e) {
                            // Only the JSONArray conversion is caught here, and it is reported
                            // with code 0.
                            downloadCallback.onError(0, e);
                        }
                    }
                });
            }
        });

        return pendingCall;
    }
}
