/*
 * Debug screen whose buttons each open a success, error or help screen of either mode, or remove
 * Wi-Fi profiles, through their own click listeners, with labels set in code. AossWifiController
 * is set up with the application context before any button is wired. Each button variable is
 * reused for the next view.
 */
package jp.belviren.aoss.activity;

import android.os.Bundle;
import android.widget.Button;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossWifiController;

public class SDMActivity extends AossAbstractActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdm);
		// The application context is passed rather than the activity, and it outlives this screen.
		AossWifiController.init(this.getApplicationContext());

		Button button = (Button) findViewById(R.id.btn_open_aoss1_success);
		button.setText("AOSS1 Success");
		button.setOnClickListener(new SuccessLaunchListener(this));

		button = (Button) findViewById(R.id.btn_open_aoss1_error);
		button.setText("AOSS1 Error");
		button.setOnClickListener(new ErrorLaunchListener(this));

		button = (Button) findViewById(R.id.btn_open_aoss1_error_marshmallow1);
		button.setText("AOSS1 Error Marshmallow1");
		button.setOnClickListener(new HowToDeleteProfiles1Listener(this));

		button = (Button) findViewById(R.id.btn_open_aoss1_error_marshmallow2);
		button.setText("AOSS1 Error Marshmallow2");
		button.setOnClickListener(new HowToDeleteProfiles2Listener(this));

		button = (Button) findViewById(R.id.btn_open_aoss2_success);
		button.setText("AOSS2 Success");
		button.setOnClickListener(new Aoss2SuccessLaunchListener(this));

		button = (Button) findViewById(R.id.btn_open_aoss2_error);
		button.setText("AOSS2 Error");
		button.setOnClickListener(new Aoss2ErrorLaunchListener(this));

		button = (Button) findViewById(R.id.btn_open_aoss2_error_marshmallow1);
		button.setText("AOSS2 Error Marshmallow1");
		button.setOnClickListener(new Aoss2HowToDeleteProfiles1Listener(this));
		
		button = (Button) findViewById(R.id.btn_open_aoss2_error_marshmallow2);
		button.setText("AOSS2 Error Marshmallow2");
		button.setOnClickListener(new Aoss2HowToDeleteProfiles2Listener(this));

		// The last button is wired to ClearWifiProfilesListener.
		button = (Button) findViewById(R.id.btn_remove_profiles);
		button.setText("Remove Profiles");
		button.setOnClickListener(new ClearWifiProfilesListener(this));
	}
	
}
