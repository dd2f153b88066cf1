package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A click listener for "Exit" button on the airplane mode warning dialog.
 */
final class AirplaneModeExitClickListener implements DialogInterface.OnClickListener {

	/**
	 * A dialog object that has created this listener.
	 */
	final AirplaneModeDialog owner;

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
	AirplaneModeExitClickListener(final AirplaneModeDialog owner,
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
		// Reaches the activity through the dialog. AirplaneModeDialog passes the same activity to
		// both, so this is the same object as the activity field.
		owner.activity.finishWithWatchdogRestart();
	}
}
