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
	private String REFERRER = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		REFERRER = intent.getStringExtra("referrer");
		Log.d("[REFERRER]", String.valueOf(REFERRER));

		if ((REFERRER != null) && !"".equals(REFERRER)) {
			AppDriverUtil.track(context, REFERRER);
		}
	}

}
