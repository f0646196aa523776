/*
 * Thin wrapper over one private SharedPreferences file. Every put, remove and clear goes through a
 * single editor made in the constructor and commits right away. Reads go straight to the
 * preferences object, so they see earlier commits.
 */
package com.pelronor.hybird.md.engine.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for the app's own SharedPreferences
 */
public class PrefsHelper {

    private SharedPreferences prefs = null;
    /**
     * One editor is reused for all writes, so each call's change is committed on its own.
     */
    private SharedPreferences.Editor editor = null;

    public PrefsHelper(Context context) {
        // The fixed file name means every instance reads and writes the same store.
        prefs = context.getSharedPreferences("CobubRazor_SharedPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void remove(String key) {
        editor.remove(key);
        // commit writes synchronously on the calling thread, so the change is stored before the
        // method returns.
        editor.commit();
    }

    public void clear() {
        // Removes every key in the shared file, including keys written by other instances.
        editor.clear();
        editor.commit();
    }

    public void putLong(String key, long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    public void putBoolean(String key, Boolean val) {
        // The Boolean is unboxed when passed to putBoolean, so a null value throws
        // NullPointerException.
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public Boolean getBoolean(String key, Boolean defVal) {
        // A null default is unboxed here too and throws NullPointerException.
        return prefs.getBoolean(key, defVal);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

}
