/*
 * Opens the system Wi-Fi settings screen when clicked. Aoss2HowToDeleteProfilesActivity1 is not
 * finished, so it stays underneath while settings is open.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Wi-Fi設定ボタン押下時に呼ばれるリスナークラス。
 *
 */
final class WifiSettingsClickListener2 implements View.OnClickListener {
    /** 呼び出し元 */
    final Aoss2HowToDeleteProfilesActivity1 activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元。
     */
    WifiSettingsClickListener2(Aoss2HowToDeleteProfilesActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only the action is set, so the system picks whichever activity handles the Wi-Fi
        // settings action.
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        this.activity.startActivity(intent);
    }
}
