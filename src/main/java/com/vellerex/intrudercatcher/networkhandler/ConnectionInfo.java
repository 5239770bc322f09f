package com.vellerex.intrudercatcher.networkhandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//Gives information about connectivity of device to the Internet and its connection type
// WiFi or Mobile Data is on and connected
public class ConnectionInfo {
    private Context _context;

    public ConnectionInfo(Context context) {
        this._context = context;
    }

    /**
     * True when any WIFI or MOBILE network reports connected; other network types are ignored.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each entry is checked by type name, so the array's order does not matter.
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean isWifi = false, isMobile = false;
        for (NetworkInfo anInfo : info)
            if (anInfo.getTypeName().equalsIgnoreCase(
                    "WIFI")) if (anInfo.isConnected())
                isWifi = true;
        for (NetworkInfo anInfo : info)
            if (anInfo.getTypeName().equalsIgnoreCase(
                    "MOBILE")) if (anInfo.isConnected())
                isMobile = true; 	//mobile data connection
        // Either transport being connected is enough.
        return isWifi || isMobile;
    }
}
