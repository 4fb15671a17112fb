/*
 * Wraps one SharedPreferences file named after the package and private to the app. Getters return
 * the given default when a key is missing. Setters save with apply, which updates the in-memory
 * values at once and writes to disk in the background, so a read right after a save already sees
 * the new value.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in its SharedPreferences.
 */
public class LocalSharedManager {

    private final SharedPreferences prefs;

    public LocalSharedManager(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean GetValueFromSharedPrefsBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String GetValueFromSharedPrefsString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int GetValueFromSharedPrefsInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void SaveValueToSharedPrefsBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void SaveValueToSharedPrefsString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void SaveValueToSharedPrefsInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
