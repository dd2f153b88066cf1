package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener for starting AOSS.
 */
final class StartActionClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossStartActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	StartActionClickListener(final AossStartActivity activity) {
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
		// State is prepared before the location service check, and the AOSS layout is shown before
		// its button animation starts.
		AossStartActivity.saveCurrentVersionCode(activity);
		activity.checkLocationService();
		activity.showAossLayout();
		activity.startButtonAnimation();
	}
}
