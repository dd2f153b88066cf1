/*
 * Dialog click handler that WifiWatchdogDialog sets as its cancel listener; it only cancels the
 * dialog.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

// キャンセルボタンのクリックリスナ
/* package */ final class CancelClickListener implements DialogInterface.OnClickListener {
    final WifiWatchdogDialog owner;
    final AossStartActivity activity;
    
    CancelClickListener(WifiWatchdogDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // cancel() closes the dialog by way of dismiss, so the dialog's dismiss listener still
        // runs.
        dialog.cancel();
    }
}
