/*
 * Reports whether the device has an active network and sorts it into a small code: wifi, mobile
 * with an internet-style APN, or mobile with a WAP-style APN. Both queries go through a lazily
 * created singleton that holds the system ConnectivityManager, and each call reads the active
 * network info fresh.
 */
package com.eltevel.bmb.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltevel.bmb.TudoApp;

public final class TudoNetworkUtil {
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_NET = 0x02;       // NET
    public static final int NETTYPE_WAP = 0x03;       // WAP

    public static boolean isNetworkConnected() {
        return getInstance().innerIsNetworkConnected();
    }

    public static int getNetworkType() {
        return getInstance().innerGetNetworkType();
    }

    private ConnectivityManager _connectivityManager = null;

    private TudoNetworkUtil(){
        _connectivityManager = (ConnectivityManager)TudoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private boolean innerIsNetworkConnected() {
        NetworkInfo netinfo = _connectivityManager.getActiveNetworkInfo();
        return (netinfo != null && netinfo.isConnectedOrConnecting());
    }

    /**
     * Returns 0 when there is no active network, for a mobile APN that matches none of the listed
     * names, and for any other network type. For example, a mobile APN of "CMWAP" lowercases to
     * cmwap and yields NETTYPE_WAP (3).
     */
    private int innerGetNetworkType(){
        NetworkInfo netinfo = _connectivityManager.getActiveNetworkInfo();
        if (netinfo == null) {
            return 0;
        }
        int nSubType = 0;
        int nType = netinfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // A null extra info becomes an empty string so the lowercase comparisons below cannot
            // throw; an empty APN then falls through to 0.
            String strAPN = netinfo.getExtraInfo() == null ? "" : netinfo.getExtraInfo();
            if (strAPN.toLowerCase().equals("cmnet") || strAPN.toLowerCase().equals("3gnet")|| strAPN.toLowerCase().equals("ctnet") || strAPN.toLowerCase().equals("ctlte")) {
                nSubType = NETTYPE_NET;
            }
            else if (strAPN.toLowerCase().equals("cmwap") || strAPN.toLowerCase().equals("3gwap")|| strAPN.toLowerCase().equals("ctwap") ) {
                nSubType = NETTYPE_WAP;
            }
        }
        else if (nType == ConnectivityManager.TYPE_WIFI) {
            nSubType = NETTYPE_WIFI;
        }
        return nSubType;
    }

    private static TudoNetworkUtil _instance;

    public static TudoNetworkUtil getInstance() {
        if (_instance == null) {
            _instance = new TudoNetworkUtil();
        }
        return _instance;
    }
}
