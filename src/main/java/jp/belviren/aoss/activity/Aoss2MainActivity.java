/*
 * Drives one AOSS2 run on screen. onCreate starts an Aoss2AsyncTask, with argument 0 when there is
 * no Aoss2Info extra and argument 1 when there is one. The task reports progress through setStep,
 * and refreshView redraws the progress text and rearms a per-step timeout on handler, whose
 * message what is the step number. The task ends by calling handleResult, which cancels the
 * pending timeout and then opens the success, profile-deletion or error screen, unless the user
 * pressed Back or left a no-history launch. step and previousStep are shared by refreshView and
 * handleResult so that the right timeout message can be removed. onPause and onResume pair the
 * call-state listener with the task's pause and deactivate calls.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.Aoss2AsyncTask;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.Aoss2ResultState;

/**
 * AOSS2 実行中画面
 */
public class Aoss2MainActivity extends AossAbstractActivity {
    // 画面経過
    private int step = 0;
    // 1つ前のステップ保存
    private int previousStep = 0;
    // 非同期処理クラス
    Aoss2AsyncTask asyncTask;
    // Back Key を押下して終了したかどうか
    private boolean backKeyDown = false;
    // HOME key を押して終了したかどうか
    private boolean userLeaveHint = false;
    // タイマ管理
    private Handler handler = new MainTimeoutHandler(this);
    // Call発着信
    private PhoneStateListener phoneStateListener = new CallStateListener2(this);

    /**
     * 画面を表示する
     */
    private void refreshView() {
        // Each call inflates the layout again, so every view lookup below is repeated and the
        // version label and progress image are reset before the step-specific changes; this is
        // also why onConfigurationChanged can simply call this method.
        AossLog.logDebug("displayChange() is Called");
        // レイアウト設定
        setContentView(R.layout.layout_2010_010);

        // バージョン表示
        TextView text = (TextView) findViewById(R.id.AOSS2_version);
        text.setText("Version " + AossWifiController.getInstance().getAppVersionName());
        // テキスト表示
        TextView textProgress = (TextView) findViewById(R.id.TextViewAoss2Progress);

        // 進捗プログレス
        ImageView imageProgress = (ImageView) findViewById(R.id.ImageViewAoss2Progress);
        // The connect image is the default; only step 1 switches it to the searching image in the
        // switch below.
        imageProgress.setImageResource(R.drawable.aoss2_connect);

        // タイムアウトを処理する。
        if ((step != previousStep) && (step != 8)) {
            // タイマを解除する。
            handler.removeMessages(previousStep);
            AossLog.logVerbose("removeTimer[" + String.valueOf(previousStep) + "]");

            // タイマを発動する。
            previousStep = step;
            // A timer is rearmed only when the step has changed and is not 8. previousStep then
            // holds the step whose message is pending, and that is what the next step change and
            // handleResult remove. For example, setStep(3) after step 2 removes message 2 and
            // posts message 3, delayed by getTimeOfStep(3). A repeated setStep(3) skips this
            // block, so the timer keeps counting from when it was first armed. Step 8 arms nothing
            // and leaves the earlier message pending.
            handler.sendEmptyMessageDelayed(step, Aoss2ProcessAdjust.getInstance().getTimeOfStep(step));
            AossLog.logVerbose("StartTimer[" + String.valueOf(step) + "], Time = "
                    + String.valueOf(Aoss2ProcessAdjust.getInstance().getTimeOfStep(step)));
        }

        // Steps 2 to 5 share one message and step 99999 has its own; any other value, including 8,
        // leaves the text the layout defines.
        switch (step) {
            case 0:
                textProgress.setText(getString(R.string.p2005_023));
                break;

            case 1:
                textProgress.setText(getString(R.string.p2005_014));
                imageProgress.setImageResource(R.drawable.aoss2_searching);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                textProgress.setText(getString(R.string.p2008_006));
                break;

            case 6:
                textProgress.setText(getString(R.string.p2005_016));
                break;

            case 7:
                textProgress.setText(getString(R.string.p2005_017));
                break;

            case 99999:
                textProgress.setText(getString(R.string.p2005_020));
                break;

            default:
                break;
        }
    }

    /**
     * インテントから PRESSID を取得する <br>
     * インテントから取得できない場合はnullを返す
     * 
     * @return PRESSID
     */
    public final String getPressId() {
        // Returns the PRESSID string extra unchanged, or null when the launching intent lacks it;
        // handleResult forwards it to the error screen.
        if (getIntent().getStringExtra("PRESSID") != null) {
            return getIntent().getStringExtra("PRESSID");
        }
        return null;
    }

