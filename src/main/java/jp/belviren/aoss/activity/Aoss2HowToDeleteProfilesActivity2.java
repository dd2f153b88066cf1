/*
 * Second step of profile deletion: it lists the registered SSIDs and offers buttons for "already
 * deleted" and "back to the profile list". A missing info is replaced by an empty Aoss2Info, so
 * onDestroy can use it without a null check. onDestroy clears the registered SSIDs and the
 * creation-failed flag unless profilesConfirmed is true.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
public class Aoss2HowToDeleteProfilesActivity2 extends AossAbstractActivity {

	Aoss2ResultState resultState; // result state
	Aoss2Info info; // AOSS2 info
	// SSID text to display
	String ssidText = "";
	/**
	 * Package-private; as long as it stays false, onDestroy clears the registered SSID list.
	 */
	boolean profilesConfirmed = false;

	/** {@inheritDoc} **/
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aoss2_how_to_delete_profiles_2);

		Intent intent = getIntent();
		if (intent == null) {
			AossLog.logError("Not found intent.");
			intent = new Intent();
		}
		resultState = intent.getParcelableExtra(Aoss2ResultState.className);
		info = (Aoss2Info)intent.getSerializableExtra(Aoss2Info.className);
		AossLog.logDebug("AossResultState : " + resultState);
		AossLog.logDebug("AossInfo : " + info);

		// result state is missing
		if (resultState == null) {
			AossLog.logError("AossResultState unexpected value.");
			resultState = new Aoss2ResultState();
			resultState.setResult(1014);
		}
		if (info != null) {
			List<String> ssidList = info.getRegisteredSsidList();
			for (int cnt = 0; cnt < ssidList.size(); cnt++) {
				ssidText += ssidList.get(cnt);
				// separate entries with a newline
				if (cnt < ssidList.size() - 1) {
					ssidText += "\n";
				}
			}
		}
		else {
			AossLog.logError("AossInfo unexpected value.");
			// Keeps info non-null for onDestroy.
			info = new Aoss2Info();
		}

		// show the version information
		TextView aoss2Version = (TextView) findViewById(R.id.AOSS2_version);

		aoss2Version.setText("Version " + AossWifiController.getAppVersionName());

		// SSID
		((TextView) findViewById(R.id.txt_ssid)).setText(ssidText);

		TextView buttonDetail = (TextView) findViewById(R.id.btn_cannot_create_profile_detail);
		buttonDetail.setText(Html.fromHtml(getString(R.string.btn_error_cannot_create_profile_detail)));
		// プロファイルが作成できない場合
		buttonDetail.setOnClickListener(
    			new ProfileDetailToggleListener(this));
		// プロファイル削除操作を既にした
		findViewById(R.id.ButtonFinish)
    		.setOnClickListener(new ActionClickListener(this));
		// プロファイルが削除されていない
		findViewById(R.id.ButtonRemoveRegisteredSsid)
    		.setOnClickListener(new ReturnToProfileListClickListener(this));
	}

	/** {@inheritDoc} **/
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Note that info here is the copy read from the intent, so clearing it changes only this
		// activity's object.
		if (!profilesConfirmed) {
			info.clearRegisteredSsid();
			info.clearCreationFailedFlag();
		}
	}
}
