/*
 * Dismiss handler for the Wi-Fi wait progress dialog that undoes what WifiWaitDialog.createDialog
 * set up.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossLog;

// WiFiを待機するダイアログのdismissリスナ
/* package */ final class WaitDismissListener implements DialogInterface.OnDismissListener {
    final WifiWaitDialog owner;
    
    WaitDismissListener(WifiWaitDialog owner) {
        this.owner = owner;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        AossLog.logVerbose("--> " + this.getClass().getName() + " progressDialog onDismiss().");
        // Unregisters through owner.context, the same context used for registration; removing
        // messages 1 and 0 stops the 20-second timeout and the delayed resume from firing after
        // the dialog closes.
        owner.context.unregisterReceiver(owner.stateReceiver);
        owner.activity.handler.removeMessages(1);
        owner.activity.handler.removeMessages(0);
    }
}
