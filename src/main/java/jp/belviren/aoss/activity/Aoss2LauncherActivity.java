package jp.belviren.aoss.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.belviren.aoss.aoss2sub.BrowserLauncher;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;

/**
 * Activity started with a unique ID or through the aoss2:// scheme.<br>
 * <br>
 * 1. aoss2://start/ with a sessionid parameter starts the setup.<br>
 * 2. aoss2://server/ starts the server service.<br>
 */
public class Aoss2LauncherActivity extends AossAbstractActivity {

	/**
	 * 画面表示を行う<br>
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AossLog.logVerbose("--> " + getClass().getName() + " onCreate().");
		super.onCreate(savedInstanceState);

		do {
			String uniqueID = getIntent().getStringExtra("UNIQUEID");
			if (uniqueID != null) {
				AossLog.logDebug("UniqueID is found by TCP: " + uniqueID);

				Intent intentStart = new Intent(this, AossStartActivity.class);
				intentStart.putExtra("AOSSMODE", 2);
				intentStart.putExtra("UNIQUEID", uniqueID);

				intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// NEW_TASK with CLEAR_TOP is used here, unlike the URI path below, which uses
				// NO_HISTORY alone.
				intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentStart);
				this.finish();
				break;
			}

			Uri uri = getIntent().getData();
			// With no URI and no UNIQUEID, nothing is started and the activity is not finished
			// here.
			if (uri == null) {
				break;
			}

			String data = uri.toString();
			AossLog.logDebug("Activity is Called from " + data);
			if (data.startsWith("aoss2://start/")) {
				if (data.length() > 14) {
					String param = "sessionid=";
					int indexOfParam = data.indexOf(param);
					if (indexOfParam != -1) {
						uniqueID = data.substring(indexOfParam + param.length());
						String andMark = "&";
						indexOfParam = uniqueID.indexOf(andMark);
						if (indexOfParam != -1) {
							uniqueID = uniqueID.substring(0, indexOfParam);
						}
					}

					// uniqueID can only be null here when "sessionid=" is absent, because a
					// non-null extra already returned above.
					if (uniqueID != null) {
						AossLog.logDebug("UniqueID is found in URI: "
								+ uniqueID);

						Intent intentStart = new Intent(this, AossStartActivity.class);
						intentStart.putExtra("AOSSMODE", 2);
						intentStart.putExtra("UNIQUEID", uniqueID);

						// setFlags replaces any existing flags with NO_HISTORY alone.
						intentStart.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intentStart);
						this.finish();
					} else {
						AossLog.logError("UniqueID is not found from parameter.");
						// On a missing session ID, the AOSS profiles are removed and error page 17
						// is shown in the browser.
						AossWifiController.init(this).removeAllAossProfiles();
						BrowserLauncher.initialize(this);
						BrowserLauncher.showErrorPage(17);
						this.finish();
					}

				} else {
					AossLog.logError("UniqueID is not found.");
					AossWifiController.init(this).removeAllAossProfiles();
					BrowserLauncher.initialize(this);
					BrowserLauncher.showErrorPage(17);
					this.finish();
				}
			} else if (data.startsWith("aoss2://server/")) {
                BrowserLauncher.initialize(this);
				BrowserLauncher.startServerService();
				this.finish();
			}
		} while (false);
	}

}
