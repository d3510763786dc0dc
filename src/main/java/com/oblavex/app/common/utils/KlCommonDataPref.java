/*
 * Stores shared app data of several types in the private preferences file "common_data_pref",
 * through a single shared instance. PrefKey supplies two known key names, but any string key is
 * accepted. Every put opens a fresh editor and commits at once, so the value is written before the
 * method returns.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KlCommonDataPref {

    public static final class PrefKey {

        public static final String MUTED_STATE = "media_muted_state";
        public static final String MASTER_FEED_COUNT = "master_feed_count";
    }

    private static final String PREF_NAME = "common_data_pref";
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private static KlCommonDataPref sSharedPrefs;

    private KlCommonDataPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on first use from the application context, and later calls ignore their context
     * argument.
     */
    public static KlCommonDataPref getInstance(Context context) {
        if (sSharedPrefs == null) {
            sSharedPrefs = new KlCommonDataPref(context.getApplicationContext());
        }
        return sSharedPrefs;
    }

    /**
     * Removes every key in this file only.
     */
    public void clear() {
        mEditor = mPref.edit();
        mEditor.clear();
        mEditor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    /**
     * Returns -1 when the key is absent.
     */
    public int getInt(String key) {
        return mPref.getInt(key, -1);
    }

    public int getInt(String key, int defVal) {
        return mPref.getInt(key, defVal);
    }

    public String getString(String key) {
        return mPref.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    /**
     * Reading a key back with a getter of a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public void put(String key, int value) {
        mEditor = mPref.edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void put(String key, String value) {
        mEditor = mPref.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void put(String key, boolean value) {
        mEditor = mPref.edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }
}
