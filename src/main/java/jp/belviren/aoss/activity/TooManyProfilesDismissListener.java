package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A dismiss listener after dismissing warning dialog of too many profiles.
 */
final class TooManyProfilesDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * A dialog that has created this listener.
	 */
	final TooManyProfilesDialog owner;

	/**
	 * An activity that has created this listener.
	 */
	final AossStartActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param owner
	 *            A dialog that has created this listener.
	 * @param activity
	 *            An activity that has created this listener.
	 */
	TooManyProfilesDismissListener(final TooManyProfilesDialog owner,
	                               final AossStartActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            Unused.
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Runs on every dismissal, including one after Exit, and re-enables the AOSS button.
		// owner.activity is the same object as the activity field.
		owner.activity.enableAossButton();
	}
}
