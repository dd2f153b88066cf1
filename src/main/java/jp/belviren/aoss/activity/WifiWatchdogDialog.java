/*
 * Checks whether the Wi-Fi watchdog (the poor-network test) is on and, if so, acts according to
 * the shared StatusHolder state. checkState reads the secure setting that matches the API level.
 * show records in watchdogCheckResult which branch ran, as a code from 0 to 4. When unlocked, it
 * launches a separate watchdog switch app for a result; when locked, it builds the BaseDialog
 * whose buttons open the IP settings or continue.
 */
package jp.belviren.aoss.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;
import jp.belviren.aoss.util.StatusHolder;

// Wi-Fiウォッチドッグのエラーダイアログ
/* package */ final class WifiWatchdogDialog extends BaseDialog {
    final AossStartActivity activity;
    
    public WifiWatchdogDialog(AossStartActivity activity, Context context) {
        super(context);
        this.activity = activity;
        iconId = android.R.drawable.ic_dialog_alert;
        titleId = R.string.alert_title_wifi_watchdog;
        messageId = R.string.alert_info_wifi_watchdog;
        positiveButtonId = R.string.button_setting;
        negativeButtonId = R.string.button_ignore;
        positiveListener = new WifiIpSettingsListener(this, activity);
        negativeListener = new ContinueClickListener(this, activity);
        cancelListener = new CancelClickListener(this, activity);
        dismissListener = new WatchdogDismissListener(this, activity);
    }
    
    // Wi-Fiウォッチドッグが無効、または確認が不要ならtrue
    @Override
    protected final boolean checkState() {
        boolean isDisabled = true;
        int watchdogState = -1;

        // Before Ice Cream Sandwich, or once aoss2Dispatched is set, no setting is read and the
        // check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                activity.aoss2Dispatched == false) {
            try {
                // From Jelly Bean on, the poor-network test setting is read; on Ice Cream Sandwich
                // the wifi_watchdog_on setting is read instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        watchdogState = Settings.Secure.getInt(activity.getContentResolver(),
                                // WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLEDの利用可否はAPIバージョンで変える
                                // WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED
                                "wifi_watchdog_poor_network_test_enabled"
                        );
                    } catch (SettingNotFoundException e) {
                        // If the setting is missing, API 16 exactly assumes it is on and later
                        // levels assume it is off; for example, API 18 gets 0 and the check
                        // passes.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                            AossLog.logDebug(
                                    "WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED is not found so the feature may be enabled.");
                            watchdogState = 1;
                        } else {
                            AossLog.logDebug(
                                    "WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED is not found so the feature may be disabled.");
                            watchdogState = 0;
                        }
                    }
                    AossLog.logDebug("WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED = "
                            + watchdogState);
                } else {
                    watchdogState = Settings.Secure.getInt(activity.getContentResolver(),
                            // WIFI_WATCHDOG_ON
                            "wifi_watchdog_on");
                    AossLog.logDebug("WIFI_WATCHDOG_ON = " + watchdogState);
                }

                // Only a stored 0 counts as disabled; 1 or any other value makes show() act.
                isDisabled = (watchdogState == 0);
                
            } catch (SettingNotFoundException e) {
                // On Ice Cream Sandwich, a missing wifi_watchdog_on setting is logged and treated
                // as disabled.
                AossLog.logError("Can't get Wi-Fi watchdog state.", e);
                isDisabled = true;
            }
        }
        return isDisabled;
    }
    
    @Override
    public final Dialog show() {
        Dialog resultDialog = null;
        Intent intent = new Intent();

        // The StatusHolder instance is put into the activity and the result code reset to 0 before
        // any branch, so every call starts from a known value.
        activity.sharedState = StatusHolder.getInstance();
        activity.sharedState.watchdogCheckResult = 0;

        // Wi-Fiウォッチドッグが無効かをチェック
        if (!checkState()) {
            // locked chooses between launching the switch app (unlocked) and showing this dialog
            // (locked).
            if (!activity.sharedState.locked) {
                try {
                    // Wi-Fiウォッチドッグ切替アプリを起動する
                    intent.setClassName(
                            "jp.belviren.aoss.wifiWatchdogSwitch",
                            "jp.belviren.aoss.wifiWatchdogSwitch.WifiWatchdogSwitchActivity"
                    );
                    intent.putExtra("MODE", 0);
                    // The switch app runs with MODE 0 and request code 1234, so its answer comes
                    // back through the activity's onActivityResult. Result 1 is set only after
                    // startActivityForResult returns; any exception, such as the app not being
                    // installed, sets 2 instead.
                    activity.startActivityForResult(intent, 1234);
                    activity.sharedState.watchdogCheckResult = 1;
                } catch (Exception e) {
                    // 起動できない場合は無視
                    activity.sharedState.watchdogCheckResult = 2;
                }
            } else {
                activity.sharedState.watchdogCheckResult = 3;
                // createDialog is BaseDialog's builder; its dialog is the only non-null value this
                // method returns.
                resultDialog = createDialog();
            }
        } else {
            // With the watchdog off, result 4 is recorded and, if locked, scanning is marked true.
            activity.sharedState.watchdogCheckResult = 4;
            if (activity.sharedState.locked){
                activity.sharedState.scanning = true;
            }
        }
        return resultDialog;
    }
}
