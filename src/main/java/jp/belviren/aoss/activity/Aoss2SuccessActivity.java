/*
 * Shows the outcome of a successful AOSS2 run. onCreate reads the result code and error status
 * passed by the main screen, and setDisplay picks the message and binds the finish button;
 * setDisplay runs again after each configuration change. Back finishes the screen with result 1,
 * which the calling screen's onActivityResult treats as a request to finish as well.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.value.Aoss2ResultState;

/**
 * AOSS2 成功画面
 * <p>
 * 処理名称：AOSS成功通知画面
 */
public class Aoss2SuccessActivity extends AossAbstractActivity {
    int resultCode;
    int errorStatus;

    /**
     * 表示領域を設定する。
     * <p>
     */
    private void setDisplay() {
        AossLog.logDebug("setDisplay is called.");
        // レイアウト設定
        setContentView(R.layout.layout_2510_010);

        // 元画面
        TextView text = (TextView) findViewById(R.id.SuccessResult1);

        // Codes 1008, 1009 and 1011 share one message and -1 has another; any other code,
        // including the -99999 default for a missing extra, keeps the text the layout defines.
        if (resultCode == 1009
                || resultCode == 1008
                || resultCode == 1011) {
            // 既存アクセスポイント検出画面をを流用する。
            text.setText(getString(R.string.p2006_014));
        } else if (resultCode == -1) {
            text.setText(getString(R.string.p2008_002));
        }

        // バージョン表示
        text = (TextView) findViewById(R.id.AOSS2_version);
        text.setText("Version " + AossWifiController.getInstance().getAppVersionName());

        // The listener is bound again after each inflation, because setContentView replaces the
        // button.
        findViewById(R.id.ButtonFinish).setOnClickListener(new SuccessActionClickListener(this));
    }

    /**
     * 端末の回転時に再度呼ばれる
     * 
     * @param newConfig
     *            設定情報
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 画面を再描画する。
        setDisplay();
    }

    /**
     * Activityが最初に作成された時に呼ばれる。
     * 
     * @param savedInstanceState
     *            保存された状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 手前の画面から引数ResultCodeとErrorStatusを取得する。
        Intent intent = getIntent();
        // -99999 marks a missing extra and matches no branch in setDisplay.
        resultCode = intent.getIntExtra(Aoss2ResultState.EXTRA_RESULT, -99999);
        errorStatus = intent.getIntExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, -99999);

        setDisplay();
    }

    /**
     * キー押下時の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // BACKキーイベント
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Acts only on ACTION_DOWN events of the Back key; the event still goes to the
            // superclass afterwards.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finishWithWatchdogRestart();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
