/*
 * Progress dialog that waits while Wi-Fi is between states. checkState is true unless Wi-Fi is
 * enabling or disabling. createDialog shows a non-cancelable progress dialog, installs a
 * WaitHandler as the activity's handler, schedules a 20-second timeout and registers
 * WifiWaitStateReceiver. The receiver and handler then resume the checks once Wi-Fi settles, and
 * WaitDismissListener undoes the setup.
 */
package jp.belviren.aoss.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.BaseDialog;

// WiFiを待機する設定ダイアログ
/* package */ final class WifiWaitDialog extends BaseDialog {
    final AossStartActivity activity;
    final WifiWaitStateReceiver stateReceiver = new WifiWaitStateReceiver(this);
    
    public WifiWaitDialog(AossStartActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    protected final boolean checkState() {
        WifiManager wifiManager
            = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // For example, WIFI_STATE_ENABLING gives false, while ENABLED, DISABLED or UNKNOWN give
        // true.
        return (wifiState != WifiManager.WIFI_STATE_DISABLING
                && wifiState != WifiManager.WIFI_STATE_ENABLING);
    }
    
    @Override
    protected final Dialog createDialog() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(activity.getString(R.string.alert_info_wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new WaitCancelListener(this));
        progressDialog.setOnDismissListener(new WaitDismissListener(this));
        progressDialog.show();

        // The handler is replaced before the receiver is registered, since WifiWaitStateReceiver
        // posts to activity.handler and the sticky state broadcast can arrive right after
        // registration.
        activity.handler = new WaitHandler(this);
        // 1: 待機のタイムアウト
        activity.handler.sendEmptyMessageDelayed(1, 20000L);

        context.registerReceiver(stateReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        return progressDialog;
    }
}
