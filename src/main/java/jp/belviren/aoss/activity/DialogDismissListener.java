/*
 * Closes the calling activity when any dialog button is pressed. The which argument is ignored, so
 * positive, negative and neutral buttons all finish the screen.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * ダイアログのボタン押下時に画面を終了するリスナークラス。
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    /** 呼び出し元 */
    final AossAbstractActivity activity;
    
    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    DialogDismissListener(AossAbstractActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
};
