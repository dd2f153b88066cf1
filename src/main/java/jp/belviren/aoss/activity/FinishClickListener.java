package jp.belviren.aoss.activity;

import android.view.View;

/**
 * A click listener for a finish button.
 */
final class FinishClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToDeleteProfilesActivity1 activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	FinishClickListener(final AossHowToDeleteProfilesActivity1 activity) {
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
		// Closes only this screen and sets no result, so the activity below it in the stack is
		// shown again.
		activity.finish();
	}
}
