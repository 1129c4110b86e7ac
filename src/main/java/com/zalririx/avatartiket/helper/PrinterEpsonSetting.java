/*
 * Saves and reads the chosen Epson printer's target, model and language in the app's default
 * shared preferences, and marks Epson as the active printer kind. write stores every value in one
 * edit, and each getter reads one key, returning a default when nothing was saved.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrinterEpsonSetting {

    /**
     * These key strings match those in PrinterMiniSetting, so whichever class writes last owns the
     * shared target, model and language entries.
     */
    public final static String PREF_KEY_TARGET = "pref_key_target"; //デバイスID
    public final static String PREF_KEY_MODEL = "pref_key_model"; //プリンタータイプ
    public final static String PREF_KEY_LANG = "pref_key_lang"; //言語
    public final static String PREF_KEY_STAR= "pref_key_star"; //プリンターモデルがスター
    public final static String PREF_KEY_EPSON = "pref_key_epson";

    private Context mContext;

    public PrinterEpsonSetting(Context context) {
        mContext = context;
    }

    /**
     * apply updates memory at once and writes to disk in the background; the star flag is cleared
     * and the Epson flag is set together with the values.
     */
    public void write(int model, String target , int lang) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_KEY_TARGET, target)
                .putInt(PREF_KEY_MODEL, model)
                .putInt(PREF_KEY_LANG, lang)
                .putBoolean(PREF_KEY_STAR,false)
                .putBoolean(PREF_KEY_EPSON,true)
                .apply();
    }

    public String getTarget() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_TARGET, "");
    }

    /**
     * Returns -1 when no model has been saved.
     */
    public int getModel() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt(PREF_KEY_MODEL, -1);
    }

    public int getLang() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt(PREF_KEY_LANG, -1);
    }

    public boolean getEpson() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_KEY_EPSON, false);
    }
}
