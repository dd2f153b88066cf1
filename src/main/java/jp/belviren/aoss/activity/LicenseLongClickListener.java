/*
 * Long-click handler for LicenseActivity that consumes every long press.
 */
package jp.belviren.aoss.activity;

import android.view.View;

// ライセンス画面の長押しを消費するリスナ
/* package */ final class LicenseLongClickListener implements View.OnLongClickListener {
    final LicenseActivity activity;
    
    LicenseLongClickListener(LicenseActivity activity) {
        this.activity = activity;
    }
    
    public final boolean onLongClick(View view) {
        // Returning true marks the event handled, so no further long-click action such as a
        // context menu runs.
        return true;
    }
}
