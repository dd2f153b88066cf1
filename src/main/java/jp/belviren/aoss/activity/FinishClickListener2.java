/*
 * Finishes Aoss2HowToDeleteProfilesActivity1 when the view it is attached to is clicked. The
 * clicked view is not used, so any button using it closes that screen.
 */
package jp.belviren.aoss.activity;

import android.view.View;

/**
 * ボタン押下時に画面を終了するリスナークラス。
 *
 */
final class FinishClickListener2 implements View.OnClickListener {
    /** 呼び出し元 */
    final Aoss2HowToDeleteProfilesActivity1 activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元。
     */
    FinishClickListener2(Aoss2HowToDeleteProfilesActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
