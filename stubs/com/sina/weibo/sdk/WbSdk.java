// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
