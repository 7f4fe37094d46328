// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
// Keeps the token in the app's shared preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_access_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putString("uid", token.getUid())
                .putLong("expiresTime", token.getExpiresTime()).apply();
    }

    /** The stored token, or one with no session when none is stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Oauth2AccessToken(prefs.getString("token", ""), prefs.getString("uid", ""), prefs.getLong("expiresTime", 0));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
