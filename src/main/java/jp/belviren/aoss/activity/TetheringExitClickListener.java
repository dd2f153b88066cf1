package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A click listener for "Exit" button on the tethering warning dialog.
 */
final class TetheringExitClickListener implements DialogInterface.OnClickListener {

	/**
	 * A dialog object that has created this listener.
	 */
	final TetheringDialog owner;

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
	TetheringExitClickListener(final TetheringDialog owner, final AossStartActivity activity) {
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
		// Reaches the activity through the dialog. TetheringDialog passes the same activity to
		// both, so this is the same object as the activity field.
		owner.activity.finishWithWatchdogRestart();
	}
}
