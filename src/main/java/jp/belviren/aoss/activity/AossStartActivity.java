/*
 * Entry screen that picks one of two registration modes, shows either a license agreement or a
 * start button, and then runs a chain of precondition dialogs before it launches the main
 * registration screen. onCreate takes the mode from the AOSSMODE extra; when that extra is not 2,
 * it checks whether the connected Wi-Fi SSID starts with "!AOSS". The mode is kept in a static
 * field that the other methods read. runAossChecks stops at the first dialog that shows; otherwise
 * it may call startMainActivity, whose result comes back to onActivityResult. The startingAoss and
 * wifiWatchdogSettingsStarted flags let onUserLeaveHint tell a transition started by this screen
 * from the user leaving.
 */
package jp.belviren.aoss.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.belviren.aoss.R;
import jp.belviren.aoss.aoss2sub.BrowserLauncher;
import jp.belviren.aoss.aoss2sub.UniqueIdStore;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;
import jp.belviren.aoss.util.LocationUtil;
import jp.belviren.aoss.util.StatusHolder;
import jp.belviren.aoss.util.VersionStore;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.AossResultState;
import jp.belviren.aoss.value.Value4Debug;

public class AossStartActivity extends AossAbstractActivity {
	boolean aoss2Dispatched = false;
	/** ダイアログオブジェクト */
	Dialog checkDialog = null;
	/** 状態保持オブジェクト */
	public StatusHolder sharedState;
	/** 初回起動フラグ */
	private boolean showingAgreement = false;
	/**
	 * Never assigned in this class; onPause removes pending messages 0 to 3 from it only when it
	 * is non-null.
	 */
	Handler handler = null;
	/**
	 * 1 or 2. It is static, so it outlives any one instance and is read by the static
	 * startErrorActivity, by onActivityResult and by the layout and focus callbacks.
	 */
	static int aossMode = 1;
	/**
	 * Set by request 1234 in onActivityResult so that the next onResume in mode 1 leaves the
	 * button alone once; onResume then clears it.
	 */
	private boolean skipAossOnResume;
	/**
	 * True while this screen itself opens another activity, so that the following onUserLeaveHint
	 * clears it instead of finishing.
	 */
	boolean startingAoss = false;
	/**
	 * Set together with startingAoss when About is opened from the menu; onUserLeaveHint clears it
	 * in the same way.
	 */
	boolean wifiWatchdogSettingsStarted = false;
	/**
	 * SSID passed to the mode-2 main screen under PRESSID; onCreate sets it from the PRESSID
	 * extra, or to null when that extra is absent.
	 */
	private String preSsid = null;
	private String uniqueId = null;
	/**
	 * Set only when onCreate hands off to the TCP fetch; it stops onDestroy from calling
	 * terminateAossProcess for that finish.
	 */
	private boolean fetchingUniqueId = false;
	/**
	 * From the IS_LOCATION_STATUS_CHECK_NEEDED extra, which defaults to true; when false,
	 * checkLocationService returns at once.
	 */
	private boolean locationCheckNeeded;

