/*
 * Positive-button handler for WifiWatchdogDialog that closes it and opens the system Wi-Fi IP
 * settings.
 */
package jp.belviren.aoss.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

// Wi-Fi設定を呼び出すクリックリスナ
/* package */ final class WifiIpSettingsListener implements DialogInterface.OnClickListener {
    final WifiWatchdogDialog owner;
    final AossStartActivity activity;
    
    WifiIpSettingsListener(WifiWatchdogDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The flag is set before startActivity and reset if no activity handles
        // ACTION_WIFI_IP_SETTINGS, so it stays true only when the settings screen was launched.
        owner.activity.wifiWatchdogSettingsStarted = true;
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK opens the settings in a task of its own.
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            owner.activity.startActivity(wifiSettingsIntent);
        } catch (ActivityNotFoundException e) {
            owner.activity.wifiWatchdogSettingsStarted = false;
        }
    }
}
