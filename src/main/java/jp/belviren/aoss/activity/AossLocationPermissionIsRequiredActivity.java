/*
 * Tells the user that location permission is needed and asks for it through the next button. When
 * the result for request code 0 comes back granted, it goes to AossStartActivity if location mode
 * is on, or to the location-service-disabled screen if not. A denial, or an empty result, goes to
 * the permission-disallowed screen. Each outcome finishes this screen.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.LocationUtil;

/**
 * 位置情報の権限が必要であることを案内する画面
 **/
public class AossLocationPermissionIsRequiredActivity extends AossAbstractActivity {

    SharedPreferences pref;
    /**
     * True until the "config" preferences hold false for "isFirstRequest"; a missing key reads as
     * true.
     */
    boolean firstRequest=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_location_permission_is_required);

        Intent intent = getIntent();
        if (intent == null) {
            AossLog.logError("Not found intent.");
            intent = new Intent();
        }

        // Private preferences named "config", the same store that holds the first-request flag.
        pref=getSharedPreferences("config",Context.MODE_PRIVATE);
        if(null != pref) {
            firstRequest=pref.getBoolean("isFirstRequest", true);
        }

        // 画面表示
        // 「次へ進む」ボタン
        Button btnClick = (Button) findViewById(R.id.btn_next);
        btnClick.setOnClickListener(new LocationPermissionRequiredClickListener(this));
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
        switch (requestcode) {
        case 0:
            // Both checks are needed: an empty result array is treated like a denial and goes to
            // the disallowed screen.
            if (0 < grantresults.length && PackageManager.PERMISSION_GRANTED == grantresults[0]) {
                if(LocationUtil.isLocationModeOn(this)){
                    Intent intent = new Intent(this, AossStartActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, AossLocationServiceIsDisabledActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // 許可されなかった場合は権限未許可画面に遷移
                Intent intent = new Intent(this, AossLocationPermissionIsDisallowedActivity.class);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
