/*
 * Wraps one private SharedPreferences file with typed getters and setters. Writes use apply, so
 * the in-memory values change at once and the disk write happens in the background. getInstance
 * returns null until init has run.
 */
package dev.ttx.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file. init() sets the shared instance; the public constructor opens the
 * same file for code that runs without it.
 */
public class SharedPreferenceUtils {

    private static SharedPreferenceUtils instance;

    private final SharedPreferences preferences;

    public SharedPreferenceUtils(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void init(Context context, String prefsName) {
        // Storing the application context means the shared instance never holds on to an activity.
        instance = new SharedPreferenceUtils(context.getApplicationContext(), prefsName);
    }

    public static SharedPreferenceUtils getInstance() {
        return instance;
    }

    public String getStringPreferences(String key) {
        // An absent key reads as null here and as false from getBooleanPreferences;
        // getIntPreferences returns the caller's default instead.
        return preferences.getString(key, null);
    }

    public void setStringPreferences(String key, String value) {
        // apply does not report failure; each setter commits its own single edit.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreferences(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntPreferences(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntPreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Once the key is removed, the getters return their defaults for it.
     */
    public void removePreferencesByKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
