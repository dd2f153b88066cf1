/*
 * Base for alert dialogs that subclasses set up through the protected resource ids and listeners.
 * show calls checkState first, builds and shows the dialog only when that returns false, and
 * returns null otherwise. createDialog attaches a BackKeyListener so the back key is routed to
 * cancelListener, even though the dialog is not cancelable.
 */
package jp.belviren.aoss.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseDialog {
	protected int titleId;
	protected int iconId;
	protected int messageId;
	protected int positiveButtonId;
	protected int negativeButtonId;
	protected android.content.DialogInterface.OnClickListener positiveListener;
	protected android.content.DialogInterface.OnClickListener negativeListener;
	protected android.content.DialogInterface.OnDismissListener dismissListener;
	protected android.content.DialogInterface.OnClickListener cancelListener;
	public Context context;

	public BaseDialog(Context context) {
		this.context = null;
		this.positiveListener = null;
		this.negativeListener = null;
		this.dismissListener = null;
		this.cancelListener = null;
		this.context = context;
	}

	protected abstract boolean checkState();

	protected Dialog createDialog() {
		AlertDialog.Builder builder = null;
		boolean cancel = false;
		Dialog result = null;
		builder = new AlertDialog.Builder(this.context);
		builder.setIcon(this.iconId);
		builder.setTitle(this.titleId);
		builder.setMessage(this.messageId);
		// Because the dialog is not cancelable, the system will not close it on back; the key
		// listener set below handles that key instead.
		builder.setCancelable(false);
		// Without an explicit back-key listener, the last button listener handles the back key
		if (this.cancelListener == null) {
			cancel = true;
		}
		if (this.positiveListener != null) {
			builder.setPositiveButton(this.positiveButtonId, this.positiveListener);
			if (cancel) {
				this.cancelListener = this.positiveListener;
			}
		}
		if (this.negativeListener != null) {
			builder.setNegativeButton(this.negativeButtonId, this.negativeListener);
			if (cancel) {
				// With both buttons set and no cancelListener, this later assignment wins, so back
				// acts like the negative button.
				this.cancelListener = this.negativeListener;
			}
		}
		DialogInterface.OnKeyListener onKeyListener = new BackKeyListener(this);
		builder.setOnKeyListener(onKeyListener);
		result = builder.show();
		// The dismiss listener goes on the dialog returned by show, after it is already displayed.
		result.setOnDismissListener(this.dismissListener);
		return result;
	}

	public Dialog show() {
		Dialog result = null;
		if (!checkState()) {
			AossLog.logDebug(getClass().getName() + " : state NG");
			return createDialog();
		}
		return result;
	}
}
