/*
 * Replaces ListView's measured height with the sum of the item heights plus one divider height per
 * measured item, capped at the limit of an AT_MOST spec. An EXACTLY spec keeps the height ListView
 * measured itself.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** 
 * ListView が ScrollView の中に配置された場合、正しく表示・操作ができない問題が発生するので、
 * この問題を回避するためのクラスを作成する。
 * ListView は表示される要素にあわせて必要な領域サイズで表示し、ListView 自体のスクロールは
 * 行わないようにする。
 */

public class MesuredListView extends ListView {
    public MesuredListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the measured width is set; only the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewHeight = -1;

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode != MeasureSpec.EXACTLY) {

            ListAdapter listAdapter = getAdapter();
            if (listAdapter == null || listAdapter.isEmpty()) {

                viewHeight = 0;
            }
            else {

                viewHeight = 0;
                // 最大99件までのアイテムを計測する
                int i = 0;
                // At most 99 items are measured, so for 150 items the height covers only the first
                // 99 and their dividers.
                for (; i < listAdapter.getCount() && i < 99; i++) {

                    // アイテム表示画面を作成
                    View view = listAdapter.getView(i, null, this);
                    // Only ViewGroup items get WRAP_CONTENT layout params; other views keep their
                    // own params.
                    if (view instanceof ViewGroup) {
                        // レイアウトの設定
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(params);
                    }

                    // サイズの計測
                    view.measure(widthMeasureSpec, heightMeasureSpec);

                    // 計測後に、表示高さを加算
                    viewHeight = viewHeight + view.getMeasuredHeight();
                }

                // 計測したアイテム数分のディバイダーの高さを加える
                viewHeight = i * getDividerHeight() + viewHeight;
            }

            // Example: 3 items of 40px with 1px dividers give 3*40 + 3*1 = 123. Under AT_MOST 100
            // the height becomes 100, while UNSPECIFIED keeps 123.
            if (specMode == MeasureSpec.AT_MOST && viewHeight > specSize) {

                viewHeight = specSize;
            }
        }
        else {

            // With an exact height spec, the height that super.onMeasure produced is kept.
            viewHeight = getMeasuredHeight();
        }

        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }
}
