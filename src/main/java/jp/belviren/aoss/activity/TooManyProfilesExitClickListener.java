package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A click listener for "Exit" button on the too many profiles dialog.
 */
final class TooManyProfilesExitClickListener implements DialogInterface.OnClickListener {

	/**
	 * A dialog object that has created this listener.
	 */
	final TooManyProfilesDialog owner;

	/**
	 * An activity object that created this dialog.
	 */
	final AossStartActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param owner
	 *            A dialog object that has created this listener.
	 * @param activity
	 *            An activity object that created this dialog.
	 */
	TooManyProfilesExitClickListener(final TooManyProfilesDialog owner,
	                                 final AossStartActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            Unused.
	 * @param which
	 *            Unused.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Reaches the activity through the dialog. TooManyProfilesDialog passes the same activity
		// to both, so this is the same object as the activity field.
		owner.activity.finishWithWatchdogRestart();
	}
}
