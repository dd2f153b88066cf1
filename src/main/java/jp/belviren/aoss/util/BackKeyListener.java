/*
 * Dialog key listener that turns a back-key press into a click on the owning dialog's
 * cancelListener, passing 0 as the button.
 */
package jp.belviren.aoss.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final BaseDialog owner;

	BackKeyListener(BaseDialog baseDialog) {
		this.owner = baseDialog;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one press fires once, and returning true consumes it.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.owner.cancelListener.onClick(dialog, 0);
			return true;
		}
		return false;
	}
}