    /**
     * 動作状況をセットする
     * <p>
     * 
     * @param step
     *            動作状況
     */
    public final void setStep(int step) {
        // Progress reports enter here. The step must be stored before refreshView runs, because
        // refreshView compares it with previousStep to decide whether to rearm the timeout.
        this.step = step;
        refreshView();
    }

    /**
     * 成功でも失敗でも共通の終了処理
     * 
     * @param result
     *            実行結果の詳細情報
     * @param lastAosInfo
     *            AOSS に使われたデータ群。コンテナクラス。
     */
    public final void handleResult(Aoss2ResultState result, Aoss2Info lastAosInfo) {
        // Cancels the pending timeout of the last armed step so it cannot fire after the run has
        // ended.
        if (previousStep != 8) {
            // 処理中のタイマを無効にする。
            handler.removeMessages(previousStep);
            AossLog.logVerbose("removeTimer[" + String.valueOf(previousStep) + "]");
        }

        AossLog.logDebug("Aoss Result = " + result);

        // Once the task reference is cleared, the step-7 profile removal in onKeyDown and the
        // pause and deactivate calls in onPause and onResume no longer run.
        asyncTask = null;

        // The checks run in order: a Back press suppresses all navigation, then a no-history
        // launch the user has left, and only then does the result code pick a screen; -1, 1008,
        // 1009 and 1011 lead to the success screen.
        if (backKeyDown) {
            AossLog.logInfo("mIsBackKeyDown is True.");
        } else if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) && userLeaveHint) {
            // FLAG_ACTIVITY_NO_HISTORY 付きで起動され、ユーザが画面から離れた場合は遷移しない。
            AossLog.logInfo("mIsUserLeave is True and FLAG_ACTIVITY_NO_HISTORY is true.");
        } else if (result.getResult() == -1
                || result.getResult() == 1009
                || result.getResult() == 1008
                || result.getResult() == 1011) {
            // ・AOSS成功
            Intent intent = new Intent(this, Aoss2SuccessActivity.class);
            intent.putExtra(Aoss2ResultState.EXTRA_RESULT, result.getResult());
            intent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, result.getErrorStatus());
            AossLog.logInfo("Go to Aoss2SuccessActivity.");
            startActivityForRequestNotifyFinish(intent);
        } else if (result.getResult() == 1012 || result.getResult() == 1013) {
            // 削除禁止プロファイルが存在する場合
            Intent intent = new Intent(this, Aoss2HowToDeleteProfilesActivity1.class);
            intent.putExtra(Aoss2ResultState.EXTRA_RESULT, result.getResult());
            intent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, result.getErrorStatus());
            // The profile-deletion screens also receive the Aoss2Info used for the run, under
            // Aoss2Info.className.
            intent.putExtra(Aoss2Info.className, lastAosInfo);
            AossLog.logInfo("Go to Aoss2HowToDeleteProfilesActivity1.");
            startActivityForRequestNotifyFinish(intent);
        } else if (result.getResult() == 1014) {
            Intent intent = new Intent(this, Aoss2HowToDeleteProfilesActivity2.class);
            intent.putExtra(Aoss2ResultState.EXTRA_RESULT, result.getResult());
            intent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, result.getErrorStatus());
            intent.putExtra(Aoss2Info.className, lastAosInfo);
            AossLog.logInfo("Go to Aoss2HowToDeleteProfilesActivity2.");
            startActivityForRequestNotifyFinish(intent);
        } else {
            // エラー画面へ遷移
            Intent intent = new Intent(this, Aoss2ErrorActivity.class);
            intent.putExtra(Aoss2ResultState.EXTRA_RESULT, result.getResult());
            intent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, result.getErrorStatus());
            // Only the error screen gets the PRESSID and UNIQUEID values taken from this
            // activity's own launch intent.
            intent.putExtra("PRESSID", getPressId());
            intent.putExtra("UNIQUEID", getUniqueId());

            // For a no-history launch, the error screen is started with a plain startActivity and
            // the same flag, so no result comes back here. Otherwise the result-based start lets a
            // result of 1 from the error screen finish this screen too.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                AossLog.logInfo("Go to Aoss2ErrorActivity with FLAG_ACTIVITY_NO_HISTORY ");
                startActivity(intent);
            } else {
                AossLog.logInfo("Go to Aoss2ErrorActivity.");
                startActivityForRequestNotifyFinish(intent);
            }
        }
    }

    /**
     * 唯一のIDを取得する <br>
     * インテントから取得できない場合はnullを返す
     * 
     * @return 唯一のID
     */
    public final String getUniqueId() {
        // Same pattern as getPressId, for the UNIQUEID extra.
        if (getIntent().getStringExtra("UNIQUEID") != null) {
            return getIntent().getStringExtra("UNIQUEID");
        }
        return null;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This override replaces the base class handling: superOnActivityResult goes straight to
        // Activity and skips the base check on request code 1.
        AossLog.logVerbose("--> " + this.getClass().getName() + ".onActivityResult(" + requestCode + ", " + resultCode + ").");
        // スーパークラスメソッドを呼ぶ。
        superOnActivityResult(requestCode, resultCode, data);

        // Whatever screen returns, with any request code, this one finishes. A result of 1, as set
        // by finishWithWatchdogRestart on the returning screen, also runs the watchdog restart
        // here and passes the finish request further down the stack.
        if (resultCode == 1) {
            finishWithWatchdogRestart();
        } else {
            finish();
        }
    }

    /**
     * 端末の回転時に再度呼ばれる
     * 
     * @param newConfig
     *            設定情報
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 親クラスを呼び出す
        super.onConfigurationChanged(newConfig);

        // Because step normally already equals previousStep at this point, redrawing for the new
        // configuration does not rearm the timeout.
        refreshView();
    }

    /**
     * 
     * @param savedInstanceState
     *            保存された状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Keeps the display on during the run on API 17 and later; older versions do not get
            // the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Aoss2Info aossInfo = (Aoss2Info) getIntent().getSerializableExtra(Aoss2Info.className);

        if (aossInfo == null) {
            asyncTask = new Aoss2AsyncTask(this);
            asyncTask.execute(new Integer[] { Integer.valueOf(0) });
        } else {
            asyncTask = new Aoss2AsyncTask(this, aossInfo);
            asyncTask.execute(new Integer[] { Integer.valueOf(1) });
        }

        AossLog.logInfo("Aoss2AsyncTask.execute(0).");

        // 接続開始です
        setContentView(R.layout.layout_2010_010);
        // バージョン表示
        TextView text = (TextView) findViewById(R.id.AOSS2_version);
        // onCreate draws the layout directly instead of through refreshView, so the progress text
        // stays as the layout defines it until the first setStep.
        text.setText("Version " + AossWifiController.getInstance().getAppVersionName());

        // タイムアウトを処理する。
        step = 0;
        // The first timeout uses getInitWatchDogTime under what 0. Since step and previousStep
        // both start at 0, a later setStep(0) does not replace this timer, and the first different
        // step removes it.
        handler.sendEmptyMessageDelayed(step, Aoss2ProcessAdjust.getInstance().getInitWatchDogTime());
        AossLog.logVerbose("StartTimer[" + String.valueOf(step) + "], Time = "
                + String.valueOf(Aoss2ProcessAdjust.getInstance().getTimeOfStep(step)));
    }

    /**
     * キー押下時の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // BACKキーイベント
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The flag makes handleResult skip navigation when the task completes after this
            // press; onResume clears it again.
            backKeyDown = true;
            // At step 7, while the task is still referenced, its profiles are removed through the
            // controller using the task's info; a non-zero return is only logged.
            if (step == 7 && asyncTask != null) {
                AossWifiController awc = AossWifiController.getInstance();
                if (awc.removeAoss2Profiles(asyncTask.getInfo()) != 0) {
                    AossLog.logError("Aoss2DeleteProfiles() is failure.");
                } else {
                    AossLog.logDebug("Aoss2DeleteProfiles() is Success.");
                }
            }

            // The screen finishes with result 1, and the key event is still passed to the
            // superclass afterwards.
            finishWithWatchdogRestart();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 電話発着信のイベントをリスナから除外する。
        TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state callbacks stop while the screen is in the background; onResume registers the
        // same listener again, so the two calls must stay paired.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (asyncTask != null) {
            // Pauses the running task, if any; the reference is null after handleResult.
            asyncTask.pauseTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground clears any Back press recorded earlier.
        backKeyDown = false;
        // 電話発着信のイベントを受け取る。onPause で解除する。
        TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        if (asyncTask != null) {
            // Calls deactivate on the task when the screen comes back to the foreground; this is
            // skipped once the run has ended.
            asyncTask.deactivate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUserLeaveHint() {
        // Set when the user leaves the screen and never cleared afterwards in this class;
        // handleResult uses it only for launches carrying FLAG_ACTIVITY_NO_HISTORY.
        userLeaveHint = true;
        super.onUserLeaveHint();
    }

}
