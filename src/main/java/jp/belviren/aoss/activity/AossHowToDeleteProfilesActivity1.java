/*
 * Shows the SSIDs this app registered and guides the user to delete the leftover Wi-Fi profiles.
 * The SSID text comes from the AossInfo extra, joined one per line, or else from a plain "SSIDs"
 * extra. Each time the screen resumes with Wi-Fi on and info present, it checks whether any
 * registered SSID still has a saved configuration. When none is left, it sends info back to
 * AossMainActivity to retry setup and closes itself. If Wi-Fi is off, it asks the user to turn it
 * on instead.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

/**
 * 旧プロファイル削除方法
 **/
public class AossHowToDeleteProfilesActivity1 extends AossAbstractActivity {
    /**
     * Stays null when the intent carries no AossInfo; onResume and onDestroy then skip all SSID
     * work.
     */
    AossInfo info                     = null;
    AossResultState resultState       = null;
    /**
     * Built up by concatenation in onCreate, so it must start empty rather than null.
     */
    String  ssidText                  = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoss_how_to_delete_profiles_1);

        Intent intent = getIntent();
        if (intent == null) {
            AossLog.logError("Not found intent.");
            intent = new Intent();
        }

        resultState    = intent.getParcelableExtra(AossResultState.className);
        info           = intent.getParcelableExtra(AossInfo.className);

        if (null != info) {
            // 登録したSSIDを改行区切りで連結
            final List<String>listRegisteredSsid = info.getRegisteredSsidList();
            // A newline goes only between entries, never after the last: ["A", "B"] becomes
            // "A\nB", and an empty list leaves the text empty.
            for (int index = 0; index < listRegisteredSsid.size(); index++) {
                ssidText += listRegisteredSsid.get(index);
                if (index < (listRegisteredSsid.size() -1)) {
                    ssidText += "\n";
                }
            }
        } else {
            // Fallback used when no AossInfo was passed; the "SSIDs" extra is expected to hold a
            // single String.
            ssidText = (String) getIntent().getExtras().getSerializable("SSIDs");
        }

        TextView txtSsid = (TextView) findViewById(R.id.txt_ssid);
        txtSsid.setText(ssidText);

        // 詳細表示ボタン
        TextView btnError = (TextView) findViewById(R.id.btn_cannot_create_profile_detail);
        btnError.setText(Html.fromHtml(this.getString(R.string.btn_error_cannot_create_profile_detail)));
        btnError.setOnClickListener(new DeleteProfilesToggleListener(this));

        // [Wi-Fi設定] ボタン
        Button btnSetting = (Button) findViewById(R.id.btn_open_wifi_settings);
        btnSetting.setOnClickListener(new WifiSettingsClickListener(this));

        // [再度設定] ボタン
        Button btnRetry = (Button) findViewById(R.id.btn_configure_again);
        btnRetry.setOnClickListener(new FinishClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the registered SSIDs and the creation-failed flag on the way out keeps this
        // retry state from being carried into a later attempt.
        if (null != info) {
            info.clearRegisteredSsid();
            info.clearCreationFailedFlag();
        }
    }

    /**
     * 登録したSSIDがいずれも端末に残っていなければ、設定をやり直す
     */
    final void checkRegisteredSsidVisibility() {
        // Tries each registered SSID in three spellings: quoted, as is, and with its first and
        // last character dropped (an entry shorter than two characters stays as it is). For Home
        // that is "\"Home\"", "Home" and "om". The first match in
        // any spelling ends the search and this screen stays. Callers must ensure info is
        // non-null.
        final WifiManager mWifiManager =
            (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final List<String>listRegisteredSsid = info.getRegisteredSsidList();

        WifiConfiguration registeredConfiguration = null;
        // Starts true and is set false by the first match, which also stops the loop; an empty
        // SSID list leaves it true and triggers the retry.
        boolean allRegisteredSsidAreHidden = true;
        for (final String registeredSsid : listRegisteredSsid) {
            registeredConfiguration =
                findConfiguration(mWifiManager, "\"" + registeredSsid + "\"");
            if (null != registeredConfiguration) {
                allRegisteredSsidAreHidden = false;
                break;
            }
            registeredConfiguration =
                findConfiguration(mWifiManager, registeredSsid);
            if (null != registeredConfiguration) {
                allRegisteredSsidAreHidden = false;
                break;
            }
            // 前後の1文字を除いたSSIDでも確認
            registeredConfiguration =
                findConfiguration(mWifiManager, registeredSsid.length() > 1
                    ? registeredSsid.substring(1, registeredSsid.length() - 1) : registeredSsid);
            if (null != registeredConfiguration) {
                allRegisteredSsidAreHidden = false;
                break;
            }
        }
        // 登録したSSIDが1つも見つからない場合
        if (allRegisteredSsidAreHidden) {
            // リトライ状態リセット
            info.clearRegisteredSsid();

            // Passing info makes AossMainActivity resume with it, so its task starts in mode 1
            // rather than a fresh run.
            Intent intent = new Intent(this, AossMainActivity.class);
            intent.putExtra(AossInfo.className, info);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from Wi-Fi settings, so deleting the profiles
        // there is noticed right away.
        if (isWifiEnabled()) {
            if (null != info) {
                checkRegisteredSsidVisibility();
            }
        } else {
            // The helper is handed to the dialog's enable button, so Wi-Fi is only turned on if
            // the user picks that button.
            final WifiEnablingHelper wifiEnablingHelper = new WifiEnablingHelper(this, this);
            // Wi-Fiが無効な場合は有効化を促すダイアログを表示
            this.showDialog(
                    getString(R.string.alert_title_wifi_not_found),
                    getString(R.string.alert_info_wifi_not_found),
                    getString(R.string.button_force_enable),
                    new EnableWifiClickListener(this, wifiEnablingHelper),
                    getString(R.string.button_exit));
        }
    }
}
