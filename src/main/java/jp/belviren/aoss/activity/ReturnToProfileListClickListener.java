/*
 * Sends the user from Aoss2HowToDeleteProfilesActivity2 back to Aoss2HowToDeleteProfilesActivity1.
 * It first marks the profiles as confirmed, then carries the current result and the Aoss2Info
 * object along as intent extras.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ResultState;

/**
 * Aoss2HowToDeleteProfilesActivity1へ戻るボタンのリスナークラス。
 * 
 */
final class ReturnToProfileListClickListener implements View.OnClickListener {
    /** 呼び出し元 */
    final Aoss2HowToDeleteProfilesActivity2 activity;

    /**
     * コンストラクタ。
     * 
     * @param activity
     *            呼び出し元
     */
    ReturnToProfileListClickListener(Aoss2HowToDeleteProfilesActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.profilesConfirmed = true;
        final Intent intent =
            new Intent(this.activity, Aoss2HowToDeleteProfilesActivity1.class);
        intent.putExtra(Aoss2ResultState.EXTRA_RESULT,
                this.activity.resultState.getResult());
        intent.putExtra(Aoss2Info.className, this.activity.info);
        this.activity.startActivity(intent);
        // Finishing after starting the list screen removes this screen from the back stack, so
        // back does not return here.
        this.activity.finish();
    }
}