	/**
	 * 現在のVersionCodeを保存する.
	 */
	static void saveCurrentVersionCode(final AossStartActivity activity) {
		// Stays -1 if the package lookup throws, and -1 is then stored as the saved code.
		int currentVersionCode = -1;
		try {
			currentVersionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (final NameNotFoundException e) {
			AossLog.logError("Filed get version info.", e);
		}
		// onCreate compares the stored code with the installed one, and a mismatch shows the
		// agreement screen.
		new VersionStore(activity).setVersionCode(currentVersionCode);
		AossLog.logDebug("Save currentVersionCode : " + currentVersionCode);
	}

	/**
	 * エラー画面を表示する.
	 */
	static void startErrorActivity(final AossStartActivity activity, final int result) {
		Intent intent;
		// In mode 2 the result argument is not used: the mode-2 error screen always gets 0 as an
		// int extra. In mode 1 the whole AossResultState is passed as a parcelable under its
		// class-name key.
		if (AossStartActivity.aossMode == 2) {
			AossLog.logDebug("WIFI_NOT_FOUND.");
			intent = new Intent(activity, Aoss2ErrorActivity.class);
			final Aoss2ResultState state = new Aoss2ResultState();
			state.setResult(0);
			intent.putExtra(Aoss2ResultState.EXTRA_RESULT, state.getResult());
		} else {
			intent = new Intent(activity, AossErrorActivity.class);
			final AossResultState state = new AossResultState();
			state.setResult(result);
			intent.putExtra(AossResultState.className, state);
		}
		activity.startActivityForRequestNotifyFinish(intent);
	}

	/**
	 * AOSS開始中フラグを立てる.
	 */
	static boolean markStartingAoss(final AossStartActivity activity) {
		activity.startingAoss = true;
		// The return value is always true.
		return true;
	}

	/**
	 * アクティビティの初期化を行う.
	 *
	 * @param savedInstanceState
	 *            サスペンド時の保存データ
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AossLog.logVerbose("--> " + this.getClass().getName() + " onCreate().");

		super.onCreate(savedInstanceState);

		// Reset the shared singleton for a new session: no scan running and the connection treated
		// as up.
		sharedState = StatusHolder.getInstance();
		sharedState.scanning = false;
		sharedState.connected = true;

		skipAossOnResume = false;
		//AOSSモード判定処理
		Intent i = getIntent();
		// An explicit AOSSMODE of 2 (from a launcher or a retry) skips SSID detection; any other
		// value, including the default 1, runs detection and overwrites the mode.
		aossMode = i.getIntExtra("AOSSMODE", 1);
		locationCheckNeeded = i.getBooleanExtra("IS_LOCATION_STATUS_CHECK_NEEDED",
				true);
		final int modeAoss2 = 2;
		final int modeAoss1 = 1;
		if (aossMode != 2) {
			AossLog.logInfo("Start checkAossMode()");
			// This local shadows the static field until it is copied back below.
			int aossMode = 1;
			final WifiManager mWifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
			final WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			final ConnectivityManager connectivityManager = (ConnectivityManager) this.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo =
					connectivityManager.getActiveNetworkInfo();
			// Mode 2 is chosen only when an active network is connected and the SSID starts with
			// !AOSS, with or without the leading double quote that WifiInfo adds around UTF-8
			// names, so both !AOSS-x and "!AOSS-x" match.
			if (networkInfo != null && networkInfo.isConnected() && mWifiInfo.getSSID() != null) {
					String ssid = mWifiInfo.getSSID();
					if (ssid.startsWith("!AOSS") ||
							ssid.startsWith("\"!AOSS")) {
						AossLog.logInfo("AOSS Mode : " + "AOSS2"
								+ ", SSID= " + mWifiInfo.getSSID());
						aossMode = modeAoss2;
						preSsid = mWifiInfo.getSSID();
					} else {
						AossLog.logInfo("AOSS Mode : " + "AOSS1");
					aossMode = modeAoss1;
				}
			} else {
				AossLog.logInfo("AOSS Mode : " + "AOSS1");
			}
			AossStartActivity.aossMode = aossMode;
		} else {
			AossLog.logInfo("Called from Aoss2Launcher or retry.");
		}
		AossLog.logInfo("AOSS Mode: " + String.valueOf(AossStartActivity.aossMode));
		// The UNIQUEID extra comes first. Failing that, a stored ID is used once, and the store is
		// overwritten with an empty string so that the next launch does not pick it up again.
		uniqueId = getIntent().getStringExtra("UNIQUEID") != null ?
				getIntent().getStringExtra("UNIQUEID") : null;
		// リファラーにUniqueIDがあるか確認
		if (uniqueId == null) {
			final UniqueIdStore mUniqueIdStore = new UniqueIdStore(this);
			if (!mUniqueIdStore.getUniqueId().equals("")) {
				uniqueId = mUniqueIdStore.getUniqueId();
				AossLog.logInfo("UniqueID is found in referrer:" + uniqueId);
				mUniqueIdStore.saveUniqueId("");
			}
		}
		AossLog.logInfo("########################");
		if (uniqueId != null) {
			AossLog.logInfo("UniqueId is found: " + uniqueId);
		} else {
			AossLog.logError("UniqueId is NOT found");
		}
		AossLog.logInfo("########################");
		// AOSS2でUniqueIdがない場合はTCPで取得する
		if (aossMode == 2 && uniqueId == null) {
			AossLog.logInfo("Try to get Unique ID by TCP.");
			fetchingUniqueId = true;
			BrowserLauncher.initialize(this);
			BrowserLauncher.startServerService();
			finishWithWatchdogRestart();
			return;
		}

		// The PRESSID extra replaces any SSID recorded during detection; without that extra,
		// preSsid ends up null.
		preSsid = null;
		if (getIntent().getStringExtra("PRESSID") != null) {
			preSsid = getIntent().getStringExtra(
					"PRESSID");
		}
		AossLog.logInfo("PreSSID: " + preSsid);

		// 現在のVersionCodeを取得
		int currentVersionCode = -1;
		final PackageManager packageManager = getPackageManager();
		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			currentVersionCode = packageInfo.versionCode;
		} catch (final NameNotFoundException e) {
			AossLog.logError("Filed get version info.", e);
		}

		// 保存されたVersionCodeを取得
		int versionCode;
		final VersionStore versionManager = new VersionStore(this);
		versionCode = versionManager.getVersionCode();

		AossLog.logDebug("currentVersionCode = " + currentVersionCode
				+ " : was saved VersionCode = " + versionCode);

		// Any difference sets the agreement flag, whichever code is larger; this method does not
		// save the new code.
		if (currentVersionCode != versionCode ) {
			// 今回起動時保存データが存在しないまたはバージョンアップ時、利用許諾画面表示
			showingAgreement = true;
		}

		// Mode 2 never shows the agreement or the button layout and goes straight to the checks.
		if (aossMode == 2) {
			AossLog.logDebug("dispAoss2Layout() is Called");
			showingAgreement = false;
			aoss2Dispatched = true;
			runAossChecks();

		} else {
			if (showingAgreement) {
				showAgreementLayout();
			} else {
				showAossLayout();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		final int mode = 2;
		// Only mode 1 rebuilds its views here; setContentView creates a new button, so the
		// listeners, the enabled state and the animation are set up again.
		if (mode != aossMode) {
			if (showingAgreement) {
				showAgreementLayout();
			} else {
				showAossLayout();
				startButtonAnimation();
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AossLog.logVerbose("--> " + this.getClass().getName() + " onDestroy().");
		sharedState = StatusHolder.getInstance();
		// If a scan was running, the watchdog switch activity in the other package is started with
		// MODE 1 and the flag is cleared; if the launch throws, the stack trace is printed and the
		// flag stays set.
		if (sharedState.scanning) {
			final Intent intent = new Intent();
			try {
				intent.setClassName("jp.belviren.aoss.wifiWatchdogSwitch",
						"jp.belviren.aoss.wifiWatchdogSwitch.WifiWatchdogSwitchActivity");
				intent.putExtra("MODE", 1);
				startActivity(intent);
				sharedState.scanning = false;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// Activity終了時、terminateAossProcess()を呼び出す
		final Intent intent = getIntent();
		// Termination is skipped when this activity was launched with NO_HISTORY and when it
		// finished to fetch the unique ID over TCP.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == 0 &&
				!fetchingUniqueId) {
			terminateAossProcess();
			AossLog.logVerbose("--> " + this.getClass().getName() + " terminate() is Called");
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// A back key down always returns true, so the system never handles it; when a finish
		// notification is pending, the press does nothing at all.
		boolean result = true;
		// 本体の戻るボタンが押下された場合
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isRequestNotifyFinish()) {
				// Activity終了時に通知を要求さている場合
			} else {
				finishWithWatchdogRestart();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean wasHandled = false;
		switch (item.getItemId()) {
		case R.id.menu_about:
			// Both flags are set so that the leave hint caused by opening About does not finish
			// this screen.
			startingAoss = true;
			wifiWatchdogSettingsStarted = true;
			final Intent intent = new Intent(this,
					AboutActivity.class);
			startActivity(intent);
			wasHandled = true;
			break;
		default:
			wasHandled = super.onOptionsItemSelected(item);
			break;
		}
		return wasHandled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the check dialog shown by runAossChecks; the field is not cleared, so later
		// pauses dismiss the same dialog again.
		if (checkDialog != null) {
			checkDialog.dismiss();
		}

		if (handler != null) {

			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// クリアする
		clearRequestNotifyFinish();

		// Only mode 1 has the button. After request 1234 the button is left as runAossChecks set
		// it, once, instead of being re-enabled.
		if (aossMode == 1) {
			if (!skipAossOnResume) {
				// Enable the AOSS button to be operated.
				enableAossButton();
			} else {
				// If the returned from other Activity (Main), it does nothing.
				skipAossOnResume = false;
			}
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		AossLog.logVerbose("--> " + this.getClass().getName() + " onUserLeaveHint().");
		// Leaving through Home or another app finishes with a watchdog restart, unless this screen
		// just opened another activity; in that case only the flags are cleared, so the next leave
		// hint finishes.
		if (!startingAoss && !wifiWatchdogSettingsStarted) {
			AossLog.logVerbose("notifyFinish().");
			finishWithWatchdogRestart();
		} else {
			if (startingAoss) {
				AossLog.logVerbose("Clear mIsStartAoss.");
				startingAoss = false;
			}
			if (wifiWatchdogSettingsStarted) {
				AossLog.logVerbose("Clear mIsStartWifiWatchdogSettingsActivity.");
				wifiWatchdogSettingsStarted = false;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the mode-1 button screen, and on every focus gain, so the location check is
		// repeated when returning from other screens or dialogs.
		if (!showingAgreement && aossMode == 1) {
			if (hasFocus) {
				startButtonAnimation();
				checkLocationService();
			}
		}
	}

	/**
	 * 利用許諾画面を表示する.
	 */
	private void showAgreementLayout() {
		showingAgreement = true;
		//利用許諾画面表示
		setTitle(R.string.title);
		setTheme(R.style.MyLightTheme);
		setContentView(R.layout.layout_005_010);
		final TextView detail = (TextView) findViewById(R.id.TextViewDetail);
		// The agreement text is read again on each call, so a rotation reloads it.
		detail.setText(readLicenseText());
		// ライセンス許諾ボタン
		findViewById(R.id.ButtonAgree).setOnClickListener(new StartActionClickListener(this));
		// ライセンス不許諾ボタン
		findViewById(R.id.ButtonDeny).setOnClickListener(new StartRetryClickListener(this));

	}

	/**
	 * Reads the raw license resource as UTF-16, line by line, and appends a newline to each line;
	 * an IOException returns an empty string and drops what was read, while a close failure is
	 * ignored.
	 */
	private CharSequence readLicenseText() {
		final StringBuilder licenseText = new StringBuilder();
		BufferedReader licenseReader = null;
		try {
			licenseReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.license), "UTF-16"));
			String line = null; // 1行ごとのデータを一時的に記録する
			while ((line = licenseReader.readLine()) != null) {
				licenseText.append(line).append('\n');
			}
		} catch (final IOException ie) {
			return "";
		} finally
		{
			if(licenseReader != null) {
				try
				{
					licenseReader.close();
				}
				catch(final IOException ignorableCloseException)
				{
				}
			}
	    }
		return licenseText;
	}
	/**
	 * AOSS登録処理の画面を表示する.
	 */
	final void showAossLayout() {
		// Aossボタン表示
		showingAgreement = false;
		setTitle(R.string.title);
		setTheme(R.style.MyLightTheme);
		setContentView(R.layout.layout_010_010);
		final Button aossButton = (Button) findViewById(R.id.ButtonAOSS);
		aossButton.setOnClickListener(new StartResetClickListener(this));
		// Sets the button's enabled state and marks the shared state ready for a click.
		aossButton.refreshDrawableState();
		enableAossButton();
		// The debug-only buttons are wired only when AossLog reports the app as debuggable; each
		// label shows the current value of its Value4Debug switch.
		if (AossLog.isDebuggable(getApplicationContext())) {
			final Button btnSwitchNull1 = (Button) findViewById(R.id.btn_switch_null_1);
			if (Value4Debug.forceNullWifiManagerInProfileCheck) {
				btnSwitchNull1.setText("Null switch 1 is ON");
			} else {
				btnSwitchNull1.setText("Null switch 1 is OFF");
			}
			btnSwitchNull1.setOnClickListener(new NullSwitch1ClickListener(this, btnSwitchNull1));
			final Button btnSwitchNull2 = (Button) findViewById(R.id.btn_switch_null_2);
			if (Value4Debug.forceNullWifiManagerInNetworkReceiver) {
				btnSwitchNull2.setText("Null switch 2 is ON");
			} else {
				btnSwitchNull2.setText("Null switch 2 is OFF");
			}
			btnSwitchNull2.setOnClickListener(new NullSwitch2ClickListener(this, btnSwitchNull2));
			final Button btnSwitchNull3 = (Button) findViewById(R.id.btn_switch_null_3);
			if (Value4Debug.forceNullConfiguredNetworks) {
				btnSwitchNull3.setText("Null switch 3 is ON");
			} else {
				btnSwitchNull3.setText("Null switch 3 is OFF");
			}
			btnSwitchNull3.setOnClickListener(new NullSwitch3ClickListener(this, btnSwitchNull3));
			final Button btnSDMStart = (Button) findViewById(R.id.btn_open_sdm);
			btnSDMStart.setText("S ・ D ・ M");
			btnSDMStart.setOnClickListener(new SdmStartClickListener(this));
			// The image's click listener is given the S・D・M button and the three null-switch
			// buttons.
			final ImageView imageBuffalo = (ImageView) findViewById(R.id.ImageViewBUFFALO);
			imageBuffalo.setOnClickListener(new ToggleButtonsClickListener(this, btnSDMStart,
					btnSwitchNull1, btnSwitchNull2, btnSwitchNull3));
		}
	}

	final void checkLocationService() {
		if (!locationCheckNeeded) {
			return;
		}

		// A missing permission is checked before location mode; each redirect starts a help screen
		// and finishes this one.
		if (LocationUtil.isLocationPermissionGranted(this)) {
			if (!LocationUtil.isLocationModeOn(this)) {
				// 位置情報がOFFのとき→位置情報がONに設定されるまで画面遷移させる。
				startActivity(new Intent(this, AossLocationServiceIsDisabledActivity.class));
				finish();
			}
		} else {
			// 位置情報の権限がないとき→権限が許可されるまで画面遷移させる。
			startActivity(new Intent(this, AossLocationPermissionIsRequiredActivity.class));
			finish();
		}
	}

	/**
	 * AOSS登録開始ボタンのアニメーションを開始する.
	 */
	final void startButtonAnimation() {
		// Android 5.0未満では動かさない
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
			// アニメーション
			final Button aossButton = (Button) findViewById(R.id.ButtonAOSS);
			// Expects a StateListDrawable background whose current drawable is an
			// AnimationDrawable; any other drawable makes the cast throw ClassCastException.
			final StateListDrawable background = (StateListDrawable) aossButton.getBackground();
			final AnimationDrawable animation = (AnimationDrawable) background.getCurrent();
			animation.start();

	}

	/**
	 * AOSS開始時に動作条件のチェックを行う.
	 */
	final void runAossChecks() {
		// In mode 1 the button is disabled and ready is cleared while checks run; in mode 2 there
		// is no button.
		if (aossMode == 1) {
			// 処理中はAOSSボタンのクリックを不可にする。
			sharedState = StatusHolder.getInstance();
			sharedState.ready = false;
			final Button aossButton = (Button) findViewById(R.id.ButtonAOSS);
			if (aossButton != null) {
				aossButton.setEnabled(false);
			}
		}

		new AossStartHelper(this);

		/**
		 *  各チェック処理ダイアログ
		 */
		final BaseDialog[] checks = {
				new WifiWatchdogDialog(this, this),
				new AirplaneModeDialog(this, this),
				new WifiWaitDialog(this, this),
				new TetheringDialog(this, this),
				new WifiNotFoundDialog(this, this),
				new TooManyProfilesDialog(this, this)
		};

		// ダイアログを順番に実行する
		for (BaseDialog check : checks) {
			// Dialogs run in list order. The first one that shows stops the chain, and it is kept
			// in checkDialog so onPause can dismiss it.
			checkDialog = check.show();
			if (checkDialog != null) {
				return;
			}
		}

		// After all checks pass, the main flow starts only when locked or when the watchdog check
		// result is exactly 4. Otherwise nothing happens.
		if (sharedState.locked) {
			startMainActivity();
		} else if (sharedState.watchdogCheckResult == 4) {
			startMainActivity();
		}
	}

	/**
	 * Both branches set startingAoss before starting, so the leave hint from the transition does
	 * not finish this screen.
	 */
	private void startMainActivity() {

		if (aossMode == 2) {
			// AOSS2用処理
			Intent intent = new Intent(AossStartActivity.this,
					Aoss2MainActivity.class);
			intent.putExtra("PRESSID", preSsid);
			intent.putExtra("UNIQUEID", uniqueId);

			// Activityを開始したいが、履歴にスタック積みしない
			final Intent i = getIntent();
			// When this screen itself was launched with NO_HISTORY, the mode-2 main screen gets
			// that flag, replacing any other flags, and is started without a finish notification.
			if ((i.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
				AossLog.logInfo(" Start Aoss2MainActivity with FLAG_ACTIVITY_NO_HISTORY");
				// FLAG_ACTIVITY_NO_HISTORYを設定
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				// 通常に画面遷移
				startingAoss = true;
				startActivity(intent);
			} else {
				// Activity終了時に通知を受け取る
				AossLog.logInfo(" Start Aoss2MainActivity");
				startingAoss = true;
				startActivityForRequestNotifyFinish(intent);
			}

		} else {
			// AOSS1用処理
			Intent intent = new Intent(AossStartActivity.this,
					AossMainActivity.class);
			startingAoss = true;
			startActivityForRequestNotifyFinish(intent);
		}
	}

	/**
	 * AOSS動作を許可する.
	 */
	public final void enableAossButton() {
		sharedState = StatusHolder.getInstance();
		sharedState.ready = true;
		final Button aossButton = (Button) findViewById(R.id.ButtonAOSS);
		if (aossButton != null) {
			aossButton.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		AossLog.logVerbose("--> " + this.getClass().getName() + ".onActivityResult("
				+ requestCode + ", " + resultCode + ").");
		AossLog.logVerbose("--> " + this.getClass().getName() + " AOSSMode = " + String.valueOf(AossStartActivity.aossMode));
		// Delegated to the base class first, before this class handles the request codes.
		superOnActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Result 1 on request 1 finishes the screen; any other result puts a mode-2 run back
			// to mode 1 for the next start.
			if (resultCode == 1) {
				finishWithWatchdogRestart();
			} else if (requestCode == 1234) {
				skipAossOnResume = true;
				sharedState.locked = true;
				runAossChecks();
			} else {
				// AOSS実行時に失敗以外の際はAOSSMODEを初期化する
			if (AossStartActivity.aossMode == 2) {
				AossLog.logDebug("Initialize AossMode (AOSS1)");
				aossMode = 1;
				}
			}
			break;
		case 1234:
			// Setting locked makes runAossChecks start the main screen once every dialog passes.
			// skipAossOnResume stops the following onResume from re-enabling the button that
			// runAossChecks disabled.
			skipAossOnResume = true;
			sharedState.locked = true;
			runAossChecks();
			break;
		}
	}
}
