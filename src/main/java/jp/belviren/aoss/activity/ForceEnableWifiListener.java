/*
 * Positive-button handler for WifiNotFoundDialog that turns Wi-Fi on and waits for it. It first
 * switches off the portable hotspot through hidden WifiManager methods. It then calls
 * setWifiEnabled(true), installs a WifiEnablingHandler as the activity's handler, shows a
 * non-cancelable progress dialog, schedules the timeout message 3 and registers the dialog's
 * WifiStateReceiver. The receiver posts message 2 once Wi-Fi is enabled, and the handler then
 * scans and resumes the checks or reports failure.
 */
package jp.belviren.aoss.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossProcessAdjust;

// WiFi強制ONボタンのクリックリスナ
/* package */ final class ForceEnableWifiListener implements DialogInterface.OnClickListener {
    final WifiNotFoundDialog owner;
    final AossStartActivity activity;
    
    ForceEnableWifiListener(WifiNotFoundDialog owner, AossStartActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        WifiManager wifiManager = (WifiManager) owner.activity.getSystemService(Context.WIFI_SERVICE);
        Class<?> klass = wifiManager.getClass();
        
        try {
            // isWifiApEnabled and setWifiApEnabled are not public API, so they are looked up by
            // reflection; if either is missing or fails, the exception is printed and Wi-Fi
            // enabling still proceeds.
            Method isWifiApEnabledMethod = klass.getMethod("isWifiApEnabled");
            Method setWifiApEnabledMethod = klass.getMethod("setWifiApEnabled", new Class[] {
                    WifiConfiguration.class, boolean.class });
            boolean wifiApState = ((Boolean) isWifiApEnabledMethod.invoke(wifiManager)).booleanValue();
            
            if (wifiApState) {
                AossLog.logVerbose("Force to disable Wifi AP feature...");
                setWifiApEnabledMethod.invoke(wifiManager, new WifiConfiguration(), false);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        // The result is only logged; the wait below runs either way, and the timeout reports
        // failure if Wi-Fi never comes up.
        boolean result = wifiManager.setWifiEnabled(true);
        
        if (!result) {
            AossLog.logVerbose("Can't varidate wifi.");
        }
        
        // The handler is installed before the receiver is registered because WifiStateReceiver
        // posts to activity.handler.
        owner.activity.handler = new WifiEnablingHandler(owner);
        
        ProgressDialog progressDialog = new ProgressDialog(owner.context);
        progressDialog.setTitle(R.string.alert_title_wifi_enabling);
        progressDialog.setMessage(owner.activity.getString(R.string.alert_info_wifi_enabling));
        progressDialog.setCancelable(false);
        
        progressDialog.setOnCancelListener(new EnablingCancelListener(owner));
        progressDialog.setOnDismissListener(new EnablingDismissListener(owner));
        progressDialog.show();
        // WifiEnablingHandler dismisses checkDialog, so it must hold this progress dialog before any
        // message arrives.
        owner.activity.checkDialog = progressDialog;
        
        // 3: Wi-Fi有効化のタイムアウト
        owner.activity.handler.sendEmptyMessageDelayed(3,
                AossProcessAdjust.getInstance().getWifiEnablingWatchDogTime() + AossProcessAdjust.getInstance().getWifiStanbyWatchDogTime());
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so onReceive can run right after this
        // call. The timeout posted above is the sum of the enabling and standby watchdog times;
        // for example, 10000 + 5000 gives 15000 ms.
        owner.activity.registerReceiver(owner.wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }
}
