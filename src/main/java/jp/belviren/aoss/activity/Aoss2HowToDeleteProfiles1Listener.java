/*
 * Button handler for SDMActivity that opens the first Aoss2 profile-deletion guide with two sample
 * SSIDs.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

// プロファイルの削除方法の説明ページ1のボタンのクリックリスナ
/* package */ final class Aoss2HowToDeleteProfiles1Listener implements View.OnClickListener {
    final SDMActivity activity;
    
    Aoss2HowToDeleteProfiles1Listener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // 削除方法画面に遷移
        Intent deleteProfilesIntent = new Intent(
                activity, Aoss2HowToDeleteProfilesActivity1.class
        );
        // The SSIDs travel as one newline-separated string under the key "SSIDs", here two
        // entries; the Aoss2 page 2 handler passes an Aoss2Info object instead.
        deleteProfilesIntent.putExtra("SSIDs", "Example-A-XXXX\nExample-G-XXXX");
        activity.startActivity(deleteProfilesIntent);
    }
}
