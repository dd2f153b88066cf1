/*
 * Network callback that binds the whole process to a newly available network only when its extra
 * info names an ESSID-AOSS network. It records the outcome in the controller's
 * networkRequestState.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

final class WifiBindCallback extends ConnectivityManager.NetworkCallback {
    final AossWifiController connector;

    WifiBindCallback(AossWifiController connector) {
        super();
        this.connector = connector;
    }

    public void onAvailable(Network network) {
        AossLog.logInfo("NetCallbackToBindWifi.onAvailable()");
        super.onAvailable(network);
        // Uses the controller's static context, so that context must be set before any callback
        // arrives.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AossWifiController.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
        String extra = networkInfo.getExtraInfo();
        // Only AOSS networks get the process bound: 1 = bound, 2 = not bound, 3 = not permitted
        // Absent for some networks, or without location permission: not an AOSS network then.
        if (extra != null && (extra.startsWith("ESSID-AOSS") || extra.startsWith("\"ESSID-AOSS"))) {
            AossLog.logInfo("bind " + networkInfo.getExtraInfo());
            try {
                // A false result is recorded as 2, the same value a skipped network gets.
                if (connectivityManager.bindProcessToNetwork(network)) {
                    this.connector.networkRequestState = 1;
                } else {
                    this.connector.networkRequestState = 2;
                }
            } catch (SecurityException e) {
                this.connector.networkRequestState = 3;
            }
        } else {
            AossLog.logInfo("skip binding " + networkInfo.getExtraInfo());
            this.connector.networkRequestState = 2;
        }
    }

    /**
     * Only logs; losing the network changes neither the binding nor networkRequestState.
     */
    public void onLost(Network network) {
        AossLog.logInfo("NetCallbackToBindWifi.onLost()");
        super.onLost(network);
    }
}
