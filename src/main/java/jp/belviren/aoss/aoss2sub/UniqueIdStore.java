/*
 * Reads and writes the unique ID under a single key in the private SharedPreferences file named
 * after the app's package. Aoss2ReferrerReceiver saves IDs here, and getUniqueId returns an empty
 * string when nothing is stored.
 */
package jp.belviren.aoss.aoss2sub;

import android.content.Context;
import android.content.SharedPreferences;

public final class UniqueIdStore {
    private final String uniqueIdKey = "UniqueID";

    /* Like package_name value. */
    private static String prefsName = "";

    private SharedPreferences prefs = null;

    /* Constructor. */
    public UniqueIdStore(final Context context){

        /**
         * You have to create SharedPreference on PackageName.xml.
         */
        prefsName = context.getPackageName();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /* getter. */
    public final String getUniqueId(){
        String result = "";

        if(prefs != null){
            result = prefs.getString(uniqueIdKey, "");
        }

        return result;
    }

    /* setter. */
    public final void saveUniqueId(final String uniqueId){
        final SharedPreferences.Editor myEditer = prefs.edit();
        myEditer.putString(uniqueIdKey, uniqueId);
        // commit writes synchronously before returning, unlike apply.
        myEditer.commit();
    }
}
