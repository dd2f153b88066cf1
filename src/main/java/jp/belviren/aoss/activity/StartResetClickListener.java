package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener for a reset button.
 */
final class StartResetClickListener implements android.view.View.OnClickListener {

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
	StartResetClickListener(final AossStartActivity activity) {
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
		// Clicks are ignored until the shared state is completed. Both flags are cleared before
		// runAossChecks(), so the checks start again.
		if (activity.sharedState.ready) {
			activity.sharedState.locked = false;
			activity.aoss2Dispatched = false;
			activity.runAossChecks();
		}
	}
}
