/*
 * Closes the calling activity when its dialog is cancelled, for example with the back button, so
 * the screen does not stay open without its dialog.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * キャンセル時の挙動リスナークラス。
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /** 呼び出し元 */
    final AossAbstractActivity activity;
    
    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    DialogCancelListener(AossAbstractActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
};
