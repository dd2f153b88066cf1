/*
 * Makes a detail text view disappear once its hide animation has finished.
 * ProfileDetailToggleListener attaches one of these to the hide animation, so the view stays on
 * screen while the animation plays.
 */
package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * アニメーション完了時のリスナークラス。
 * 
 */
final class AnimationHideListener2 implements Animation.AnimationListener {

    /** 呼び出し元 */
    final ProfileDetailToggleListener toggle;

    /** 適用対象View */
    final TextView detail;

    /**
     * コンストラクタ。
     * 
     * @param toggle 呼び出し元
     * @param detail
     *            適用対象
     */
    AnimationHideListener2(ProfileDetailToggleListener toggle, TextView detail) {
        this.toggle = toggle;
        this.detail = detail;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the toggle listener's next click sees GONE and plays the
        // show animation instead of hiding again.
        this.detail.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
