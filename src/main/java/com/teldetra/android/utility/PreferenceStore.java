/*
 * Wraps the app's default SharedPreferences in a lazily created singleton. The first getInstance
 * call builds it from ApplicationController's instance, and later calls return that same object.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.teldetra.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldetra.android.ApplicationController;

public class PreferenceStore {
    private static PreferenceStore instance = null;

    private SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
            instance.initialize(ApplicationController.getInstance());
        }

        return instance;
    }

    public void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Object get(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, Object value) {
        // A null value is ignored and leaves any stored value in place; any other value is stored
        // as its toString text.
        if (value != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Ints and booleans stored here can't be read through get or getString, because
        // SharedPreferences.getString throws ClassCastException for them.
        editor.putInt(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
