/*
 * Cancel handler for the Wi-Fi enabling progress dialog that ends the activity through
 * finishWithWatchdogRestart.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossLog;

// WiFiを強制でenable()させる際のプログレスダイアログをキャンセルされた際のリスナ
/* package */ final class EnablingCancelListener implements DialogInterface.OnCancelListener {
    final WifiNotFoundDialog owner;
    
    EnablingCancelListener(WifiNotFoundDialog owner) {
        this.owner = owner;
    }
    
    /**
     * ForceEnableWifiListener builds that dialog with setCancelable(false), so the back key does
     * not land here; only a cancel() call does.
     */
    public final void onCancel(DialogInterface dialog) {
        AossLog.logVerbose("--> " + this.getClass().getName() + " progressDialog onCancel().");
        owner.activity.finishWithWatchdogRestart();
    }
}
