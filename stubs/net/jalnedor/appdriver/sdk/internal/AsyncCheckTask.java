// Stand-in for the AppDriver ad SDK's net.jalnedor.appdriver.sdk.internal.AsyncCheckTask (not rebuilt):
// the real task asks the ad service whether a promotion is available; the stand-in asks nothing
// and answers available exactly when the device has a connected network.
package net.jalnedor.appdriver.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class AsyncCheckTask extends AsyncTask<Void, Void, Boolean> {
	private final Context context;

	public AsyncCheckTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
