/*
 * Wraps one private SharedPreferences store, named by EL_PREFERENCES, behind typed getters and
 * setters keyed by the constants below. Getters read the store directly. Setters only stage a
 * value on one shared editor, so nothing is written until save() applies it.
 */
package com.talvenix.englishlock.elClasses.elPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class elPreferences {

    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor sharedPrefsEditor;
    private Context context;

    public static final String
            EL_PREFERENCES = "elPreferences",
            KEY_FIRST_START = "firstStart",
            KEY_FIRST_OPEN_SETTINGS = "first_open_settings",
            KEY_LOCKER_ON_TIME = "locker_on_time",
            KEY_ENABLE_VIBRATION = "vibration",
            KEY_LEARN_PACK = "learn_cat",
            KEY_SHOW_MARK_APP = "show_m_a",
            KEY_CATS_DEF_POS = "def_position_cat",
            KEY_SHOW_SECRET_PACK = "show_s_p"
            ;

    public elPreferences(Context context){
        sharedPrefs = context.getSharedPreferences(EL_PREFERENCES
                , Context.MODE_PRIVATE);
        // One editor is made per instance and reused by every setter, so staged values build up
        // until save() is called.
        sharedPrefsEditor = sharedPrefs.edit();
    }

    public boolean getBool(String keyName, boolean defaultValue){
        return sharedPrefs.getBoolean(keyName, defaultValue);
    }
    public void setBool(String keyName, boolean value){
        sharedPrefsEditor.putBoolean(keyName, value);
    }
    public int getInt(String keyName, int defaultValue){
        return sharedPrefs.getInt(keyName, defaultValue);
    }
    public void setInt(String keyName, int value){
        sharedPrefsEditor.putInt(keyName, value);
    }
    public long getLong(String keyName, long defaultValue){
        return sharedPrefs.getLong(keyName, defaultValue);
    }
    public void setLong(String keyName, long value){
        sharedPrefsEditor.putLong(keyName, value);
    }
    public String getString(String keyNamem, String defaultValue){
        return sharedPrefs.getString(keyNamem, defaultValue);
    }

    /**
     * apply() updates the in-memory store at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public void save(){
        sharedPrefsEditor.apply();
    }

}
