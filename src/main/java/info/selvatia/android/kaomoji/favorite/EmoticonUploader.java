package info.selvatia.android.kaomoji.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.selvatia.android.net.PostRequester;
import info.selvatia.android.net.KeyExchange;

import j.c0;
import j.d0;
import j.e_2;
import j.f_2;
import j.t;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a face and tag once KeyExchange.loadKey succeeds; results reach CommandListener on the
 * main thread.
 */
public class EmoticonUploader extends PostRequester {

	private static final String TAG = "e";
	private CommandListener dbHelper;

	public static interface CommandListener{
		public void onCommand(String lastModified, String unique);
	}

	public EmoticonUploader(CommandListener dbHelper){
		this.dbHelper = dbHelper;
	}

	/**
	 * 顔文字とタグをサーバへ送信する。
	 */
	public void uploadEmoticon(final Context context, final String face, final String tag){
		KeyExchange.getInstance().loadKey(context, new KeyExchange.Callback(){
			@Override
			public void onError(int code, Throwable e) {
				// A key loading error is reported with its own code.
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

				t.a builder = new t.a();
				builder.u("https");
				builder.h("kaomoji.selvatia.info");
				builder.f("/v2/emoticons/add");

				postWithParams(builder.c(), TAG, requestParams).t(
					new f_2() {
						@Override
						public void b(e_2 call,
								IOException e) {
							// -1 when the call was canceled, 0 for any other I/O failure.
							int code = (call.isCanceled()) ? -1 : 0;
							onUploadFailed(code, e);
						}

						@Override
						public void a(e_2 call, c0 response)
								throws IOException {
							int code = response.o();
							d0 body = response.a();
							// A failed response or a missing body is reported with the status code
							// and no exception.
							if(!response.I() || body == null){
								onUploadFailed(code, null);
								return;
							}
							String str = body.I();
							String command = response.t("Kaomoji-Command");
							notifyCommand(code, str, command);
							body.close();
						}
					});
			}
		});
	}

	/**
	 * Posts to the main looper so the listener runs on the UI thread. A null listener drops the
	 * result, and status is not passed on.
	 */
	public void notifyCommand(final int status, final String json, final String command){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(dbHelper == null) return;
				dbHelper.onCommand(json, command);
			}
		});
	}

	/**
	 * Empty hook for subclasses. Unlike notifyCommand it is not posted to the main looper.
	 */
	public void onUploadFailed(int status, Throwable e){
	}

}
