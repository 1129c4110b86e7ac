/*
 * Tracks whether the user is logged in with one boolean held in a private preferences file,
 * separate from the default one. setLogin writes the flag and isLoggedIn reads it back.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * Only this app can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "ATMLogin";

    // All Shared Preferences Keys

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    public SessionManager(Context context){
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        // One editor is created here and reused by every setLogin call.
        editor = pref.edit();
    }
    public void setLogin(boolean isLoggedIn){
        editor.putBoolean(KEY_IS_LOGGEDIN,isLoggedIn);
        // commit writes synchronously, so the flag is stored before the log line runs.
        editor.commit();
        Log.d(TAG,"User login session modified!");
    }

    public boolean isLoggedIn(){
        // Reads false until setLogin has stored a value.
        return pref.getBoolean(KEY_IS_LOGGEDIN,false);
    }
}
