/*
 * Stores app settings as strings in the private preferences file "default_settings", through a
 * single shared instance. Values are keyed by Key.name(), such as "LOGIN", and not by the
 * lowercase toString text, such as "login". Each write opens an editor, applies the change,
 * commits it synchronously and drops the editor.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KlAppSettingsPref {

    private static final String PREF_NAME = "default_settings";
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    /**
     * Created from the application context, so it holds no reference to an activity.
     */
    private static KlAppSettingsPref sSharedPrefs;

    /**
     * The toString overrides return lowercase or hyphenated names, but no storage call here uses
     * them.
     */
    public enum Key {
        LOGIN {
            @Override
            public String toString() {
                return "login";
            }
        },
        ANALYTICS {
            @Override
            public String toString() {
                return "analytics";
            }
        },
        FEEDER {
            @Override
            public String toString() {
                return "feeder";
            }
        },
        MESSAGE {
            @Override
            public String toString() {
                return "message";
            }
        },
        MODULE_LOGGER {
            @Override
            public String toString() {
                return "moduleLogger";
            }
        },
        UPGRADE {
            @Override
            public String toString() {
                return "upgrade";
            }
        },
        PROMOS_ANDROID {
            @Override
            public String toString() {
                return "promos-android";
            }
        },
        SEARCH_FILTER {
            @Override
            public String toString() {
                return "search_filter";
            }
        }
    }

    private KlAppSettingsPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built on the first call, and later calls ignore their context argument.
     */
    public static KlAppSettingsPref getInstance(Context context) {
        if (sSharedPrefs == null) {
            sSharedPrefs = new KlAppSettingsPref(context.getApplicationContext());
        }
        return sSharedPrefs;
    }

    /**
     * The commit is synchronous. Clearing mEditor makes the next write start a fresh edit.
     */
    private void doCommit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }

    /**
     * Reuses an editor that was opened but not yet committed.
     */
    private void doEdit() {
        if (mEditor == null) {
            mEditor = mPref.edit();
        }
    }

    public void clear() {
        doEdit();
        mEditor.clear();
        doCommit();
    }

    public String getString(Key key) {
        return mPref.getString(key.name(), null);
    }

    public String getString(Key key, String defValue) {
        return mPref.getString(key.name(), defValue);
    }

    public boolean isEmpty() {
        // True when the file holds no keys.
        return (mPref.getAll() == null) ? true : mPref.getAll().isEmpty();
    }

    public void put(Key key, String value) {
        doEdit();
        mEditor.putString(key.name(), value);
        doCommit();
    }

    /**
     * All the given keys are removed in one commit. Passing no keys commits an empty edit.
     */
    public void remove(Key... keys) {
        doEdit();
        for (Key key : keys) {
            mEditor.remove(key.name());
        }
        doCommit();
    }
}
