/*
 * Button handler for SDMActivity that opens the first AOSS profile-deletion guide with two sample
 * SSIDs.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

// プロファイルの削除方法の説明ページ1のボタンのクリックリスナ
/* package */ final class HowToDeleteProfiles1Listener implements View.OnClickListener {
    final SDMActivity activity;
    
    HowToDeleteProfiles1Listener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // プロファイル削除方法画面へ遷移
        Intent deleteProfilesIntent = new Intent(activity, AossHowToDeleteProfilesActivity1.class);
        // Same newline-separated "SSIDs" string as the Aoss2 page 1 handler, here sent to the AOSS
        // version of the screen.
        deleteProfilesIntent.putExtra("SSIDs", "Example-A-XXXX\nExample-G-XXXX");
        activity.startActivity(deleteProfilesIntent);
    }
}
