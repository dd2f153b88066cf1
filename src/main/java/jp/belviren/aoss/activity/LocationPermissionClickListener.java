package jp.belviren.aoss.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;

/**
 * A click listener for a button to allow location access.
 */
final class LocationPermissionClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossLocationPermissionIsDisallowedActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	LocationPermissionClickListener(final AossLocationPermissionIsDisallowedActivity activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            Ignored.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onClick(final View view) {
		// Runtime permissions exist only from M on. On older versions a click does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The rationale check is true after a plain denial, so the permission is asked for
			// again. When it is false the system no longer prompts, so the user is sent to the
			// how-to screen.
			if (activity.shouldShowRequestPermissionRationale(
					"android.permission.ACCESS_COARSE_LOCATION")) {
				activity.requestPermissions(
						new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 0);
			} else {
				final Intent intent = new Intent(activity, AossHowToAllowLocationPermissionActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
}
