// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
