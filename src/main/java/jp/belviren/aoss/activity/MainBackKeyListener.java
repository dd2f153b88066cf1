package jp.belviren.aoss.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.belviren.aoss.util.AossAsyncTask;

/**
 * A key listener for the back key on a dialog.
 */
final class MainBackKeyListener implements DialogInterface.OnKeyListener {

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
	MainBackKeyListener(final AossMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param dialog
	 *            An owner dialog.
	 * @param keyCode
	 *            A pressed key code.
	 * @param event
	 *            A key event.
	 */
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		boolean ret = true;
		// Only the key-down of Back is handled. It acts like retry, then closes the dialog. Other
		// keys and key-ups return false and get default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			AossAsyncTask.setWifiMode(1);
			activity.connectTask.releaseWaiting();
			dialog.dismiss();
		} else {
			ret = false;
		}
		return ret;
	}
}
