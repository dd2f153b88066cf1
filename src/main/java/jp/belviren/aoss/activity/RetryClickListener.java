package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener that exits the activity.
 */
final class RetryClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToDeleteProfilesActivity2 activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	RetryClickListener(final AossHowToDeleteProfilesActivity2 activity) {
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
		// The retry button leaves through finishWithWatchdogRestart() rather than finish(), so the
		// activity's own exit handling applies.
		activity.finishWithWatchdogRestart();
	}
}
