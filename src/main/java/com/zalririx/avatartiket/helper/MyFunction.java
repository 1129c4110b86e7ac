/*
 * Checks for an active network through the system connectivity service, using a Context held in a
 * static field.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyFunction {
    /**
     * Static, so each new instance replaces the Context used by every instance.
     */
    static Context context;
    public MyFunction(Context context) {
        MyFunction.context = context;
    }

    public Boolean checkConectivity(){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no network, so false; any non-null result counts as
        // connected.
        if (activeNetwork== null) {
            return false;
        } else {
            return true;
        }

    }
}
