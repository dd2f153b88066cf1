/*
 * Button handler for SDMActivity that removes every saved Wi-Fi network, persists the change and
 * shows a short "finished" toast. Network IDs are copied into a list first and removed in a second
 * pass.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// すべてのアクセスポイントを削除するボタンのクリックリスナ
/* package */ final class ClearWifiProfilesListener implements View.OnClickListener {
    final SDMActivity activity;
    
    ClearWifiProfilesListener(SDMActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View v) {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        List<Integer> idList = new ArrayList<Integer>();
        List<WifiConfiguration> confList = wifiManager.getConfiguredNetworks();
        
        // The list is null while Wi-Fi is off; there is nothing to remove then.
        for (int i = 0; confList != null && i < confList.size(); i++) {
            WifiConfiguration conf = confList.get(i);
            idList.add(conf.networkId);
        }
        
        for (int i = 0; i < idList.size(); i++) {
            wifiManager.removeNetwork(idList.get(i));
        }
        
        // saveConfiguration writes the removals to the stored configuration; neither its result
        // nor that of removeNetwork is checked, so the toast shows even if some entries remain.
        wifiManager.saveConfiguration();
        
        Toast.makeText(activity, "finished", Toast.LENGTH_SHORT).show();
    }
}
