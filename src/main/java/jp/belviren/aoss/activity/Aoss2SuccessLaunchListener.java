/*
 * Button handler for SDMActivity that opens Aoss2SuccessActivity with fixed result values.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.Aoss2ResultState;

// 自動登録成功ボタンのクリックリスナ
/* package */ final class Aoss2SuccessLaunchListener implements View.OnClickListener {
    final SDMActivity activity;
    
    Aoss2SuccessLaunchListener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        Intent aossIntent = new Intent(activity, Aoss2SuccessActivity.class);
        // Puts result -1 and error status -99999 under the same two keys that
        // Aoss2ErrorLaunchListener fills with 15, so both launchers fill one extras layout.
        aossIntent.putExtra(Aoss2ResultState.EXTRA_RESULT, -1);
        aossIntent.putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, -99999);
        activity.startActivity(aossIntent);
    }
}
