/*
 * Keeps user profile values in one private SharedPreferences file, "user_pref", behind a single
 * instance that is created lazily and shared by the whole process. Callers read and write values
 * by the string keys listed in PrefKey. Reads fall back to fixed defaults when a key is missing.
 * Each write or clear opens a fresh editor and commits it before returning.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KlUserPref {

    private static final String PREF_NAME = "user_pref";
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static KlUserPref sSharedPrefs;
    /**
     * Holds only the editor from the last write; each write opens a new one rather than reusing
     * it.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPref;

    private KlUserPref(Context mContext) {
        mPref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static KlUserPref getInstance(Context mContext) {
        if (null == sSharedPrefs) {
            // Keeps the application context rather than the caller's, so the stored instance does
            // not keep an Activity alive after it ends.
            sSharedPrefs = new KlUserPref(mContext.getApplicationContext());
        }
        return sSharedPrefs;
    }

    public void clear() {
        mEditor = mPref.edit();
        mEditor.clear();
        // commit writes to disk on the calling thread and returns when done, so the next read
        // already sees the cleared file.
        mEditor.commit();
    }

    public int getInt(String key) {
        // -1 marks a missing key, so a stored -1 can't be told apart from an absent one.
        return mPref.getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public String getString(String key) {
        return mPref.getString(key, null);
    }

    public String getString(String key, String defaultVal) {
        return mPref.getString(key, defaultVal);
    }

    public boolean isEmpty() {
        // True when the file holds no keys at all.
        return mPref.getAll() == null ? true : mPref.getAll().isEmpty();
    }

    public void put(String key, int val) {
        mEditor = mPref.edit();
        mEditor.putInt(key, val);
        mEditor.commit();
    }

    public void put(String key, String val) {
        mEditor = mPref.edit();
        mEditor.putString(key, val);
        mEditor.commit();
    }

    public static final class PrefKey {
        public static final String BADGE = "badge";
        public static final String FULL_NAME = "name";
        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";
        public static final String BADGE_NAME = "badgeName";
        public static final String USER_NAME = "username";
        public static final String VERIFICATION_STATUS = "verificationStatus";
        public static final String PHOTO_URL = "photoUrl";
        public static final String USER_ID = "mUId";
        public static final String IS_INTERNAL = "IsInternal";
        public static final String ID = "_id";
        public static final String BIRTH_DATE = "bdate";
        public static final String GENDER = "gender";
        public static final String STATUS = "status";
    }
}
