/*
 * Button handler for SDMActivity that opens AossErrorActivity with fixed result values.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

// 登録失敗ボタンのクリックリスナ
/* package */ final class ErrorLaunchListener implements View.OnClickListener {
    final SDMActivity activity;
    
    ErrorLaunchListener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        Intent aossIntent = new Intent(activity, AossErrorActivity.class);
        aossIntent.putExtra(AossResultState.className, 1003);
        // The cast stores a byte extra, not an int; Intent extras are typed, so a reader using
        // getByteExtra would get its default value if an int were stored.
        aossIntent.putExtra(AossInfo.className, (byte) 15);
        activity.startActivity(aossIntent);
    }
}
