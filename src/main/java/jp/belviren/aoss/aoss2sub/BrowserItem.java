/*
 * Plain holder for one row of the browser dialog: the icon bitmap and app label set by
 * Aoss2ShowDialogActivity and read by BrowserListAdapter.getView.
 */
package jp.belviren.aoss.aoss2sub;

import android.graphics.Bitmap;

public final class BrowserItem {

    private Bitmap icon;
    /**
     * Null when BrowserLauncher.getAppLabel cannot find the package.
     */
    private String label;

    final Aoss2ShowDialogActivity activity;

    public BrowserItem(final Aoss2ShowDialogActivity activity){
        this.activity = activity;
    }


    /* Getter. */
    public final Bitmap getIcon() {
        return icon;
    }

    /* Setter. */
    public final void setIcon(final Bitmap icon) {
        this.icon = icon;
    }

    /* Setter. */
    public final void setLabel(final String label) {
        this.label = label;
    }

    /* Getter. */
    public final String getLabel() {
        return label;
    }
}
