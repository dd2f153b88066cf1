/*
 * Receiver for Wi-Fi state broadcasts while WifiWaitDialog is shown.
 */
package jp.belviren.aoss.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.belviren.aoss.util.AossLog;

// WiFiを待機する設定ダイアログのBroadcastレシーバ
/* package */ final class WifiWaitStateReceiver extends BroadcastReceiver {
    final WifiWaitDialog owner;
    
    WifiWaitStateReceiver(WifiWaitDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_DISABLED);
        AossLog.logDebug("WifiStateReceiver WifiState : " + wifiState);

        // DISABLED is acted on after a one-second delay through message 0, and any later state
        // other than DISABLED or ENABLED removes it. For example, DISABLED followed by ENABLING
        // within 1000 ms leaves nothing pending. ENABLED resumes the checks at once.
        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            owner.activity.handler.sendEmptyMessageDelayed(0, 1000L);
        } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            owner.activity.checkDialog.dismiss();
            
            // locked is cleared before runAossChecks, as in the message 0 path of WaitHandler.
            owner.activity.sharedState.locked = false;
            owner.activity.runAossChecks();
        } else {
            owner.activity.handler
                    .removeMessages(0);
        }
    }
}
