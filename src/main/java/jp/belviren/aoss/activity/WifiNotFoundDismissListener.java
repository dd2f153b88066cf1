/*
 * Dismiss handler for WifiNotFoundDialog that re-enables the AOSS button whenever the dialog
 * closes, by a button or otherwise.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

// WiFiチェックダイアログが閉じられた際のリスナ
/* package */ final class WifiNotFoundDismissListener implements DialogInterface.OnDismissListener {
    final WifiNotFoundDialog owner;
    final AossStartActivity activity;
    
    WifiNotFoundDismissListener(WifiNotFoundDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        owner.activity.enableAossButton();
    }
}
