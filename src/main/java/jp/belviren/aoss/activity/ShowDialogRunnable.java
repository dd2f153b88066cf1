/*
 * Creates and shows an AlertDialog from a prepared builder when run. It stores the dialog in the
 * activity's dialog field so other code can dismiss it later.
 */
package jp.belviren.aoss.activity;

import android.app.AlertDialog;
import android.view.WindowManager;

/**
 * ダイアログ実行クラス。
 */
final class ShowDialogRunnable implements Runnable {
    /** 呼び出し元 */
    final AossAbstractActivity activity;
    /** 構築用変数 */
    final AlertDialog.Builder builder;
    
    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     * @param builder 構築用
     */
    ShowDialogRunnable
            (AossAbstractActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }
    
    @Override
    public final void run() {
        // Stored before show is called, so the field holds the dialog even if showing it throws.
        this.activity.dialog = this.builder.create();
        try {
            this.activity.dialog.show();
        } catch (WindowManager.BadTokenException btex) {
            /*
             * Activityの終了後にダイアログを表示しようとして例外発生する場合あり。
             */
        }
    }
}
