/*
 * Shown after the location permission was refused. One button opens the permission settings, and
 * the other goes on without the permission. If a later permission request with code 0 is granted,
 * it moves to AossStartActivity when location mode is on, or to the location-service-disabled
 * screen when it is off.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.LocationUtil;

/**
 * 位置情報の権限が許可されなかった場合の画面
 **/
public class AossLocationPermissionIsDisallowedActivity extends AossAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_location_permission_is_disallowed);

        Intent intent = getIntent();
        if (intent == null) {
            AossLog.logError("Not found intent.");
            intent = new Intent();
        }

        // [位置情報の権限を設定する]ボタン
        Button btnSetLocationPermission = (Button) findViewById(R.id.btn_set_location_permission);
        btnSetLocationPermission.setOnClickListener(new LocationPermissionClickListener(this));
        // [承認して次へ進む]ボタン
        Button btnApproveAndContinue = (Button) findViewById(R.id.btn_approve_and_continue);
        btnApproveAndContinue.setOnClickListener(new StartAfterDisallowedClickListener(this));
    }

    /**
     * <p>ユーザによる許可応答を受け付けるコールバック</p>
     *
     * @param requestcode
     *            許可要求時に指定されたリクエストコード
     * @param permissions
     *            許可要求されたパーミッション
     * @param grantresults
     *            パーミッション設定の状態(PERMISSION_GRANTED or PERMISSION_DENIED)
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantresults) {
        // Only request code 0 is handled; any other code does nothing.
        switch (requestcode) {
        case 0:
            // An empty result array, as when the request is interrupted, and a denial both leave
            // this screen as it is, unlike the required-permission screen, which moves on to this
            // one.
            if (0 < grantresults.length) {
                if (PackageManager.PERMISSION_GRANTED == grantresults[0]) {
                    // The permission alone is not enough; the device location mode decides whether
                    // setup can start now.
                    if(LocationUtil.isLocationModeOn(this)){
                        Intent intent = new Intent(this, AossStartActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(this, AossLocationServiceIsDisabledActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            break;
        }
    }
}
