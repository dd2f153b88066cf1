/*
 * Hides a detail TextView once the hide animation it is attached to ends, so the view stays
 * visible while the animation runs.
 */
package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 非表示アニメーション完了時に対象Viewを非表示にするリスナークラス。
 *
 */
final class HideAnimationListener implements Animation.AnimationListener {
    /** 呼び出し元 */
    final DetailToggleListener owner;
    /** 開閉対象View */
    final TextView view;
    
    /**
     * コンストラクタ。
     * @param owner 呼び出し元
     * @param view 開閉対象View
     */
    HideAnimationListener(DetailToggleListener owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
