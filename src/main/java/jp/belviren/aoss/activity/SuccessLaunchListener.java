/*
 * Button handler for SDMActivity that opens AossSuccessActivity with fixed zero result values.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

// 登録成功ボタンのクリックリスナ
/* package */ final class SuccessLaunchListener implements View.OnClickListener {
    final SDMActivity activity;
    
    SuccessLaunchListener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        Intent aossIntent = new Intent(activity, AossSuccessActivity.class);
        aossIntent.putExtra(AossResultState.className, 0);
        // Uses the same keys as ErrorLaunchListener, with int 0 in place of 1003 and byte 0 in
        // place of 15; the cast keeps the extra typed as a byte.
        aossIntent.putExtra(AossInfo.className, (byte) 0);
        activity.startActivity(aossIntent);
    }
}
