/*
 * Negative-button handler for WifiNotFoundDialog that ends the activity through
 * finishWithWatchdogRestart instead of enabling Wi-Fi.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

// アプリを終了ボタンのクリックリスナ
/* package */ final class ExitClickListener implements DialogInterface.OnClickListener {
    final WifiNotFoundDialog owner;
    final AossStartActivity activity;
    
    ExitClickListener(WifiNotFoundDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    /**
     * The dialog argument and button index are not used; the exit is the same however this is
     * reached.
     */
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.finishWithWatchdogRestart();
    }
}
