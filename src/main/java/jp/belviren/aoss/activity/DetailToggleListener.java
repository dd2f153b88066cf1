/*
 * Toggles the detail text on Aoss2HowToDeleteProfilesActivity1 with an animation on each click.
 */
package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jp.belviren.aoss.R;

// 「現在AOSSプロファイルが作成できない場合」の詳細部分の表示/非表示を切り替えるクリックリスナ
/* package */ final class DetailToggleListener implements View.OnClickListener {
    final Aoss2HowToDeleteProfilesActivity1 activity;
    
    DetailToggleListener(Aoss2HowToDeleteProfilesActivity1 activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        TextView txtDetail = (TextView) activity.findViewById(R.id.txt_cannot_create_profile_detail);

        // A GONE view gets the show animation and becomes VISIBLE at once, so it animates in while
        // visible.
        if (txtDetail.getVisibility() == TextView.GONE) {
            txtDetail.startAnimation(
                    AnimationUtils.loadAnimation(
                        activity, R.anim.detail_show
                    )
            );
            txtDetail.setVisibility(TextView.VISIBLE);

        } else if (txtDetail.getVisibility() == TextView.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(
                activity, R.anim.detail_hide
            );
            anim.setAnimationListener(new HideAnimationListener(this, txtDetail));
            txtDetail.startAnimation(anim);
        }
    }
}
