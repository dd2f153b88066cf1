package jp.belviren.aoss.activity;

import android.view.View;

/**
 * ボタン押下時に呼ばれるリスナークラス。
 */
final class ActionClickListener implements View.OnClickListener {
    /** 呼び出し元のActivity */
    final Aoss2HowToDeleteProfilesActivity2 activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元のActivity
     */
    ActionClickListener(Aoss2HowToDeleteProfilesActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Passes the press to the activity's finishWithWatchdogRestart, so the behaviour stays in the activity.
     */
    @Override
    public final void onClick(View view) {
        this.activity.finishWithWatchdogRestart();
    }
}
