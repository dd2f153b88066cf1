/*
 * Handler whose message 0 marks an AossAsyncTask as timed out and, unless the task is already
 * cancelled, cancels the controller singleton's work and the task. Other messages take the normal
 * Handler path.
 */
package jp.belviren.aoss.util;

import android.os.Handler;
import android.os.Message;

final class WatchdogHandler extends Handler {
	final AossAsyncTask task;

	WatchdogHandler(AossAsyncTask aossAsyncTask) {
		this.task = aossAsyncTask;
	}

	public final void dispatchMessage(Message msg) {
		if (msg.what == 0) {
			AossLog.logDebug("Aoss Watch dog timer.");
			this.task.timedOut = true;
			if (!this.task.isCancelled()) {
				AossWifiController.getInstance().cancelAll();
				this.task.cancel(true);
				this.task.AossCancel();
			}
			// releaseWaiting runs even when the task was already cancelled.
			this.task.releaseWaiting();
			return;
		}
		super.dispatchMessage(msg);
	}
}
