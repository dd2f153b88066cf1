/*
 * Turns Wi-Fi on for an activity and waits until it can scan. disableApAndEnableWifi switches the
 * hotspot off through reflection and then requests Wi-Fi on. waitForWifiEnabled installs a
 * WifiScanHandler as the activity's timerHandler, shows a progress dialog that cannot be
 * cancelled, queues a 20-second timeout message and registers WifiStateReceiver2. The receiver,
 * the handler and this helper all work through the activity's timerHandler and dialog fields.
 * checkState reports whether Wi-Fi is currently enabled.
 */
package jp.belviren.aoss.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;

/**
 * WiFiを有効化するクラス。
 */
public final class WifiEnablingHelper extends BaseDialog {

    /** 呼び出し元 */
    final AossAbstractActivity activity;

    /** WiFi用再試行間隔[ミリ秒] */
    final long retryDelayMs = 500;

    /** タイムアウト[ミリ秒] */
    final long timeoutMs = 10 * 1000;

    /** 待ち時間[ミリ秒] */
    final long waitTimeoutMs = 10 * 1000;

    /** WiFi状態変化のブロードキャストレシーバ */
    WifiStateReceiver2 receiver = new WifiStateReceiver2(this);

    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     * @param context 呼び出し元のコンテキスト
     */
    public WifiEnablingHelper(AossAbstractActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * WiFi有効化の完了を待つ。
     * @param callback 終了後のコールバック
     */
    protected final void waitForWifiEnabled(WifiReadyCallback callback) {
        // The receiver posts its completion message to this handler, so the handler is installed
        // before the receiver is registered below.
        this.activity.timerHandler = new WifiScanHandler(this, callback);

        final ProgressDialog progDialog = new ProgressDialog(this.context);
        progDialog.setMessage(this.activity
                .getString(R.string.alert_info_wait));
        // Cannot be cancelled by the user; only the receiver or WifiScanHandler closes it.
        progDialog.setCancelable(false);
        progDialog.show();
        // Kept in the activity so WifiStateReceiver2 and WifiScanHandler can reach and dismiss it.
        this.activity.dialog = progDialog;

        // WiFi有効化タイムアウト
        this.activity.timerHandler.sendEmptyMessageDelayed(3, 20 * 1000);

        // IntentFilter設定
        final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so if Wi-Fi is already on, an ENABLED
        // intent arrives right away and finds the handler ready. WifiScanHandler unregisters the
        // receiver on success or timeout.
        this.activity.registerReceiver(this.receiver, filter);

    }

    @Override
    public final boolean checkState() {
        final WifiManager wm =
            (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
        AossLog.logDebug("wifiState = " + wm.getWifiState());
        // Only isWifiEnabled decides the result; the raw state number is just logged.
        return wm.isWifiEnabled();
    }

    /**
     * avoid "can't varidate wifi.". cancel wifi ap task.
     */
    protected final void disableApAndEnableWifi() {
        final WifiManager wm =
                (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
        // The hotspot methods are looked up by name at runtime because they are not part of
        // WifiManager's public API.
        final Class<? extends WifiManager> wmClass = wm.getClass();
        Method isWifiApEnabled;
        Method setWifiApEnabled;
        try {
            // check current ap state
            isWifiApEnabled = wmClass.getMethod("isWifiApEnabled");
            // set ap state disable
            setWifiApEnabled = wmClass.getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // The hotspot is switched off only when it is on. The empty WifiConfiguration just
            // fills the required argument.
            if ((Boolean) isWifiApEnabled.invoke(wm)) {
                AossLog.logDebug("Force to disable Wifi AP feature...");
                setWifiApEnabled.invoke(wm, new WifiConfiguration(), false);
            }
        } catch (SecurityException e) {
            // Each reflection failure is printed and then ignored, so a device without these
            // methods still goes on to enable Wi-Fi below.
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

        // enable wifi
        if (!wm.setWifiEnabled(true)) {
            // A false return is only logged; the wait and its timeout message still decide what
            // happens next.
            AossLog.logDebug("Can't varidate wifi.");
        }
    }
}
