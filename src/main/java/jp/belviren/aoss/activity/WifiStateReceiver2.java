/*
 * Listens for Wi-Fi state broadcasts while WifiEnablingHelper waits. On ENABLED it posts message 2
 * to the activity's timerHandler after retryDelayMs and closes the wait dialog; other states are
 * only logged.
 */
package jp.belviren.aoss.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.belviren.aoss.util.AossLog;

/**
 * WiFi状態の変化を受信するクラス。
 */
final class WifiStateReceiver2 extends BroadcastReceiver {
	/** 呼び出し元 */
	final WifiEnablingHelper owner;

	/**
	 * コンストラクタ。
	 * 
	 * @param owner
	 *            呼び出し元
	 */
	WifiStateReceiver2(WifiEnablingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast without the state extra is read as DISABLED, so it triggers nothing.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED);
		AossLog.logDebug("WifiStateReceiver " + "WifiState : " + wifiState);

		switch (wifiState) {
		// Each ENABLED broadcast posts another message, so repeated broadcasts queue repeated scan
		// attempts.
		case WifiManager.WIFI_STATE_ENABLED:
			// wifi有効化完了メッセージを送信

			owner.activity.timerHandler
					.sendEmptyMessageDelayed(2, owner.retryDelayMs);
			// The dialog field is not cleared here; WifiScanHandler clears it after a successful
			// scan.
			if (owner.activity.dialog != null) {
				owner.activity.dialog.dismiss();
			}
			break;
		}
	}
}
