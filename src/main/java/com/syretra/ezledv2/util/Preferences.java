/*
 * Static helpers that read and write single values in the app's default SharedPreferences, plus
 * string constants used as key names. Each type has an overload taking a Context and one using the
 * Context stored by setContext, so setContext must be called before any Context-less overload.
 * Every write opens an editor, stores one value and calls commit, which writes synchronously on
 * the calling thread. Readers return fixed defaults for absent keys.
 */
package com.syretra.ezledv2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    /**
     * Shared by every Context-less overload; holds the Context passed most recently to setContext.
     */
    private static Context context;
    /**
     * MAIN_PASSWORD_DEFAULT holds a value rather than a key name.
     */
    public static final String MAIN_PASSWORD = "MAIN_PASSWORD";
    public static final String MAIN_PASSWORD_DEFAULT = "ezLED";
    public static final String BLE_CONNECT_STOP = "BLE_CONNECT_STOP";

    public static final String CHECK_BT_ALWAYS = "CHECK_BT_ALWAYS";
    public static final String TERMS_AGREEMENT = "TERMS_AGREEMENT";
    public static final String CFG_LAST_UPDATE = "CFG_LAST_UPDATE";
    public static final String CFG_LAST_SERVER_UPDATE = "CFG_LAST_SERVER_UPDATE";
    public static final String FACTORY_MODE_ENABLE = "FACTORY_MODE_ENABLE";
    public static final String STATE_UPDATE_ACTIVITY_SHOWN = "STATE_UPDATE_ACTIVITY_SHOWN";
    public static final String MODE_SELECT = "MODE_SELECT";
    public static final String MODE_SELECT_MAIN = "MODE_SELECT_MAIN";
    public static final String MODE_SELECT_SUB = "MODE_SELECT_SUB";




    public static void setContext(Context context){
        Preferences.context = context;
    }

    /**
     * Removes every entry in the default preferences, not only the keys declared here, and writes
     * the change at once.
     */
    public static void clear(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getBoolean(String key){
        return getBoolean(context, key);
    }

    /**
     * Returns false for a missing key; BLE_CONNECT_STOP is read the same way as any other key.
     */
    public static boolean getBoolean(Context context, String key){
        if(key.equals(BLE_CONNECT_STOP)){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sett = settings.getBoolean(key, false);
            return sett;
        }else{
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sett = settings.getBoolean(key, false);
            return sett;
        }
    }

    public static void putBoolean(String key, boolean value){
        putBoolean(context, key, value);
    }

    /**
     * The boolean result of commit is not checked, so a failed write goes unreported.
     */
    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(String key){
        return getInt(context, key);
    }

    /**
     * Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
     */
    public static int getInt(Context context, String key){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int sett = settings.getInt(key, 0);
        return sett;
    }

    public static void putInt(String key, int value){
        putInt(context, key, value);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key){
        return getLong(context, key);
    }

    /**
     * Returns 0 when the key is absent, as getInt does.
     */
    public static long getLong(Context context, String key){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long sett = settings.getLong(key, 0);
        return sett;
    }

    public static void putLong(String key, long value){
        putLong(context, key, value);
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(String key){
        return getString(context, key);
    }

    /**
     * Returns null when the key is absent, so callers must check before using the result.
     */
    public static String getString(Context context, String key){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String sett = settings.getString(key, null);
        return sett;
    }

    public static void putString(String key, String value){
        putString(context, key, value);
    }

    public static void putString(Context context, String key, String value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
