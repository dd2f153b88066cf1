/*
 * Receiver for Wi-Fi state broadcasts. It stops watchdog timer 6 when Wi-Fi reports enabled and
 * timer 5 when it reports disabled, each only while that timer is running; states such as enabling
 * or disabling change nothing.
 */
package jp.belviren.aoss.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {
	final AossWifiController connector;

	WifiStateReceiver(AossWifiController aossWifiController) {
		this.connector = aossWifiController;
	}

	public final void onReceive(Context context, Intent intent) {
		// A broadcast without the extra counts as disabled and cancels timer 5.
		int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
		AossLog.logDebug("WifiStateReceiver WifiState : " + wifiState);
		// For example, wifi_state ENABLED while timer 6 is inactive does nothing.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED && this.connector.watchDog.isActive(6)) {
			this.connector.watchDog.cancelTimer(6);
		}
		if (wifiState == WifiManager.WIFI_STATE_DISABLED && this.connector.watchDog.isActive(5)) {
			this.connector.watchDog.cancelTimer(5);
		}
	}
}
