/*
 * Error dialog shown when Wi-Fi is off, built by filling BaseDialog's icon, text, button and
 * listener fields. The positive button forces Wi-Fi on through ForceEnableWifiListener, the
 * negative one exits, and dismissal re-enables the AOSS button. checkState reports whether Wi-Fi
 * is enabled.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiManager;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;

// Wi-Fiが有効でない時のエラーダイアログ
/* package */ final class WifiNotFoundDialog extends BaseDialog {
    final AossStartActivity activity;
    /**
     * One receiver instance per dialog, so ForceEnableWifiListener registers, and
     * EnablingDismissListener unregisters, the same object.
     */
    final WifiStateReceiver wifiStateReceiver = new WifiStateReceiver(this);
    
    public WifiNotFoundDialog(AossStartActivity activity, Context context) {
        super(context);
        this.activity = activity;
        iconId = android.R.drawable.ic_dialog_alert;
        titleId = R.string.alert_title_wifi_not_found;
        messageId = R.string.alert_info_wifi_not_found;
        positiveButtonId = R.string.button_force_enable;
        negativeButtonId = R.string.button_exit;
        positiveListener = new ForceEnableWifiListener(this, activity);
        negativeListener = new ExitClickListener(this, activity);
        dismissListener = new WifiNotFoundDismissListener(this, activity);
    }
    
    @Override
    public final boolean checkState() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Only the raw state is logged; the result uses isWifiEnabled, which is true only in the
        // enabled state.
        AossLog.logDebug("wifiState = " + wifiManager.getWifiState());
        return wifiManager.isWifiEnabled();
    }
}
