/*
 * Base class for the AOSS screens, adding a chained-finish protocol and shared helpers.
 * startActivityForRequestNotifyFinish opens the next screen with request code 1 and sets
 * finishRequested. When that screen ends through finishWithWatchdogRestart it returns result 1,
 * and onActivityResult here then runs finishWithWatchdogRestart as well, so a stack of screens
 * closes one after another. finishWithWatchdogRestart also launches the WifiWatchdogSwitch
 * activity when StatusHolder reports a scan in progress. The other helpers look up saved Wi-Fi
 * configurations, show dialogs through the shared dialog field, stop timer messages and try to end
 * the app's process; the lifecycle overrides only log.
 */
package jp.belviren.aoss.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.StatusHolder;
import jp.belviren.aoss.value.AossProcessAdjust;

/**
 * AOSS によって共有される基底クラスです。
 */
public abstract class AossAbstractActivity extends Activity {

    /** 遷移先からの終了通知を待っているかどうかのフラグ。 */
    private boolean finishRequested = false;

    /** タイマー処理。 */
    Handler timerHandler = null;

    /** UI用ハンドラ */
    protected Handler uiHandler = new Handler();
    /** ダイアログ */
    protected AlertDialog dialog = null;

    /**
     * ConfiguredNetworks をすべて調べて、該当する WifiConfiguration を見つけます。
     * <p>
     * 
     * @param wifiManager
     *            WifiManager インスタンス
     * @param ssid
     *            探したい SSID
     * @return 見つかった WifiConfiguration。見つからない場合は null
     */
    public static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
        // getConfiguredNetworks can return null, for example while Wi-Fi is off, hence the check
        // below.
        List<WifiConfiguration> listWifiCfg = wifiManager.getConfiguredNetworks();
        if (listWifiCfg == null) {
            // Wi-Fi が無効な場合などは一覧が取得できない
            return null;
        }
        for (WifiConfiguration wc : listWifiCfg) {
            // This is an exact string match against WifiConfiguration.SSID, which Android stores
            // in double quotes for UTF-8 names, so ssid must be given in the same form. The first
            // match in list order is returned.
            if (wc.SSID.equals(ssid)) {
                return wc;
            }
        }
        return null;
    }

    /**
     * 親クラスの onActivityResult() を呼び出します。
     * <p>
     * 
     * @param requestCode
     *            リクエストコード
     * @param resultCode
     *            結果コード
     * @param data
     *            結果として返されたインテント
     */
    public final void superOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets subclasses such as Aoss2MainActivity reach Activity.onActivityResult while
        // bypassing the chained-finish check in this class's override.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 別の画面に遷移する際に、呼び出し前の画面で終了の通知が来たかどうかチェックするためのフラグを設定する。
     * <p>
     * ・上位画面で終了イベントが来たかどうかチェックするためのフラグを設定する。
     * ・startActivityForResult() を呼び出す。
     * 
     * @param intent
     *            インテント
     */
    protected final void startActivityForRequestNotifyFinish(Intent intent) {
        AossLog.logVerbose("--> " + this.getClass().getName() + ".startActivityForRequestNotifyFinish(intent).");
        // Request code 1 here is the code that onActivityResult compares against; the flag stays
        // set until clearRequestNotifyFinish is called.
        finishRequested = true;
        startActivityForResult(intent, 1);
    }

    /**
     * エラーダイアログを表示します。
     * <p>
     * 
     * @param title
     *            タイトル文字列
     * @param message
     *            メッセージ文字列
     */
    public final void showErrorDialog(String title, String message) {
        // アプリログにメッセージを出す。
        AossLog.logWarn(message);

        // Only one dialog is kept, so any earlier one is dismissed before a new one is built.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        DialogInterface.OnClickListener listenerOk = new DialogOkListener(this);
        DialogInterface.OnCancelListener listenerCancel = new DialogCancelListener(this);

        builder.setPositiveButton(getString(R.string.button_exit), listenerOk);
        builder.setOnCancelListener(listenerCancel);

        // キャンセル無効にする。
        builder.setCancelable(false);

        // The dialog is shown at once on the calling thread and stored in dialog, so that a later
        // call can dismiss it.
        dialog = builder.show();
    }

    /**
     * ダイアログを表示します。
     * <p>
     * 
     * @param title
     *            タイトル文字列
     * @param message
     *            メッセージ文字列
     * @param positiveLabel
     *            ボタン文言
     * @param positiveListener
     *            「上の」ボタンに対応するリスナーです。
     * @param negativeLabel
     *            ボタン文言
     */
    public final void showDialog(String title, String message, final String positiveLabel,
            DialogInterface.OnClickListener positiveListener, String negativeLabel) {

        // Same single-dialog rule as showErrorDialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // A null title or message is simply left off the dialog.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(positiveLabel, positiveListener);
        builder.setNegativeButton(negativeLabel, new DialogDismissListener(this));

        // Instead of showing the dialog here, the builder is posted to uiHandler, which was
        // created with the activity and so runs the Runnable on the main thread's looper; this
        // lets callers that are not on the main thread use this method.
        uiHandler.post(new ShowDialogRunnable(this, builder));
    }

    /**
     * AOSS のプロセスを落とす。
     * <p>
     * 
     */
    protected final void terminateAossProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        AossLog.logVerbose("Aoss process : " + getPackageName());

        // killBackgroundProcesses()関数を設定回数だけ呼び出す。
        for (int i = 0; i < AossProcessAdjust.getInstance().getRetryTerminateProcess(); i++) {
            // The loop runs getRetryTerminateProcess times, and a count of zero or less makes no
            // attempt at all.
            AossLog.logDebug("Try terminate Aoss process. ");

            try {

                Class<?> amClass = am.getClass();
                Class<?>[] amMethodParameterTypes = new Class<?>[] { String.class };
                // killBackgroundProcesses(String) is looked up by reflection. If the method is
                // absent, the NoSuchMethodException branch falls back to restartPackage with the
                // same package name. Invocation and access failures are only logged, and the loop
                // continues.
                Method method = amClass.getMethod("killBackgroundProcesses", amMethodParameterTypes);
                Object[] amMethodParameters = { getPackageName() };
                method.invoke(am, amMethodParameters);

            } catch (NoSuchMethodException e) {
                AossLog.logInfo("killBackgourndProcesses was not found. I call restartPackage() instead.");
                am.restartPackage(getPackageName());
            } catch (InvocationTargetException e) {
                AossLog.logError("killBackgroundProcesses invoke outbreak exception.", e);
            } catch (IllegalAccessException e) {
                AossLog.logInfo("killbackgroundProcesses invoke outbreak exception.", e);
            }

            try {
                // Each attempt is followed by a sleep of the configured interval on the calling
                // thread; reaching the log below means the process was still alive after that
                // wait.
                Thread.sleep(AossProcessAdjust.getInstance().getRetryTerminateProcessInterval());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            AossLog.logVerbose("Failed terminate Aoss process.");
        }

    }

    /**
     * 必要なら WifiWatchdogSwitch を呼び出し、結果を設定してアクティビティを終了します。
     * <p>
     */
    protected final void finishWithWatchdogRestart() {
        StatusHolder holder = StatusHolder.getInstance();

        // The watchdog activity is started only while StatusHolder marks a scan. The flag is
        // cleared only when startActivity returns normally, so a failure, such as the other
        // package not being installed, leaves it set for the next call.
        if (holder.scanning) {
            Intent intent = new Intent();

            try {
                // WifiWatchdogSwitchを呼び出す
                intent.setClassName("jp.belviren.aoss.wifiWatchdogSwitch",
                        "jp.belviren.aoss.wifiWatchdogSwitch.WifiWatchdogSwitchActivity");
                intent.putExtra("MODE", 1);
                startActivity(intent);
                // スキャン中の情報をクリアする
                holder.scanning = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Result 1 is the finish request that onActivityResult on the previous screen reacts to,
        // and it is set whether or not the watchdog activity was started.
        setResult(1);
        finish();
    }

    /**
     * 別の画面に遷移した際に、終了の通知が来るか調べます。
     * <p>
     * 
     * @return 別の画面が finish するときに true を返す。
     */
    protected final boolean isRequestNotifyFinish() {
        // Returns true from the first startActivityForRequestNotifyFinish call until
        // clearRequestNotifyFinish; nothing in this class clears the flag when a screen returns.
        return finishRequested;
    }

    /**
     * 終了通知が来たときにフラグをクリアします。
     * <p>
     */
    protected final void clearRequestNotifyFinish() {
        finishRequested = false;
    }

    /**
     * Wi-Fiの利用可否を調べます。
     * 
     * @return 利用可なら true 、さもなくば false
     */
    protected final boolean isWifiEnabled() {

        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        return manager.isWifiEnabled();
    }

    /**
     * タイマの動作を停止します。
     * <p>
     */
    protected final void removeTimerMessages() {
        // timerHandler starts null and is not assigned in this class, so this does nothing until a
        // subclass sets it; only messages 2 and 3 are removed.
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
            timerHandler.removeMessages(3);
        }
    }

    /**
     * 復帰時の処理です。
     * <p>
     * 
     * 
     * @param requestCode
     *            要求コード
     * @param resultCode
     *            復帰理由コード
     * @param data
     *            に関する補足情報
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AossLog.logVerbose("--> " + getClass().getName() + ".onActivityResult(" + requestCode + ", " + resultCode + ").");
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must be 1, meaning a finish request from a screen opened by
        // startActivityForRequestNotifyFinish; any other result leaves this screen open.
        if (requestCode == 1 && resultCode == 1) {
            // 遷移先からの終了通知であるとき
            finishWithWatchdogRestart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AossLog.logVerbose("--> " + getClass().getName() + ".onConfigurationChanged(" + newConfig + ").");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AossLog.logVerbose("--> " + getClass().getName() + ".onCreate().");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AossLog.logVerbose("--> " + getClass().getName() + ".onDestroy().");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AossLog.logVerbose("--> " + getClass().getName() + ".onPause().");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AossLog.logVerbose("--> " + getClass().getName() + ".onResume().");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AossLog.logVerbose("--> " + getClass().getName() + ".onStart().");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AossLog.logVerbose("--> " + getClass().getName() + ".onStop().");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Android 4.0以上でHomeボタンを無効にする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // From API 14, the action bar's home button is disabled on each focus change;
            // activities without an action bar return null and are skipped.
            if (getActionBar() != null) {
                getActionBar().setHomeButtonEnabled(false);
            }

        }

    }

}
