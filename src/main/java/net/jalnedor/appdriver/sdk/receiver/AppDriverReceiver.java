/*
 * Receives a broadcast and logs its referrer string extra. A referrer that is neither null nor
 * empty is passed to AppDriverUtil.track; otherwise it is only logged.
 */
package net.jalnedor.appdriver.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.jalnedor.appdriver.sdk.internal.AppDriverUtil;

/**
 * AppDriverのBroadCast受信クラス
 */
public class AppDriverReceiver extends BroadcastReceiver {
	private String referrer = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
		Log.d("[REFERRER]", String.valueOf(referrer));

		if ((referrer != null) && !"".equals(referrer)) {
			AppDriverUtil.track(context, referrer);
		}
	}

}
