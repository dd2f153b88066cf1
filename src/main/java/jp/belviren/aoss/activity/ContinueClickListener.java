/*
 * Negative-button handler for WifiWatchdogDialog that skips the watchdog setting and resumes the
 * AOSS checks.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

// 設定そのものをしないボタンのクリックリスナ
/* package */ final class ContinueClickListener implements DialogInterface.OnClickListener {
    final WifiWatchdogDialog owner;
    final AossStartActivity activity;
    
    ContinueClickListener(WifiWatchdogDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is set before runAossChecks because WifiWatchdogDialog.checkState returns true
        // while aoss2Dispatched is true, so a later watchdog check passes without reading
        // settings.
        owner.activity.aoss2Dispatched = true;
        owner.activity.runAossChecks();
    }
}
