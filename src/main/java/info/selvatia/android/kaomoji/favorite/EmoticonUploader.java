/*
 * Sends a face and tag to the server as a POST and hands the reply to a listener on the main
 * thread. uploadEmoticon first asks KeyExchange for a key, and only its onSuccess builds the
 * request, adding face and tag to the parameters it supplies before enqueuing the call. A
 * successful reply with a body goes to notifyCommand with the body text and the Kaomoji-Command
 * header. Key errors, network failures, error statuses and missing bodies all go to
 * onUploadFailed, which subclasses can override.
 */
package info.selvatia.android.kaomoji.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.selvatia.android.net.PostRequester;
import info.selvatia.android.net.KeyExchange;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EmoticonUploader extends PostRequester {

	private static final String TAG = "e";
	private CommandListener listener;

	public static interface CommandListener{
		public void onCommand(String json, String command);
	}

	public EmoticonUploader(CommandListener listener){
		this.listener = listener;
	}

	/**
	 * 顔文字とタグをサーバへ送信する。
	 */
	public void uploadEmoticon(final Context context, final String face, final String tag){
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback(){
			@Override
			public void onError(int code, Throwable e) {
				onUploadFailed(code, e);
			}

			@Override
			public void onSuccess(String plain,
					Map<String, String> requestParams) {
				// POSTデータの作成
				requestParams.putAll(new HashMap<String, String>(){{
					put("face", face);
					put("tag", tag);
				}});

				HttpUrl.Builder builder = new HttpUrl.Builder();
				builder.scheme("https");
				builder.host("kaomoji.selvatia.info");
				builder.encodedPath("/v2/emoticons/add");

				postWithParams(builder.build(), TAG, requestParams).enqueue(
					new Callback() {
						@Override
						public void onFailure(Call call,
								IOException e) {
							// -1 marks a cancelled call and 0 any other I/O failure, so neither
							// clashes with an HTTP status.
							int code = (call.isCanceled()) ? -1 : 0;
							onUploadFailed(code, e);
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							int code = response.code();
							ResponseBody body = response.body();
							// A body present on an error status is closed before reporting, as
							// nothing else reads it.
							if(!response.isSuccessful() || body == null){
								if(body != null) body.close();
								onUploadFailed(code, null);
								return;
							}
							String json = body.string();
							String command = response.header("Kaomoji-Command");
							notifyCommand(code, json, command);
							body.close();
						}
					});
			}
		});
	}

	public void notifyCommand(final int status, final String json, final String command){
		// Posting to the main looper runs onCommand on the UI thread; listener is read when the
		// task runs, not when it is posted.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(listener == null) return;
				listener.onCommand(json, command);
			}
		});
	}

	public void onUploadFailed(int status, Throwable e){
	}

}
