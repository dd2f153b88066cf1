package jp.belviren.aoss.activity;

import android.content.DialogInterface;

/**
 * A dialog dismiss listener to enable the AOSS button again.
 */
final class StartDismissListener implements DialogInterface.OnDismissListener {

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
	StartDismissListener(final AossStartActivity activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            Ignored.
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Runs on every dismissal, whether by a button, Back or a dismiss() call, so the AOSS
		// button is enabled again however the dialog closed.
		activity.enableAossButton();
	}
}
