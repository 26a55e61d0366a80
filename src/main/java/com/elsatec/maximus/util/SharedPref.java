package com.elsatec.maximus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string settings, kept in one SharedPreferences file. Keys are in CONSTANTS, and a
 * car's regular key is kept under its MAC.
 */
public class SharedPref {

    private SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getSharedPreferences("maximus_prefs", Context.MODE_PRIVATE);
    }

    public String readValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void writeValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
