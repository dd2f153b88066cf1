/*
 * Handler installed by WifiWaitDialog.createDialog as the activity's handler, acting on two
 * message codes. Code 1, the timeout, opens the error screen with 1001. Code 0, posted once Wi-Fi
 * has stayed disabled, resumes the checks. Other messages fall through to the default dispatch.
 */
package jp.belviren.aoss.activity;

import android.os.Handler;
import android.os.Message;

import jp.belviren.aoss.util.AossLog;

// WiFiを待機する設定ダイアログのHandlerクラス
/* package */ final class WaitHandler extends Handler {
    final WifiWaitDialog owner;
    
    WaitHandler(WifiWaitDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void dispatchMessage(Message msg) {
        AossLog.logVerbose("dispatchMessage() msg.what = " + msg.what);

        if (msg.what == 1) {
            AossStartActivity.startErrorActivity(owner.activity, 1001);
        } else if (msg.what == 0) {
            owner.activity.checkDialog.dismiss();
            
            // locked is cleared before runAossChecks, so the rerun sees it unlocked.
            owner.activity.sharedState.locked = false;
            owner.activity.runAossChecks();
        } else {
            super.dispatchMessage(msg);
        }
    }
}
