/*
 * Button handler for SDMActivity that opens the second AOSS profile-deletion guide with two sample
 * SSIDs.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

// プロファイルの削除方法の説明ページ2のボタンのクリックリスナ
/* package */ final class HowToDeleteProfiles2Listener implements View.OnClickListener {
    final SDMActivity activity;
    
    HowToDeleteProfiles2Listener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // プロファイル削除方法画面へ遷移
        Intent howToDeleteProfilesIntent = new Intent(activity, AossHowToDeleteProfilesActivity2.class);
        // Unlike the Aoss2 page 2 handler, which sends an Aoss2Info object, this one passes the
        // SSIDs as a newline-separated string.
        howToDeleteProfilesIntent.putExtra("SSIDs", "Example-A-XXXX\nExample-G-XXXX");
        activity.startActivity(howToDeleteProfilesIntent);
    }
}
