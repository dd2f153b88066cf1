/*
 * Builds each row of the detail list from an AossDetailListValue. getView inflates the layout the
 * item names, keeps its views in a ViewHolder set as the view's tag, and fills them as either a
 * heading or an SSID row. An SSID row gets a connected or not-connected icon, band/security text
 * and an optional registration-failure note. Rows are display only, since isEnabled returns false
 * for every position.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossDetailListValue;

/**
 * [詳細情報]欄のアダプタークラス。
 * 
 */
public final class DetailListAdapter extends ArrayAdapter<AossDetailListValue> {
    /** 画像生成用 */
    private LayoutInflater inflater;

    /**
     * コンストラクタ。
     * 
     * @param context
     *            アプリケーションコンテキスト
     * @param objects
     *            表示させたい情報
     */
    public DetailListAdapter(Context context, List<AossDetailListValue> objects) {
        // Resource id 0 is passed because getView is overridden and inflates each row's layout
        // itself.
        super(context, 0, objects);
        this.inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AossLog.logVerbose("--> " + this.getClass().getName() + ".getView( " + position + ", " + convertView + ", " + parent + ").");
        View view =convertView;
        final AossDetailListValue item = getItem(position);
        if (item != null) {
            // A fresh view is inflated on every call because each item may name a different
            // layout.
            view = this.inflater.inflate(item.getResIdLayout(), null);

            final ViewHolder holder = new ViewHolder(this);
            holder.currentImage =
                    (ImageView) view.findViewById(R.id.ImageViewCurrent);
            holder.indexText =
                    (TextView) view.findViewById(R.id.TextViewIndex);
            holder.detailText =
                    (TextView) view.findViewById(R.id.TextViewDetail);
            holder.cannotCreateProfileText =
                    (TextView) view
                            .findViewById(R.id.TextViewCannotCreateProfile);

            view.setTag(holder);

            // -1 marks an item without a heading resource. A heading wins over the SSID, so an
            // item with both shows only the heading.
            if (item.getResIdIndex() != -1) {
                // 見出し項目の場合
                holder.indexText.setText(item.getResIdIndex());
            } else if (item.getSsid() != null) {
                // SSIDの場合
                holder.indexText.setText(item.getSsid());

                holder.currentImage.setImageResource(item
                        .isConnectSsid() ? R.drawable.current
                        : R.drawable.not_current);
                holder.indexText.setText(item.getSsid());
                // Joins two string resources with a slash; for example, band text "5GHz" and
                // security text "WPA2" give "5GHz/WPA2".
                holder.detailText.setText(this
                        .getContext().getString(
                                item.getResIdBand())
                                + "/"
                                + this.getContext().getString(
                                        item.getResIdSecurity()));
                // Only failed items touch the note's visibility; other rows keep whatever the
                // inflated layout sets.
                if (item.isProfileCreationFailed()) {
                    // プロファイル作成失敗情報の場合
                    holder.cannotCreateProfileText.setVisibility(View.VISIBLE);
                    holder.cannotCreateProfileText
                            .setText(R.string.txt_error_cannot_register);
                }
            }
        } else {
            // A null item is only logged, and convertView is returned unchanged, which may itself
            // be null.
            AossLog.logError("unexpected value.");
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Every row is disabled, so none can be selected or clicked.
        return false;
    }

}
