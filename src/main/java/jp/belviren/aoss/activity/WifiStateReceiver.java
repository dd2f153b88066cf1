/*
 * Receiver for Wi-Fi state broadcasts while ForceEnableWifiListener waits for Wi-Fi to come up.
 */
package jp.belviren.aoss.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossProcessAdjust;

// WiFiを強制でenable()させる際のBroadcastレシーバ
/* package */ final class WifiStateReceiver extends BroadcastReceiver {
    final WifiNotFoundDialog owner;
    
    WifiStateReceiver(WifiNotFoundDialog owner) {
        this.owner = owner;
    }
    
    public final void onReceive(Context context, Intent intent) {
        // A missing state extra defaults to DISABLED and is ignored. Only ENABLED schedules
        // message 2, at the standby interval, on the activity handler that ForceEnableWifiListener
        // installs.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        AossLog.logDebug("WifiStateReceiver WifiState : " + wifiState);

        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            // startScan()はHandler側で遅延実行する
            owner.activity.handler.sendEmptyMessageDelayed(2,
                    AossProcessAdjust.getInstance().getWifiStandbyIntervalTime());
        }
    }
}
