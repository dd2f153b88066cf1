/*
 * Handles network-state broadcasts for a controller using the broadcast's NetworkInfo extra and
 * the current WifiInfo. Without a WifiManager, it cleans up the controller, stops timers 1 and 2,
 * and cancels everything. Otherwise it stores the detailed state on the controller. It stops
 * timers 1 and 2 once the state is CONNECTED, the supplicant is COMPLETED and the SSID matches. It
 * stops timer 3 when the state is FAILED and the supplicant is DORMANT.
 */
package jp.belviren.aoss.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import jp.belviren.aoss.value.Value4Debug;

final class NetworkStateReceiver extends BroadcastReceiver {
	final AossWifiController connector;
	/**
	 * SSID expected after connecting; null accepts any network.
	 */
	public String ssid;

	NetworkStateReceiver(AossWifiController aossWifiController) {
		this.ssid = null;
		this.connector = aossWifiController;
	}

	public final void onReceive(Context context, Intent intent) {
		AossLog.logDebug("AossNetworkStateChangeReceiver onReceive() : In");
		NetworkInfo nwinfo = intent.getParcelableExtra("networkInfo");
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// When Value4Debug.forceNullWifiManagerInNetworkReceiver is set, the teardown path below is forced.
		if (Value4Debug.forceNullWifiManagerInNetworkReceiver) {
			manager = null;
		}
		if (manager == null) {
			this.connector.cleanup();
			if (this.connector.watchDog.isActive(1)) {
				this.connector.watchDog.cancelTimer(1);
			}
			if (this.connector.watchDog.isActive(2)) {
				this.connector.watchDog.cancelTimer(2);
			}
			this.connector.cancelAll();
			return;
		}
		boolean ssidCheck = true;
		WifiInfo wifiInfo = manager.getConnectionInfo();
		AossLog.logDebug("SupplicantState : " + wifiInfo.getSupplicantState());
		AossLog.logDebug("SSID : " + (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "<null>"));
		this.connector.lastDetailedState = nwinfo.getDetailedState();
		AossLog.logDebug("DetailedState : " + String.valueOf(this.connector.lastDetailedState));
		if (this.connector.lastDetailedState == NetworkInfo.DetailedState.CONNECTED && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
			// Below API 17, ssidCheck keeps its initial true, so any completed connection stops
			// the timers without comparing SSIDs.
			if (Build.VERSION.SDK_INT >= 17) {
				AossLog.logInfo("connected@AossNetworkStateChangeReceiver");
				ssidCheck = this.ssid == null;
				if (!ssidCheck) {
					// The SSID may or may not be wrapped in double quotes on either side
					try {
						// Example: with ssid Net1 and a reported "\"Net1\"", the second test
						// matches; a null reported SSID throws here and leaves ssidCheck false.
						if (wifiInfo.getSSID().equals(this.ssid)) {
							ssidCheck = true;
						} else if (wifiInfo.getSSID().equals("\"" + this.ssid + "\"")) {
							ssidCheck = true;
						} else if (this.ssid.equals("\"" + wifiInfo.getSSID() + "\"")) {
							ssidCheck = true;
						}
					} catch (NullPointerException ignore) {
						ignore.printStackTrace();
					}
				}
			}
			if (ssidCheck) {
				if (this.connector.watchDog.isActive(1)) {
					this.connector.watchDog.cancelTimer(1);
				}
				if (this.connector.watchDog.isActive(2)) {
					this.connector.watchDog.cancelTimer(2);
				}
			}
		}
		// Timer 3 is stopped only for a failure while the supplicant is DORMANT; other failures
		// leave it running.
		if (nwinfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
			if (wifiInfo.getSupplicantState() == SupplicantState.DORMANT && this.connector.watchDog.isActive(3)) {
				this.connector.watchDog.cancelTimer(3);
			}
		}
	}
}
