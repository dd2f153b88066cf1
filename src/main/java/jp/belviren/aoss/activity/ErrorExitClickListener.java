package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener that exits the activity.
 */
final class ErrorExitClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final Aoss2ErrorActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	ErrorExitClickListener(final Aoss2ErrorActivity activity) {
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
		// The exit button leaves through finishWithWatchdogRestart() rather than finish(), so the
		// activity's own exit handling applies.
		activity.finishWithWatchdogRestart();
	}
}
