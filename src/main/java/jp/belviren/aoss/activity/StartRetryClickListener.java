package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener that exits the activity.
 */
final class StartRetryClickListener implements android.view.View.OnClickListener {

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
	StartRetryClickListener(final AossStartActivity activity) {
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
		// The retry button leaves through exit() rather than finish(), so the activity's own exit
		// handling applies.
		activity.finishWithWatchdogRestart();
	}
}
