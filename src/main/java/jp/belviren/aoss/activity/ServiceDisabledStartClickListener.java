package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

/**
 * A click listener that starts the AOSS start activity.
 */
final class ServiceDisabledStartClickListener implements android.view.View.OnClickListener {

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
	ServiceDisabledStartClickListener(final AossLocationServiceIsDisabledActivity activity) {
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
		final Intent intent = new Intent(activity, AossStartActivity.class);
		// The start activity is told not to check the location status again. Finishing this screen
		// keeps Back from returning to it.
		intent.putExtra("IS_LOCATION_STATUS_CHECK_NEEDED",
		                false);
		activity.startActivity(intent);
		activity.finish();
	}
}
