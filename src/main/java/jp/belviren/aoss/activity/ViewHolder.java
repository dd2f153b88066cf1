package jp.belviren.aoss.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * [詳細情報]欄のViewHolderクラス。
 * 
 */
final class ViewHolder {
    /** 呼び出し元 */
    final DetailListAdapter adapter;
    /** 接続中かどうかの表示 */
    ImageView currentImage;
    /** 見出し */
    TextView indexText;
    /** 詳細 */
    TextView detailText;
    /** プロファイル作成不可の表示 */
    TextView cannotCreateProfileText;

    /**
     * コンストラクタ。
     * @param adapter 呼び出し元
     */
    ViewHolder(DetailListAdapter adapter) {
        // Holds the adapter and the row's views, and is stored as the row's tag.
        this.adapter = adapter;
    }
}
