/*
 * Any broadcast delivered to this receiver, whatever its action, cancels timer 0 on the
 * controller's watchDog.
 */
package jp.belviren.aoss.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ApScanReceiver extends BroadcastReceiver {
	final AossWifiController connector;

	ApScanReceiver(AossWifiController aossWifiController) {
		this.connector = aossWifiController;
	}

	public final void onReceive(Context context, Intent intent) {
		AossLog.logDebug("ApScanBroadcastReceiver onReceive() : In");
		this.connector.watchDog.cancelTimer(0);
	}
}
