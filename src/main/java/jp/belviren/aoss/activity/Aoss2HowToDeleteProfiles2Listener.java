/*
 * Button handler for SDMActivity that builds an Aoss2Info holding two sample SSIDs and opens the
 * second Aoss2 profile-deletion guide with it.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.Aoss2Info;

// プロファイルの削除方法の説明ページ2のボタンのクリックリスナ
/* package */ final class Aoss2HowToDeleteProfiles2Listener implements View.OnClickListener {
    final SDMActivity activity;
    
    Aoss2HowToDeleteProfiles2Listener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // 削除方法画面に遷移
        Intent howToDeleteProfilesActivity = new Intent(
                activity, Aoss2HowToDeleteProfilesActivity2.class
        );
        // The two SSIDs are added with one call each, in this order, before the object is put into
        // the intent under the key Aoss2Info.className.
        Aoss2Info aoss2Info = new Aoss2Info();
        aoss2Info.addRegisteredSsid("Example-A-XXXX");
        aoss2Info.addRegisteredSsid("Example-G-XXXX");
        howToDeleteProfilesActivity.putExtra(Aoss2Info.className, aoss2Info);
        activity.startActivity(howToDeleteProfilesActivity);
    }
}
