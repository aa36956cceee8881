/*
 * Asks the system connectivity service whether the active network is connected; a null context or
 * a missing service gives false.
 */
package app.navigation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network. Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        // With no active network this is null, which reads as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
