/*
 * Shows or hides the cannot-create-profile detail text in Aoss2HowToDeleteProfilesActivity2, with
 * an animation, on each click. Showing plays detail_show and makes the view VISIBLE at once.
 * Hiding plays detail_hide and leaves the view VISIBLE until AnimationHideListener2 sets it GONE
 * at the animation's end.
 */
package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jp.belviren.aoss.R;

/**
 * 詳細表示領域の表示/非表示を切り替えるリスナークラス。
 * 
 */
final class ProfileDetailToggleListener implements View.OnClickListener {
    /** 呼び出し元 */
    final Aoss2HowToDeleteProfilesActivity2 activity;
    
    /**
     * コンストラクタ。
     * @param activity 呼び出し元
     */
    ProfileDetailToggleListener(Aoss2HowToDeleteProfilesActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final TextView detail =
            (TextView) this.activity.findViewById(R.id.txt_cannot_create_profile_detail);
        // Visibility states other than GONE and VISIBLE, such as INVISIBLE, make the click do
        // nothing.
        if (detail.getVisibility() == View.GONE) {
            // 非表示状態の場合
            detail.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.detail_show));
            // Set right after the animation starts, so the show animation is drawn on a view that
            // is visible.
            detail.setVisibility(View.VISIBLE);
        } else if (detail.getVisibility() == View.VISIBLE) {
            // 表示状態の場合
            final Animation detailHide =
                AnimationUtils.loadAnimation(this.activity, R.anim.detail_hide);
            detailHide.setAnimationListener(new AnimationHideListener2(this, detail));
            detail.startAnimation(detailHide);
        }
    }

}
