/*
 * Shown while the device location service is off. It offers to open the location settings or to go
 * on anyway. Every resume, including the return from settings, checks location mode and moves on
 * to AossStartActivity as soon as it is on.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.LocationUtil;

/**
 * 端末の位置情報サービスが無効な場合の画面
 **/
public class AossLocationServiceIsDisabledActivity extends AossAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_location_service_is_disabled);

        Intent intent = getIntent();
        if (intent == null) {
            AossLog.logError("Not found intent.");
            intent = new Intent();
        }

        // [端末の設定を開く]ボタン
        Button btnOpenSettings = (Button) findViewById(R.id.btn_open_settings);
        // Opens the device location settings; returning from them triggers the check in onResume.
        btnOpenSettings.setOnClickListener(new OpenLocationSettingsClickListener(this));
        // [承認して次へ進む]ボタン
        Button btnApprove = (Button) findViewById(R.id.btn_approve_and_continue);
        btnApprove.setOnClickListener(new ServiceDisabledStartClickListener(this));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-checked on every resume, so switching location on in settings and coming back is
        // enough to continue.
        if(LocationUtil.isLocationModeOn(this)){
            Intent intent = new Intent(this, AossStartActivity.class);
            startActivity(intent);
            this.finish();
        }
    }
}
