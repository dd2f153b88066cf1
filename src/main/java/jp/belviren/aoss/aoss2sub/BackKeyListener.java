/*
 * Key listener for the browser dialog that consumes the back key. It returns true only for
 * ACTION_DOWN of KEYCODE_BACK, so that press never reaches the dialog's default handling, and all
 * other keys pass through.
 */
package jp.belviren.aoss.aoss2sub;

import android.content.DialogInterface;
import android.view.KeyEvent;

/* If set back-key listener doing nothing. */
final class BackKeyListener
    implements DialogInterface.OnKeyListener {

    final Aoss2ShowDialogActivity activity;

    BackKeyListener(final Aoss2ShowDialogActivity activity){
        this.activity = activity;
    }

    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode,
                         final KeyEvent keyEvent) {
        return ( (KeyEvent.KEYCODE_BACK == keyCode) &&
                 (KeyEvent.ACTION_DOWN == keyEvent.getAction()) );
    }
}
