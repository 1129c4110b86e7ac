/*
 * Stores the chosen Star printer's port, port settings, model and emulation in the default shared
 * preferences, and reads each of them back with a fallback when unset. write() saves all four in
 * one apply, together with the three printer-type flags. getStar therefore reads true only after a
 * write.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.starmicronics.starioextension.StarIoExt;

/**
 * Star printer settings, in the same default preferences file as PrinterEpsonSetting and
 * PrinterMiniSetting. write() marks Star as the active printer through the shared star flag.
 */
public class PrinterSetting {

    public final static String PREF_KEY_PORT_NAME = "pref_key_port_name";
    public final static String PREF_KEY_PORT_SETTINGS = "pref_key_port_settings";
    public final static String PREF_KEY_MODEL_NAME = "pref_key_model_name";
    public final static String PREF_KEY_EMULATION = "pref_key_emulation";
    /**
     * The star, epson and mini flags share this file, and write sets star while clearing the other
     * two.
     */
    public final static String PREF_KEY_STAR = "pref_key_star";
    public final static String PREF_KEY_EPSON = "pref_key_epson";
    public final static String PREF_KEY_MINI = "pref_key_mini";

    private Context mContext;

    public PrinterSetting(Context context) {
        mContext = context;
    }

    public void write(String portName, String portSettings, String modelName, StarIoExt.Emulation emulation) {
        // apply() commits to disk in the background, but reads through the same preferences see
        // the new values at once.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_KEY_PORT_NAME, portName)
                .putString(PREF_KEY_PORT_SETTINGS, portSettings)
                .putString(PREF_KEY_MODEL_NAME, modelName)
                .putString(PREF_KEY_EMULATION, emulation.name())
                .putBoolean(PREF_KEY_STAR, true)
                .putBoolean(PREF_KEY_EPSON, false)
                .putBoolean(PREF_KEY_MINI, false)
                .apply();
    }

    public String getPortName() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_PORT_NAME, "");
    }

    public String getPortSettings() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_PORT_SETTINGS, "");
    }

    /**
     * Returns an empty string, never null, until write() stores a model.
     */
    public String getModelName() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_MODEL_NAME, "");
    }

    public StarIoExt.Emulation getEmulation() {
        // The emulation is stored by enum name, and an unset value falls back to StarGraphic. A
        // stored string that is not a constant name makes valueOf throw IllegalArgumentException.
        return StarIoExt.Emulation.valueOf(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_EMULATION, StarIoExt.Emulation.StarGraphic.name()));
    }

    public boolean getStar() {
        // Reads false until write has been called.
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_KEY_STAR, false);
    }
}
