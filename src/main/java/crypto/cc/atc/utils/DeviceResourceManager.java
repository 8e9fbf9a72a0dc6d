package crypto.cc.atc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences: the logged-in user's fields and the other values that screens
 * keep between launches.
 */
public class DeviceResourceManager {

    private SharedPreferences sharedPreferences;

    public DeviceResourceManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void addToSharedPref(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getDataFromSharedPref(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void clearSharedPref(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
