package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossAsyncTask;

/**
 * A click listener for a dialog button that sets wifi mode 1 and releases the connect task.
 */
final class MainRetryClickListener implements DialogInterface.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossMainActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	MainRetryClickListener(final AossMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            An owner dialog.
	 * @param which
	 *            Ignored.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Mode 1 is set before the waiting connect task is released. The cancel button uses the
		// same order with 0.
		AossAsyncTask.setWifiMode(1);
		activity.connectTask.releaseWaiting();
	}
}
