/*
 * Saves and reads the selected mini printer's target, model name and language in the app's default
 * shared preferences, and flags the mini printer as chosen. Unlike the Epson setting, the model is
 * stored as a String.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrinterMiniSetting {

    public final static String PREF_KEY_TARGET = "pref_key_target"; //デバイスID
    public final static String PREF_KEY_MODEL = "pref_key_model"; //プリンタータイプ
    public final static String PREF_KEY_LANG = "pref_key_lang"; //言語
    public final static String PREF_KEY_STAR= "pref_key_star"; //プリンターモデルがスター
    public final static String PREF_KEY_EPSON = "pref_key_epson";
    /**
     * Only this class uses this key; getMini reads false until a write has stored true.
     */
    public final static String PREF_KEY_MINI = "pref_key_mini";

    private Context mContext;

    public PrinterMiniSetting(Context context) {
        mContext = context;
    }

    /**
     * Clears the star and Epson flags in the same edit, so PrinterEpsonSetting.getEpson returns
     * false until an Epson write happens again.
     */
    public void write(String model, String target , int lang) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_KEY_TARGET, target)
                .putString(PREF_KEY_MODEL, model)
                .putInt(PREF_KEY_LANG, lang)
                .putBoolean(PREF_KEY_STAR,false)
                .putBoolean(PREF_KEY_EPSON,false)
                .putBoolean(PREF_KEY_MINI,true)
                .apply();
    }

    public String getTarget() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_TARGET, "");
    }

    /**
     * Returns an empty string when no model has been saved.
     */
    public String getModel() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_MODEL, "");
    }

    /**
     * Returns -1 when no language has been saved.
     */
    public int getLang() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt(PREF_KEY_LANG, -1);
    }

    public boolean getMini() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_KEY_MINI, false);
    }
}
