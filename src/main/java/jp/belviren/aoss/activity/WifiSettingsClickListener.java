package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

/**
 * A click listener for a Wifi settings button.
 */
final class WifiSettingsClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToDeleteProfilesActivity1 activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	WifiSettingsClickListener(final AossHowToDeleteProfilesActivity1 activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            Ignored.
	 */
	@Override
	public final void onClick(final View view) {
		// Opens the system Wi-Fi settings screen. This activity is not finished, so Back returns
		// the user to it.
		final Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
		activity.startActivity(intent);
	}
}
