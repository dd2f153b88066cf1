/*
 * Handler installed by ForceEnableWifiListener while Wi-Fi is being forced on. Message 2, posted
 * by WifiStateReceiver once Wi-Fi is enabled, tries startScan and reposts itself at the standby
 * interval until a scan starts; message 3 is the overall timeout. Success dismisses checkDialog,
 * clears locked and reruns the AOSS checks. The timeout stops retries, dismisses the dialog and
 * opens the error screen with 1001.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossProcessAdjust;

// WiFi機能の強制有効化時のHandlerクラス
/* package */ final class WifiEnablingHandler extends Handler {
    final WifiNotFoundDialog owner;
    
    WifiEnablingHandler(WifiNotFoundDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void dispatchMessage(Message msg) {
        if (msg.what == 2) {
            WifiManager wifiManager = (WifiManager) owner.activity.getSystemService(Context.WIFI_SERVICE);
            boolean result = wifiManager.startScan();
            
            if (result) {
                AossLog.logDebug("startScan() successed.");
                
                // checkDialog holds the enabling progress dialog, so dismissing it runs
                // EnablingDismissListener, which removes messages 2 and 3 and unregisters the
                // receiver.
                owner.activity.checkDialog.dismiss();
                
                owner.activity.sharedState.locked = false;
                owner.activity.runAossChecks();
                
            } else {
                AossLog.logDebug("startScan() failed.");
                sendEmptyMessageDelayed(2,
                        AossProcessAdjust.getInstance().getWifiStandbyIntervalTime());
                return;
            }
        } else if (msg.what == 3) {
            AossLog.logDebug("failed wifi enabling.");
            // Retries are removed first, so a queued message 2 cannot resume the checks after the
            // error screen starts.
            removeMessages(2);
            
            owner.activity.checkDialog.dismiss();
            AossStartActivity.startErrorActivity(owner.activity, 1001);
            
        } else {
            super.dispatchMessage(msg);
        }
    }
}
