/*
 * Timer handler for Aoss2MainActivity. Any message whose what is not 8 is logged as a timeout and
 * passed to the activity's asyncTask. Message 8 goes through normal Handler dispatch.
 */
package jp.belviren.aoss.activity;

import android.os.Handler;
import android.os.Message;

import jp.belviren.aoss.util.AossLog;

/**
 * タイムアウト時に呼ばれるハンドラークラス。
 *
 */
final class MainTimeoutHandler extends Handler {
    /** 呼び出し元 */
    final Aoss2MainActivity activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元。
     */
    MainTimeoutHandler(Aoss2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // 8以外のメッセージはタイムアウトとして扱う
        if (msg.what != 8) {
            AossLog.logError("Aoss2 is Timeout: "
                    + String.valueOf(msg.what));
            // Skipped when no task exists or it was already cancelled, so a late timer message
            // reaches no stopped task.
            if (this.activity.asyncTask != null
                    && !this.activity.asyncTask.isCancelled()) {
                this.activity.asyncTask.onTimeout();
            }
        } else {
            super.dispatchMessage(msg);
        }
    }

}
