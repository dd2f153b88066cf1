/*
 * Shows a single error message for a finished AOSS2 run and offers only an exit button. onCreate
 * reads the result and error status extras, and decideErrorCode reduces them to one display code.
 * setDisplay turns that code into a message and runs again on every orientation change. A likely
 * HOME press is tracked with three flags: onPause sets one, onUserLeaveHint sets another, and
 * HomeButtonReceive sets the third on a CLOSE_SYSTEM_DIALOGS broadcast. onResume checks them, and
 * only when all three are set does it restart AossStartActivity and close this screen.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.value.Aoss2ResultState;

/**
 * error message display screen Activity
 */
public class Aoss2ErrorActivity extends AossAbstractActivity {

	// result values and the error code decided from them
	int resultCode;
	/**
	 * Raw status from the intent; besides choosing the code, it is inserted into the case 11
	 * message.
	 */
	int errorStatus;
	/**
	 * Display code from decideErrorCode; it must be set before setDisplay runs because setDisplay
	 * switches on it.
	 */
	int errorCode;

	// Watch MAIN/HOME key
	private boolean mIgnoreLeaveHint = false;
	/**
	 * Set by onUserLeaveHint and cleared on every onResume, so it only counts for the pause that
	 * follows it.
	 */
	private boolean mMaybeHomeButtonDown = false;
	/**
	 * Package-private so HomeButtonReceive can set it directly.
	 */
	boolean mHomeButtonDownReceived = false;
	private String mUnusedSsid = null;

	// Receiver that detects the HOME key
	HomeButtonReceive mHomeButtonReceiver = new HomeButtonReceive(this);

	/**
	 * Set in onPause; onResume needs it so a leave hint or broadcast without a real pause does not
	 * restart the app.
	 */
	private boolean mPauseIsCalled = false;

	/**
	 * element setting of screen<br>
	 */
	private void setDisplay() {

		AossLog.logDebug("setDisplay is called. [ case = "
				+ String.valueOf(errorCode) + " ]");

		// The layout is inflated again on every call, so onConfigurationChanged can simply call
		// setDisplay to rebuild the screen with resources for the new orientation.
		setContentView(R.layout.layout_2910_010);

		TextView textError = (TextView) findViewById(R.id.ErrorResult);

		// Several codes share a message: 1 and 14, 5 and 6, 13 and 19, and 16 through 18. Any code
		// not listed leaves the layout's own text unchanged.
		switch (errorCode) {
		case 0: {
			textError.setText(getString(R.string.p2008_001));
			break;
		}
		case 1: {
			textError.setText(getString(R.string.p2006_012));
			break;
		}
		case 2: {
			textError.setText(getString(R.string.p2006_003));
			break;
		}
		case 3: {
			textError.setText(getString(R.string.p2006_005));
			break;
		}
		case 4: {
			textError.setText(getString(R.string.p2006_006));
			break;
		}
		case 5: {
			textError.setText(getString(R.string.p2006_004));
			break;
		}
		case 6: {
			textError.setText(getString(R.string.p2006_004));
			break;
		}
		case 7: {
			textError.setText(getString(R.string.p2006_016));
			break;
		}
		case 8: {
			textError.setText(getString(R.string.p2006_009));
			break;
		}
		case 9: {
			textError.setText(getString(R.string.p2006_010));
			break;
		}
		case 10: {
			textError.setText(getString(R.string.p2006_011));
			break;
		}
		case 11: {
			// The raw status replaces "%d"; for example, result 3 with status 42 maps to code 11
			// and the message shows 42.
			textError.setText(getString(R.string.p2006_008).replaceAll("%d",
					String.valueOf(errorStatus)));
			break;
		}
		case 12: {
			textError.setText(getString(R.string.p2006_019));
			break;
		}
		case 13: {
			textError.setText(getString(R.string.p2006_018));
			break;
		}
		case 14: {
			textError.setText(getString(R.string.p2006_012));
			break;
		}
		case 15: {
			textError.setText(getString(R.string.p2006_002));
			break;
		}
		case 16: {
			textError.setText(getString(R.string.p2006_017));
			break;
		}
		case 17: {
			textError.setText(getString(R.string.p2006_017));
			break;
		}
		case 18: {
			textError.setText(getString(R.string.p2006_017));
			break;
		}
		case 19: {
			textError.setText(getString(R.string.p2006_018));
			break;
		}
		case 20: {
			textError.setText(getString(R.string.error_basic_auth_with_dummy_mac_address));
			break;
		}
        case 99999: {
		    // the operation was cancelled because the application went to the background
		    textError.setText(getString(R.string.error_note_cancel_due_to_become_background));
		    break;
		}
		default:
			break;
		}

		// text that show the version infomation
		TextView aoss2Version = (TextView) findViewById(R.id.AOSS2_version);

        // The controller is created on demand here because it is needed below both for the version
        // name and for removing profiles.
        if (AossWifiController.getInstance() == null) {
            AossWifiController.init(this);
        }

        aoss2Version.setText("Version " + AossWifiController.getAppVersionName());

        // Only codes 16 and 18 remove the AOSS profiles. Because setDisplay runs again on
        // rotation, the removal repeats then too.
        if (errorCode == 16 || errorCode == 18) {
            AossWifiController.getInstance().removeAllAossProfiles();
        }

		LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.buttonsLayout);
		// The retry frame and its margin are removed, so exit is the only button left in the row.
		layoutButtons.removeView(findViewById(R.id.retryButtonFrame));
		layoutButtons.removeView(findViewById(R.id.centerMargin));

