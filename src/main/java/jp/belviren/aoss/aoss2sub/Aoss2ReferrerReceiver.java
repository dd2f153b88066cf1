package jp.belviren.aoss.aoss2sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

import jp.belviren.aoss.util.AossLog;

public class Aoss2ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String strRef = intent.getStringExtra("referrer");

        if (null != strRef) {
            // A referrer that is not validly escaped is taken as it is.
            String decodeStrRef = strRef;
            try {
                decodeStrRef = URLDecoder.decode(strRef);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            AossLog.logDebug(String.format("referrer: %s",decodeStrRef));

            /* If referrer starts "aoss2?" and UniqueID is not empty, write to SharedPreference. */
            if(decodeStrRef.startsWith("aoss2?")){
                String tmpUniqueId = decodeStrRef.substring(6);

                if(tmpUniqueId.length() > 0){
                    new UniqueIdStore(context).saveUniqueId(tmpUniqueId);
                    AossLog.logDebug("Set UniqueID by referrer: " + tmpUniqueId);
                }
            }
        }
    }
}
