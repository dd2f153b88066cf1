/*
 * Lists the SSIDs that AOSS2 registered as profiles and offers to open Wi-Fi settings or to
 * configure again. On each resume with Wi-Fi on, it checks whether any registered SSID still has a
 * saved configuration. If none does, it clears the list and returns to Aoss2MainActivity with the
 * updated info. With Wi-Fi off, it shows a dialog offering to enable Wi-Fi or exit. onDestroy
 * clears the registered SSIDs and the creation-failed flag.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ResultState;

/**
 * Profile deletion screen Activity<br>
 */
public class Aoss2HowToDeleteProfilesActivity1 extends AossAbstractActivity {

	Aoss2ResultState resultState; // result state
	Aoss2Info info; // AOSS2 info
	// SSID text to display
	String ssidText = "";

	/**
	 * Requires info to be non-null, which onResume checks. Each SSID is tried three ways, stopping
	 * at the first match: wrapped in quotes, as stored, and with its first and last characters
	 * removed.
	 */
	final void returnToMainIfProfileMissing() {
	    final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    boolean nothing = true;
	    for (final String registeredSsid : info.getRegisteredSsidList()) {
	        if (AossAbstractActivity.findConfiguration(wm, "\"" + registeredSsid + "\"") != null) {
	            nothing = false;
	            break;
	        } else if (AossAbstractActivity.findConfiguration(wm, registeredSsid) != null) {
	            nothing = false;
	            break;
	        }
	        // This drops the first and last character, so an entry stored as "\"Home\"" is also
	        // tried as Home. An entry shorter than two characters is tried as it is.
	        final String ssid = registeredSsid.length() > 1 ? registeredSsid.substring(1, registeredSsid.length() - 1) : registeredSsid;
	        if (AossAbstractActivity.findConfiguration(wm, ssid) != null) {
	            nothing = false;
	            break;
	        }
	    }
	    // An empty registered list leaves nothing true, so the screen returns to the main activity
	    // at once.
	    if (nothing) {
	        info.clearRegisteredSsid();
	        Intent intentLauncher = new Intent(this, Aoss2MainActivity.class);
	        intentLauncher.putExtra(Aoss2Info.className, info);
	        startActivity(intentLauncher);
	        finish();
	    }
	}

	/** {@inheritDoc} **/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aoss2_how_to_delete_profiles_1);

		Intent intent = getIntent();
		if (intent == null) {
			AossLog.logError("Not found intent.");
			intent = new Intent();
		}
		// Result state arrives as a Parcelable and info as a Serializable, each under its class's
		// className key.
		resultState = intent.getParcelableExtra(Aoss2ResultState.className);
		info = (Aoss2Info)intent.getSerializableExtra(Aoss2Info.className);
		AossLog.logDebug("AossResultState : " + resultState);
		AossLog.logDebug("AossInfo : " + info);

		// result state is missing
		if (resultState == null) {
			AossLog.logError("AossResultState unexpected value.");
			resultState = new Aoss2ResultState();
			// After this, resultState is never null for the rest of the activity.
			resultState.setResult(1014);
		}
		if (info != null) {
			List<String> ssidList = info.getRegisteredSsidList();
			// Joins the entries with newlines only between them; for example, ["A","B"] becomes
			// "A\nB" with no trailing newline.
			for (int cnt = 0; cnt < ssidList.size(); cnt++) {
				ssidText += ssidList.get(cnt);
				// separate entries with a newline
				if (cnt < ssidList.size() - 1) {
					ssidText += "\n";
				}
			}
		}
		else {
			// Without info, the text comes from the "SSIDs" extra as a prebuilt string.
			ssidText = (String) getIntent()
					.getExtras().getSerializable("SSIDs");
		}

		// show the version information
		TextView aoss2Version = (TextView) findViewById(R.id.AOSS2_version);
		aoss2Version.setText("Version "	+ AossWifiController.getAppVersionName());

		// SSID
		((TextView) findViewById(R.id.txt_ssid)).setText(ssidText);

		TextView buttonDetail = (TextView) findViewById(R.id.btn_cannot_create_profile_detail);
		buttonDetail.setText(Html.fromHtml(getString(R.string.btn_error_cannot_create_profile_detail)));
		// プロファイルが作成できない場合
		buttonDetail.setOnClickListener(
    			new DetailToggleListener(this));
		// Wi-Fi設定画面表示
		((ImageButton) findViewById(R.id.btn_open_wifi_settings)).setOnClickListener(
				new WifiSettingsClickListener2(this));
		// 再設定
		((ImageButton) findViewById(R.id.btn_configure_again)).setOnClickListener(
				new FinishClickListener2(this));
	}

	/** {@inheritDoc} **/
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// info can still be null here when the screen was started with only the "SSIDs" extra.
		if (info != null) {
			info.clearRegisteredSsid();
			info.clearCreationFailedFlag();
		}
	}

	@Override
    public void onResume() {
	    super.onResume();
	    if (isWifiEnabled()) {
	        if (info != null) {
    	        returnToMainIfProfileMissing();
	        }
	    } else {
	        // The helper is created per resume and handed to the dialog's positive button
	        // listener.
	        final WifiEnablingHelper wifiEnabler = new WifiEnablingHelper(this, this);
	        showDialog(getString(R.string.alert_title_wifi_not_found),
	                   getString(R.string.alert_info_wifi_not_found),
	                   getString(R.string.button_force_enable),
	                   new WifiEnableDialogListener(this, wifiEnabler),
	                   getString(R.string.button_exit));
	    }
	}
}
