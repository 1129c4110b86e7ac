package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The base URL of the merchant's web service, kept in the default preferences so that a run or
 * a test can point the app at another server.
 */
public class WebserviceManager {

    public final static String PREF_KEY_URL_WEBSERVICE = "pref_key_url_webservice";
    public final static String DEFAULT_URL_WEBSERVICE = AppConfig.URL_HOST + "api/";

    private Context mContext;

    public WebserviceManager(Context context) {
        mContext = context;
    }

    public String getUrlWebservice() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_KEY_URL_WEBSERVICE, DEFAULT_URL_WEBSERVICE);
    }
}
