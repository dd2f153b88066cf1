/*
 * Explains how to delete old profiles and lists the result and security details of the last run.
 * It is reached with result 1014. Missing AossResultState or AossInfo extras are replaced with
 * defaults, so the detail list and onDestroy always have objects to work on. Buttons retry or move
 * on to removing the registered SSIDs. On destroy, the registered SSIDs and the creation-failed
 * flag are cleared unless keepProfiles is true.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossDetailListValue;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

/**
 * 旧プロファイル削除方法
 **/
public class AossHowToDeleteProfilesActivity2 extends AossAbstractActivity {
    AossResultState resultState = null;
    AossInfo info               = null;
    /**
     * While false, onDestroy clears the registered SSIDs and the creation-failed flag held in
     * info.
     */
    boolean keepProfiles        = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_how_to_delete_profiles_2);

        Intent intent = getIntent();
        if (intent == null) {
            AossLog.logError("Not found intent.");
            intent = new Intent();
        }

        resultState = intent.getParcelableExtra(AossResultState.className);
        info        = intent.getParcelableExtra(AossInfo.className);

        // ログ出力
        AossLog.logDebug("AossResultState : " + resultState);
        AossLog.logDebug("AossInfo : " + info);
        // 値チェック
        if (null == resultState) {
            AossLog.logError("AossResultState unexpected value.");
            resultState = new AossResultState();
            // Falls back to 1014, the result AossMainActivity uses to route to this screen, so the
            // details match what this page explains.
            resultState.setResult(1014);
        }

        if (null == info) {
            AossLog.logError("AossInfo unexpected value.");
            // An empty AossInfo keeps getDetailList and onDestroy from working on null.
            info = new AossInfo();
        }

        // 詳細表示ボタン
        final TextView textViewDetail = (TextView) findViewById(R.id.btn_cannot_create_profile_detail);
        textViewDetail.setText(Html.fromHtml(this.getString(R.string.btn_error_cannot_create_profile_detail)));
        textViewDetail.setOnClickListener(new DetailToggleClickListener(this));

        // スクロール
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posting defers the scroll until after layout, so the ScrollView has been measured when
        // it runs.
        scrollView.post(new ScrollToTopRunnable(this, scrollView));

        // Each row comes from the result code and info together, so the defaults above decide what
        // shows when extras are missing.
        List<AossDetailListValue> detailList = AossDetailListValue.getDetailList(resultState, info);
        DetailListAdapter secInfSetAdapter = new DetailListAdapter(this, detailList);

        ListView secInfSetList = (ListView) findViewById(R.id.ListViewSecurityInfo);
        // リスト項目のキャッシュをOFFにします。
        secInfSetList.setScrollingCacheEnabled(false);
        secInfSetList.setAdapter(secInfSetAdapter);

        final View btnFinish = findViewById(R.id.ButtonFinish);
        btnFinish.setOnClickListener(new RetryClickListener(this));

        // [登録されたSSIDを削除する]
        final View btnRemoveRegisteredSsid = findViewById(R.id.ButtonRemoveRegisteredSsid);
        // Goes on to the screen for removing registered SSIDs.
        btnRemoveRegisteredSsid.setOnClickListener(
                new StartNextActivityClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (false == keepProfiles) {
            info.clearRegisteredSsid();
            info.clearCreationFailedFlag();
        }
    }
}
