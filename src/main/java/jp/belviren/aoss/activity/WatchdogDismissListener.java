/*
 * Dismiss handler for WifiWatchdogDialog that re-enables the AOSS button however the dialog
 * closed.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossLog;

// Wi-Fiウォッチドッグダイアログが閉じられた際のリスナ
/* package */ final class WatchdogDismissListener implements DialogInterface.OnDismissListener {
    final WifiWatchdogDialog owner;
    final AossStartActivity activity;
    
    WatchdogDismissListener(WifiWatchdogDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        // Logged at error level on every dismissal, including a normal button press.
        AossLog.logError("--> " + this.getClass().getName() + " onDismissが呼ばれました。");
        owner.activity.enableAossButton();
    }
}
