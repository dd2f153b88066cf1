/*
 * Button handler on AossSuccessActivity that closes it through finishWithWatchdogRestart.
 */
package jp.belviren.aoss.activity;

import android.view.View;

// 登録成功時のボタンのクリックリスナ
/* package */ final class SuccessClickListener implements View.OnClickListener {
    final AossSuccessActivity activity;
    
    SuccessClickListener(AossSuccessActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // The view argument is not used; any click ends the screen.
        activity.finishWithWatchdogRestart();
    }
}
