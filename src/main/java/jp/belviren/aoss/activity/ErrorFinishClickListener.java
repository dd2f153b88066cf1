/*
 * Finishes AossErrorActivity when the view it is set on is clicked. The clicked view itself is not
 * looked at, so any button using it closes the error screen.
 */
package jp.belviren.aoss.activity;

import android.view.View;

/**
 * エラー画面のボタン押下時に画面を終了するリスナークラス。
 */
final class ErrorFinishClickListener implements View.OnClickListener {
    /** 呼び出し元 */
    final AossErrorActivity activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    ErrorFinishClickListener(AossErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
