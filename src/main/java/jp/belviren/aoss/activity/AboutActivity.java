/*
 * Shows the installed package's version name and version code on the about screen and wires the
 * license button to AboutLicenseListener. If the package lookup fails, the stack trace is printed
 * and the text falls back to an empty name with code 0, which gives "(0)".
 */
package jp.belviren.aoss.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import jp.belviren.aoss.R;

/**
 * About screen Activity
 */
public class AboutActivity extends AossAbstractActivity {

	/** {@inheritDoc} **/
	@Override
	public void finish() {
		super.finish();
	}

	/** {@inheritDoc} **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.titile_about);

		// Version
		String version = "";
		int buildNumber = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionName;
			buildNumber = packageInfo.versionCode;
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
        // Builds the string as name(code); for example, name "1.2" and code 34 give "1.2(34)",
        // which then fills the txt_about_version format.
        String versionString = version + "(" + String.valueOf(buildNumber) + ")";
        ((TextView) findViewById(R.id.textView_version)).setText(getString(R.string.txt_about_version, versionString));

		// License
        ((Button) findViewById(R.id.button_start_lisence_activity)).setOnClickListener(
        		new AboutLicenseListener(this));
	}
}
