package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A click listener for a Wifi enabling button.
 */
final class EnableWifiClickListener implements DialogInterface.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToDeleteProfilesActivity1 activity;

	/**
	 * A task to enable the Wifi.
	 */
	final WifiEnablingHelper wifiTask;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 * @param wifiTask
	 *            A task to enable the Wifi.
	 */
	EnableWifiClickListener(final AossHowToDeleteProfilesActivity1 activity,
	                        final WifiEnablingHelper wifiTask) {
		this.activity = activity;
		this.wifiTask = wifiTask;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            An owner dialog.
	 * @param which
	 *            Ignored.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// disableApAndEnableWifi() runs before waitForWifiEnabled(). The callback is given this
		// listener so it can reach the activity's timer messages and info once Wi-Fi is ready.
		wifiTask.disableApAndEnableWifi();
		wifiTask.waitForWifiEnabled(new WifiTaskCallback(this));
	}
}
