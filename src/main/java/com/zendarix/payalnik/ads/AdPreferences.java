/*
 * Keeps an array of strings in the private AdPreferences store, one key per index (ap0, ap1 and so
 * on), and always reads back exactly nine of them, with null for any key never written.
 */
package com.zendarix.payalnik.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendarix.payalnik.MyApp;

/** The advertiser preferences of the last dd_ad directive, nine fields. */
public class AdPreferences {
    private final SharedPreferences prefs =
            MyApp.getInstance().getSharedPreferences("AdPreferences", Context.MODE_PRIVATE);

    public void putAdvertiserPreferences(String[] fields) {
        SharedPreferences.Editor editor = prefs.edit();
        // A shorter array leaves older values at the higher indices; an array longer than nine
        // stores keys that the read never returns.
        for (int i = 0; i < fields.length; i++) editor.putString("ap" + i, fields[i]);
        editor.commit();
    }

    public String[] getAdvertiserPreferences() {
        String[] fields = new String[9];
        for (int i = 0; i < fields.length; i++) fields[i] = prefs.getString("ap" + i, null);
        return fields;
    }
}
