/*
 * Guides the user to grant location permission, with a settings button and a finish button that
 * each get a listener. Every onResume rechecks the state, so returning from settings moves on
 * without further input. Once permission is granted, the screen is replaced by the start screen if
 * location mode is on, or by the location-disabled screen if it is off. Without permission, the
 * screen stays.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.LocationUtil;

public class AossHowToAllowLocationPermissionActivity extends AossAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_how_to_allow_location_permission);
        Intent intent = getIntent();
        // A missing launch intent is logged as an error and replaced with an empty Intent.
        if (intent == null) {
            // substitute intent.
            intent = new Intent();
            AossLog.logError("Not found intent.");
        }

        // [設定画面を開く]ボタンを押下でアプリの設定画面へ遷移する。
        Button btnStart = (Button) findViewById(R.id.btn_open_settings);
        btnStart.setOnClickListener(new OpenSettingsClickListener(this));

        // [完了]ボタン
        Button btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new AllowPermissionFinishListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Doing the check in onResume rather than onCreate makes it repeat each time the user
        // comes back from settings; the finish() after either start removes this screen from the
        // back stack.
        if (LocationUtil.isLocationPermissionGranted(this)) {
            if (LocationUtil.isLocationModeOn(this)) {
                Intent intentStart = new Intent(this, AossStartActivity.class);
                startActivity(intentStart);
                finish();
            } else {
                // GPS OFFの場合の画面表示
                Intent intent = new Intent(this, AossLocationServiceIsDisabledActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
