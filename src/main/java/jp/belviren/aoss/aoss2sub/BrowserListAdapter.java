/*
 * Adapter that turns each BrowserItem of the dialog list into a row with an icon and a text label.
 * It passes 0 as the row layout to ArrayAdapter, because getView inflates its own row and never
 * uses the default one.
 */
package jp.belviren.aoss.aoss2sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.belviren.aoss.R;

public final class BrowserListAdapter extends ArrayAdapter {
    final Aoss2ShowDialogActivity activity;

    private LayoutInflater inflater;

    public BrowserListAdapter(final Aoss2ShowDialogActivity activity, final Context context, final List browserItems) {
        super(context, 0, browserItems);
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public final View getView(final int position, View convertView, final ViewGroup parent) {
        /* Get Value from AdapterList. */
        final BrowserItem item = (BrowserItem) getItem (position);
        // A recycled row is reused as it is; its image and text are both overwritten below, so no
        // stale values remain.
        if (convertView == null) {

            /* Get View from inflater using R.layout.layout_dialog_datas. */
            convertView = inflater.inflate(R.layout.layout_dialog_datas, null);
        }
        final ImageView image = (ImageView) convertView.findViewById (R.id.image);

        /* Set Icon values from Icons List. */
        image.setImageBitmap(item.getIcon());
        final TextView text = (TextView) convertView.findViewById (R.id.text);
        text.setText(item.getLabel());
        return convertView;
    }
}
