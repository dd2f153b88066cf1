/*
 * Button handler for SDMActivity that opens Aoss2ErrorActivity with fixed result values, without
 * running any registration.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.Aoss2ResultState;

// 自動登録失敗ボタンのクリックリスナ
/* package */ final class Aoss2ErrorLaunchListener implements View.OnClickListener {
    final SDMActivity activity;
    
    Aoss2ErrorLaunchListener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // Opens Aoss2ErrorActivity with result 15 in both extras.
        Intent aossIntent = new Intent(activity, Aoss2ErrorActivity.class);
        // Both extras are put as int values; the same two keys get -1 and -99999 from
        // Aoss2SuccessLaunchListener.
        aossIntent.putExtra(Aoss2ResultState.EXTRA_RESULT,
                15);
        aossIntent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, 15);
        activity.startActivity(aossIntent);
    }
}
