package jp.belviren.aoss.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiStateReceiver extends BroadcastReceiver {
	final AossWifiController connector;

	private WifiStateReceiver(AossWifiController aossWifiController) {
		this.connector = aossWifiController;
	}

	WifiStateReceiver(AossWifiController aossWifiController, byte b) {
		this(aossWifiController);
	}

	public final void onReceive(Context context, Intent intent) {
		// 3 is WIFI_STATE_ENABLED and 1 is WIFI_STATE_DISABLED. A broadcast without the extra
		// counts as disabled and cancels timer 5.
		int wifiState = intent.getIntExtra("wifi_state", 1);
		AossLog.logDebug("WifiStateReceiver WifiState : " + wifiState);
		if (wifiState == 3 && this.connector.watchDog.isActive(6)) {
			this.connector.watchDog.cancelTimer(6);
		}
		if (wifiState == 1 && this.connector.watchDog.isActive(5)) {
			this.connector.watchDog.cancelTimer(5);
		}
	}
}
