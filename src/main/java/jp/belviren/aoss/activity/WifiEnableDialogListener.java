/*
 * Handles the button of the dialog shown while Wi-Fi is off. It asks WifiEnablingHelper to switch
 * the hotspot off and Wi-Fi on, then waits, with a WifiEnableCallback that reports back to
 * Aoss2HowToDeleteProfilesActivity1.
 */
package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * WiFi無効時のダイアログのボタンリスナークラス。
 */
final class WifiEnableDialogListener implements DialogInterface.OnClickListener {
    /** 呼び出し元 */
    final Aoss2HowToDeleteProfilesActivity1 activity;
    /** 呼び出し元のタスク */
    final WifiEnablingHelper task;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元のActivity
     * @param task 呼び出し元のタスク
     */
    WifiEnableDialogListener(Aoss2HowToDeleteProfilesActivity1 activity, WifiEnablingHelper task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Wi-Fi is requested first; the receiver that waitForWifiEnabled registers then picks up
        // the resulting state broadcast.
        this.task.disableApAndEnableWifi();
        final WifiReadyCallback callback = new WifiEnableCallback(this);
        this.task.waitForWifiEnabled(callback);
    }
}
