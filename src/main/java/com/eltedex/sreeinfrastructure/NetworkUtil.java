/*
 * Turns the system's active-network state into an integer flag that callers can compare.
 */
package com.eltedex.sreeinfrastructure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static int getConnectivityStatus(Context context){
        NetworkInfo activeNetwork=((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Yields 1 only for a non-null, connected active network, and 0 otherwise.
        return activeNetwork!=null && activeNetwork.isConnected() ? 1 : 0;
    }
}
