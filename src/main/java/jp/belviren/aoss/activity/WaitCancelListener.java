/*
 * Cancel handler for the Wi-Fi wait progress dialog that ends the activity through
 * finishWithWatchdogRestart.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossLog;

// WiFiを待機するダイアログのキャンセルリスナ
/* package */ final class WaitCancelListener implements DialogInterface.OnCancelListener {
    final WifiWaitDialog owner;
    
    WaitCancelListener(WifiWaitDialog owner) {
        this.owner = owner;
    }
    
    public final void onCancel(DialogInterface dialog) {
        // WifiWaitDialog builds the dialog with setCancelable(false), so this runs only when
        // cancel() is called on it.
        AossLog.logVerbose("--> " + this.getClass().getName() + " progressDialog onCancel().");
        owner.activity.finishWithWatchdogRestart();
    }
}
