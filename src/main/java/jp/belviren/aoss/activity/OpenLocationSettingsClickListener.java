package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

/**
 * A click listener for a button that opens the system location settings screen.
 */
final class OpenLocationSettingsClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossLocationServiceIsDisabledActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	OpenLocationSettingsClickListener(final AossLocationServiceIsDisabledActivity activity) {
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
		// This activity is not finished, so Back returns the user to it.
		final Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}
}