		findViewById(R.id.ButtonExit).setOnClickListener(
				new ErrorExitClickListener(this));
	}

	/**
	 * Maps the result and the error status to the error code shown on the screen.
	 */
	private int decideErrorCode(int result, int status) {
		// Example mappings: result 2 with status 6 gives 8; result 3 with status 6 gives 9; result
		// 4 with status 10 gives 20; result 5 with status 42 falls through to 11.
		AossLog.logDebug("decideErrorCode() is Called.");
		AossLog.logDebug("result: " + String.valueOf(result) + ", errorStatus: " + String.valueOf(status));

		if (result == 0) {
			return 0;
		} else if (result == 0) {
			// never reached: same condition as above
			return 1;
		} else if (result == 1) {
			return 2;
		} else if (result == 2 || result == 3 || result == 4 || result == 5) {
			if (status == 1) {
				return 3;
			} else if (status == 2) {
				return 4;
			} else if (status == 3) {
				return 5;
			} else if (status == 4) {
				return 6;
			} else if (status == 5 || status == 6) {
				return (result == 2 || result == 4) ? 8 : 9;
			} else if (status == 7) {
				return 7;
			} else if (status == 10) {
				return 20;
			} else if (status == 8) {
				return 10;
			} else if (status == 9) {
				return 19;
			} else {
				return 11;
			}
		} else if (result == 6) {
			return 12;
		} else if (result == 7) {
			return 13;
		} else if (result == 99999) {
			return 99999;
		} else if (result == 15) {
			return 15;
		} else if (result == 16) {
			return 16;
		} else if (result == 17) {
			return 17;
		} else if (result == 18) {
			return 18;
		} else {
			// Any result not matched above, including the -99999 used when the extra is missing,
			// gives code 14.
			return 14;
		}
	}
	
	/**
	 * 
	 * Orientation change processing
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // 画面再構築
        setDisplay();
	}

	/**
	 * Show the base window. {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPauseIsCalled = false;
		mHomeButtonDownReceived = false;

		// intent acquisition
		Intent intent = getIntent();

		// Error value
		this.resultCode = intent.getIntExtra(Aoss2ResultState.EXTRA_RESULT, -99999);
		// Both extras default to -99999 when absent, and that result falls through to code 14 in
		// decideErrorCode.
		this.errorStatus = intent.getIntExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, -99999);

		this.errorCode = this.decideErrorCode(resultCode, errorStatus);
		this.setDisplay();

        // HOMEキー検知処理登録
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        this.registerReceiver(this.mHomeButtonReceiver, filter);
	}

	/**
	 * Unregister the HOME key receiver. {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
        this.unregisterReceiver(this.mHomeButtonReceiver);
		super.onDestroy();
	}

	/**
	 * Steps taken when the Back key is pressed. {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On the backward key pressed
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AossLog.logDebug("BackKeyDown.");

			// Back closes the screen through finishWithWatchdogRestart, and the key event is still
			// passed on to super afterwards.
			this.finishWithWatchdogRestart();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * Pause processing
	 */
	@Override
	protected void onPause() {
	    AossLog.logVerbose("--> " + getClass().getName() + " onPause().");
	    super.onPause();
	    mPauseIsCalled = true;
	}

	/**
	 * 
	 * Resume processing
	 */
    @Override
	protected void onResume() {
        AossLog.logVerbose("--> " + getClass().getName() + " onResume()");
        super.onResume();

        // All three flags must be set; a pause caused by something else, with no leave hint or no
        // dialog-close broadcast, does not restart the app.
        if (mPauseIsCalled && mMaybeHomeButtonDown && mHomeButtonDownReceived) {
            mPauseIsCalled = false;
            mMaybeHomeButtonDown = false;
            mHomeButtonDownReceived = false;
            AossLog.logVerbose("Aoss2RequestAppRestart() is Called.");

            Intent intentStart = new Intent(this, AossStartActivity.class);

            String value = null;
            // PRESSID and UNIQUEID are copied from this screen's intent to the new one; when an
            // extra is absent, null is put in its place.
            if (getIntent().getStringExtra("PRESSID") != null) {
                value = getIntent()
                        .getStringExtra("PRESSID");
            }
            intentStart.putExtra("PRESSID", value);

            value = null;
            if (getIntent().getStringExtra("UNIQUEID") != null) {
                value = getIntent()
                        .getStringExtra("UNIQUEID");
            }
            intentStart.putExtra("UNIQUEID", value);

            // NEW_TASK together with CLEAR_TOP brings AossStartActivity to the top, clearing any
            // activities stacked above it.
            intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentStart);
            
            this.finishWithWatchdogRestart();
        }
        else{
            // Clearing every flag on each resume keeps leftover state from an earlier pause from
            // causing a later restart.
            mPauseIsCalled = false;
            mMaybeHomeButtonDown = false;
            mHomeButtonDownReceived = false;
            AossLog.logVerbose("Aoss2RequestAppRestart() is NOT called.");
            AossLog.logVerbose("mPauseIsCalled is clear.");
            AossLog.logVerbose("mMaybeHomeButtonDown is clear.");
            AossLog.logVerbose("mHomeButtonDownReceived is clear.");
        }
	}
	
    /**
     * Detect HOME key 
     */
    @Override
    public void onUserLeaveHint() {
        // When leave hints are not being ignored, any user-initiated move to the background is
        // treated as a possible HOME press.
        if (!mIgnoreLeaveHint) {
            mMaybeHomeButtonDown = true;
            AossLog.logDebug("MaybeHomeButtonDown.");
        }
    }
}
