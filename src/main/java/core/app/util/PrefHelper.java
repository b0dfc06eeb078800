/*
 * Thin wrappers over private SharedPreferences files. Ints written by putTempInt to the "temp"
 * file are one-shot: popTempInt returns the stored value, or df when the key is absent, and
 * removes the key, so a second pop returns df.
 */
package core.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    public static String getStringPref(Context context, String fileName, String key){
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static void putTempInt(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putString(Context context, String fileName, String key, String value){
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so an
     * immediate second pop already sees the key gone.
     */
    public static int popTempInt(Context context, String key, int df){
        SharedPreferences sharedPrefs = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        int value = sharedPrefs.getInt(key, df);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.remove(key);
        edit.apply();

        return value;
    }
}
