package jp.belviren.aoss.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A click listener for a button that opens this application's settings screen.
 */
final class OpenSettingsClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToAllowLocationPermissionActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	OpenSettingsClickListener(final AossHowToAllowLocationPermissionActivity activity) {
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
		// This activity is not finished: onResume checks the permission again on return.
		final Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
