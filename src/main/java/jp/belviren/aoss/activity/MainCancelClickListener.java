package jp.belviren.aoss.activity;

import android.content.DialogInterface;

import jp.belviren.aoss.util.AossAsyncTask;

/**
 * A click listener for a dialog button that sets wifi mode 0 and releases the connect task.
 */
final class MainCancelClickListener implements DialogInterface.OnClickListener {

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
	MainCancelClickListener(final AossMainActivity activity) {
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
		// The mode is set first, so it is already in place when the waiting connect task is
		// released. Retry and Back use 1.
		AossAsyncTask.setWifiMode(0);
		activity.connectTask.releaseWaiting();
	}
}
