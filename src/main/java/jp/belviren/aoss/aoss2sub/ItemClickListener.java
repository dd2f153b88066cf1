/*
 * Click listener for the browser dialog. It launches the package at the tapped position in the
 * activity's packageNames, then dismisses the dialog and finishes the activity. Positions line up
 * because the adapter items were built in packageNames order.
 */
package jp.belviren.aoss.aoss2sub;

import android.view.View;
import android.widget.AdapterView;

/* Listener for Browsers on ListDialog. */
final class ItemClickListener
    implements AdapterView.OnItemClickListener {

    final Aoss2ShowDialogActivity activity;

    ItemClickListener(final Aoss2ShowDialogActivity activity){
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, final View view,
                            final int position, final long id) {

        BrowserLauncher.getInstance().launchBrowser((String)activity.packageNames.get(position));

        this.activity.dialog.dismiss();
        this.activity.finish();
    }
}
