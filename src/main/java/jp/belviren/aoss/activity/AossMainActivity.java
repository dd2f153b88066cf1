/*
 * Runs one AOSS setup attempt on a background task and shows its progress. The task reports
 * progress through setAossStatus, which swaps layouts by status or, for status 6, asks about
 * static IP mode. It ends through goToNextActivity, which maps the result code to a success,
 * profile-deletion or error screen. Incoming calls are watched while the screen is up. Pausing
 * cancels the controller and the task. A back press lets the task end without navigating; when the
 * result is 1009, the profiles are still removed.
 */
package jp.belviren.aoss.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossAsyncTask;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.util.LocationUtil;
import jp.belviren.aoss.util.StatusHolder;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

/**
 * AOSS 無線子機設定用のアプリ
 * <p>AOSSにより無線子機を設定します。</p>
 */
public class AossMainActivity extends AossAbstractActivity {

    /**
     * Starts at 9, which maps to the plain layout set in onCreate; goToNextActivity also reads it
     * for location checks and records it in the result.
     */
    private int status = 9;
    private AlertDialog staticIpDialog = null;
    /**
     * Cleared by goToNextActivity and by onPause; onPause reads it to decide whether anything is
     * still running to cancel.
     */
    AossAsyncTask connectTask = null;
    /**
     * Set by the back key and reset on each resume; when true, goToNextActivity only cleans up.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトを設定する。
        setContentView(R.layout.layout_020_010);

        // スリープさせない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Keeps the screen on during setup, but only from API 17 up.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 着信通話を監視
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registered here and unregistered in onPause.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        AossInfo info = getIntent().getParcelableExtra(AossInfo.className);

        // Mode 0 starts a new run; mode 1 resumes with the AossInfo handed over, as when the
        // profile-deletion screen retries.
        if (info == null) {
            // 新規に処理開始
            connectTask = new AossAsyncTask(this);
            connectTask.execute(new Integer[] { Integer.valueOf(0) });
        } else {
            // 引き継いだAossInfoで処理再開
            connectTask = new AossAsyncTask(this, info);
            connectTask.execute(new Integer[] { Integer.valueOf(1) });
        }
    }

    /**
     * Field initializers run at construction, so the listener exists before onCreate registers it.
     */
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    /** ステータスに応じて画面表示を切り替える */
    private void updateLayout() {
        // Android OS 6.0以上かつ、[位置情報]が利用できない場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationUtil.isLocationAvailable(this)) {
            // On Android 6.0 and up without location, status 1 shows the plain layout instead of
            // the connect progress bar. For example, status 1 on API 23 with location off gives
            // layout_020_010, while with location on it gives layout_030_010 with only
            // ProgressBarConnect visible.
            switch (status) {
                case 0:
                case 1:
                case 9:
                    setContentView(R.layout.layout_020_010); // アニメーションなし版
                    break;
                case 2:
                    setContentView(R.layout.layout_030_010);
                    findViewById(R.id.ProgressBarConnect).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarStart).setVisibility(View.VISIBLE);
                    findViewById(R.id.ProgressBarExchange).setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                    setContentView(R.layout.layout_030_010); // アニメーション版
                    findViewById(R.id.ProgressBarConnect).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarStart).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarExchange).setVisibility(View.VISIBLE);
                    break;
                case 7:
                    setContentView(R.layout.layout_030_020);
                    break;

                // Status 6 is handled by setAossStatus; 8 and any other value leave the current
                // layout as it is.
                default:
                    break;
            }
        } else {
            switch (status) {
                case 0:
                case 9:
                    setContentView(R.layout.layout_020_010); // アニメーションなし版
                    break;
                case 1:
                    setContentView(R.layout.layout_030_010); // アニメーション版
                    findViewById(R.id.ProgressBarConnect).setVisibility(View.VISIBLE);
                    findViewById(R.id.ProgressBarStart).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarExchange).setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    setContentView(R.layout.layout_030_010); // アニメーション版
                    findViewById(R.id.ProgressBarConnect).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarStart).setVisibility(View.VISIBLE);
                    findViewById(R.id.ProgressBarExchange).setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                    setContentView(R.layout.layout_030_010); // アニメーション版
                    findViewById(R.id.ProgressBarConnect).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarStart).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ProgressBarExchange).setVisibility(View.VISIBLE);
                    break;
                case 7:
                    setContentView(R.layout.layout_030_020);
                    break;

                default:
                    break;
            }
        }
    }

    /** ステータス更新 */
    public final void setAossStatus(int newStatus) {
        // The status is stored even for 6, so a later updateLayout or a 1006 result sees it.
        status = newStatus;

        // 表示更新
        if (newStatus != 6) {
            updateLayout();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.alert_title_static_ip_mode);
            builder.setMessage(R.string.alert_info_static_ip_mode);
            builder.setPositiveButton(R.string.button_modify, new MainCancelClickListener(this));
            builder.setNegativeButton(R.string.button_not_modify, new MainRetryClickListener(this));
            builder.setOnKeyListener(new MainBackKeyListener(this));

            // Kept so onPause can dismiss it; otherwise it would stay attached to a paused
            // activity.
            staticIpDialog = builder.show();
        }
    }

    /** 総合結果画面へ遷移 */
    public final void goToNextActivity(AossResultState resultState, AossInfo info) {
        // AsyncTask終了
        connectTask = null;

        // スキャン状態だったら解除する
        StatusHolder holder = StatusHolder.getInstance();
        // The scanning flag is shared through StatusHolder, and it is reset only when the switch
        // activity actually started.
        if (holder.scanning) {
            Intent intent = new Intent();
            try {
                intent.setClassName(
                        "jp.belviren.aoss.wifiWatchdogSwitch",
                        "jp.belviren.aoss.wifiWatchdogSwitch.WifiWatchdogSwitchActivity");
                intent.putExtra("MODE", 1);
                startActivity(intent);
                holder.scanning = false;
            } catch (Exception e) {
                // WFWがないときはActivityが解決されずActivityNotFoundExceptionが上がるので読み捨て
            }
        }

        // 戻るキー押下後は画面遷移せず、プロファイルの削除のみ行う
        if (backPressed) {
            // Of all results, only 1009 leads to profile removal after a back press; every other
            // result is dropped.
            if (1009 == resultState.getResult()) {
                AossWifiController controller = AossWifiController.getInstance();
                // プロファイルの削除
                controller.removeAossProfiles(info);
            }

            return;
        }

        // Result 1006 becomes 1003 when the run stopped at status 0, or at status 1 on API 23+
        // with location unavailable. In either case the run goes to the error screen, since 1003
        // matches no other route.
        if (1006 == resultState.getResult()) {
            boolean locationError = false;
            if (0 == status) {
                locationError = true;
            } else if ((1 == status)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !LocationUtil.isLocationAvailable(this)) {
                // Android OS 6.0以上の端末で、位置情報が利用できない場合
                locationError = true;
            }
            if (locationError) {
                resultState.setResult(1003);
                info.setAossResult((byte) 1);
            }
        }

        // 結果を状態に記録する。
        resultState.setAossStatus(status);

        // 次画面クラスを求める。
        Class<?> nextActivity;
        // Results 0, 1008, 1009, 1010 and 1011 count as success; 1012 and 1013 go to the SSID
        // check screen; 1014 goes to the detail screen; every other code goes to the error screen.
        if ((0 == resultState.getResult())
                || (1011 == resultState.getResult())
                || (1008 == resultState.getResult())
                || (1009 == resultState.getResult())
                || (1010 == resultState.getResult())) {
            nextActivity = AossSuccessActivity.class;
        } else if ((1012 == resultState.getResult())
                || (1013 == resultState.getResult())) {
            nextActivity = AossHowToDeleteProfilesActivity1.class;
        } else if (1014 == resultState.getResult()) {
            nextActivity = AossHowToDeleteProfilesActivity2.class;
        } else {
            nextActivity = AossErrorActivity.class;
        }

        // 次画面へ遷移する。
        AossLog.logVerbose("--> " + getClass().getName() + ".nextActivity().");

        final Intent intent = new Intent(this, nextActivity);

        // データを格納する
        intent.putExtra(AossResultState.className, resultState);
        intent.putExtra(AossInfo.className, info);

        // Launched for a result so that onActivityResult can close this screen when the next one
        // reports back.
        startActivityForRequestNotifyFinish(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 終了要求を受けて自身も終了
        finish();
    }

    /**
     * 画面構成の変更時にレイアウトを再設定する
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The content view is set again for the current status, so the progress bar visibility is
        // applied once more.
        updateLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Recorded before super handles the key, so the still-running task finds it when it
            // reaches goToNextActivity.
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 通話状態を見るのをやめる
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stops call monitoring while the screen is not in front.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (staticIpDialog != null) {
            staticIpDialog.dismiss();
        }
        // 実行中のタスクを止める。
        // Read once: the task clears connectTask from its own thread when it reports a result.
        final AossAsyncTask task = connectTask;
        // The isCancelled check keeps a second pause from repeating the cancel sequence; the
        // controller is stopped before the task, so its work ends together with the background
        // thread.
        if ((null != task) && (false == task.isCancelled())) {
            // AOSS処理を中止
            AossWifiController controller = AossWifiController.getInstance();
            controller.cancelAll();
            task.cancel(true);
            // onCancelled runs only after doInBackground returns, so the wait and the native
            // exchange are released here.
            task.releaseWaiting();
            task.AossCancel();
        }
        // Cleared so a later pause skips the cancel sequence.
        connectTask = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 戻るキー押下状態を解除
        backPressed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
