/*
 * Dismiss handler for the Wi-Fi enabling progress dialog that stops the enabling sequence.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossLog;

// WiFiを強制でenable()させる際のプログレスダイアログをdismiss()された際のリスナ
/* package */ final class EnablingDismissListener implements DialogInterface.OnDismissListener {
    final WifiNotFoundDialog owner;
    
    EnablingDismissListener(WifiNotFoundDialog owner) {
        this.owner = owner;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        AossLog.logVerbose("--> " + this.getClass().getName() + " progressDialog onDismiss().");
        // Removing messages 2 and 3 stops a pending scan retry or timeout from firing after the
        // dialog is gone; unregistering the shared wifiStateReceiver ends the registration made in
        // ForceEnableWifiListener.
        owner.activity.handler.removeMessages(2);
        owner.activity.handler.removeMessages(3);
        owner.activity.unregisterReceiver(owner.wifiStateReceiver);
    }
}
