package jp.belviren.aoss.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

/**
 * A click listener for a button to allow location access.
 */
final class LocationPermissionRequiredClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossLocationPermissionIsRequiredActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	LocationPermissionRequiredClickListener(final AossLocationPermissionIsRequiredActivity activity) {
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On the first request the rationale check is also false. firstRequest tells that case
			// apart from a permanent denial.
			if (activity.firstRequest) {
				final SharedPreferences.Editor editor = activity.pref.edit();
				// Stored with a synchronous commit() before the request, so later clicks take the
				// rationale path.
				editor.putBoolean("isFirstRequest", false);
				editor.commit();
				activity.requestPermissions(
						new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 0);
			} else if (activity.shouldShowRequestPermissionRationale(
					"android.permission.ACCESS_COARSE_LOCATION")) {
				activity.requestPermissions(
						new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 0);
			} else {
				// The system no longer prompts, so the flow moves to the disallowed screen.
				final Intent intent = new Intent(activity, AossLocationPermissionIsDisallowedActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
}
