/*
 * Broadcast receiver that Aoss2ErrorActivity registers for CLOSE_SYSTEM_DIALOGS. Any intent it
 * receives sets that activity's mHomeButtonDownReceived flag, which onResume checks together with
 * the pause and leave-hint flags.
 */
package jp.belviren.aoss.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.belviren.aoss.util.AossLog;

/**
 * 端末固有ボタンを受信するクラス<br>
 */
class HomeButtonReceive extends BroadcastReceiver {

	final Aoss2ErrorActivity errorActivity;
	public HomeButtonReceive(Aoss2ErrorActivity _activity) {
		super();
		errorActivity = _activity;
	}

	/**
	 * 受信処理<br>
	 *  {@inheritDoc}
	 */
	@Override
	public void onReceive(
			final Context _context,
			final Intent _intent) {
		
		errorActivity.mHomeButtonDownReceived = true;
		AossLog.logDebug("HomeButtonReceived.");
	}
	
}
