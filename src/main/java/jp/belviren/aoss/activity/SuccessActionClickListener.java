package jp.belviren.aoss.activity;

import android.view.View;

/**
 * ボタン押下時に呼ばれるリスナークラス。
 */
final class SuccessActionClickListener implements View.OnClickListener {
    /** 呼び出し元 */
    final Aoss2SuccessActivity activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    SuccessActionClickListener(Aoss2SuccessActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the press to the activity's finishWithWatchdogRestart, so the screen's behaviour stays
     * in one place.
     */
    @Override
    public final void onClick(View view) {
        this.activity.finishWithWatchdogRestart();
    }
}
