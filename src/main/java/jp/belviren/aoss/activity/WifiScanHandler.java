/*
 * Drives the Wi-Fi wait that WifiEnablingHelper starts. Message 2, posted by WifiStateReceiver2
 * once Wi-Fi is enabled, starts a scan and retries every retryDelayMs until startScan succeeds. On
 * success it closes the wait dialog, runs the callback and unregisters the receiver. Message 3 is
 * the timeout queued by waitForWifiEnabled; if Wi-Fi is still off, it stops the retries, closes
 * the dialog, unregisters the receiver and shows an error.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;

/**
 * WiFi有効化後にスキャンを開始するハンドラクラス。
 * 
 */
final class WifiScanHandler extends Handler {
	/** 呼び出し元 */
	final WifiEnablingHelper owner;

	/** コールバック */
	final WifiReadyCallback callback;

	/**
	 * コンストラクタ。
	 * 
	 * @param owner
	 *            呼び出し元
	 * @param callback
	 *            コールバック
	 */
	WifiScanHandler(WifiEnablingHelper owner, WifiReadyCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		final WifiManager wm = (WifiManager) this.owner.activity
				.getSystemService(Context.WIFI_SERVICE);

		if (msg.what == 2) {
			// WiFi有効化完了後、スキャンを開始する
			if (wm.startScan()) {
				AossLog.logDebug("startScan() successed.");
				if (this.owner.activity.dialog != null) {
					this.owner.activity.dialog.dismiss();
					this.owner.activity.dialog = null;
				}
				this.callback.onWifiReady();
				owner.activity.unregisterReceiver(owner.receiver);

			} else {
				AossLog.logDebug("startScan() failed.");
				// Reposts itself, so with a 500 ms delay a scan is tried about twice a second
				// until it succeeds.
				this.sendEmptyMessageDelayed(2, this.owner.retryDelayMs);
			}
		} else if (msg.what == 3 && !wm.isWifiEnabled()) {
			// WiFi有効化タイムアウト時、待機ダイアログを閉じてエラーを表示
			AossLog.logDebug("failed wifi enabling.");
			// Pending retries are removed so no scan starts after the error is shown.
			removeMessages(2);
			this.owner.activity.dialog.dismiss();
			owner.activity.unregisterReceiver(owner.receiver);
			owner.activity.showErrorDialog(owner.activity
					.getString(R.string.error_pbc_aoss_unknown),
					owner.activity
							.getString(R.string.error_note_pbc_aoss_unknown));
		} else {
			// A timeout that arrives while Wi-Fi is on falls through here and gets only the
			// default dispatch.
			super.dispatchMessage(msg);
		}
	}
}
