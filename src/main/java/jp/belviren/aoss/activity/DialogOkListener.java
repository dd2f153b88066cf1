/*
 * Finishes the calling activity when the dialog button it is set on is pressed. It ignores which
 * button it was and acts just like DialogDismissListener.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * ダイアログのOKボタンリスナークラス。
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    /** 呼び出し元 */
    final AossAbstractActivity activity;
    
    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    DialogOkListener(AossAbstractActivity activity) {
        this.activity = activity;
    }
        
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
};
