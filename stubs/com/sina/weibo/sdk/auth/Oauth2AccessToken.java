// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mToken;
    private final String mUid;
    private final long mExpiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        mToken = token;
        mUid = uid;
        mExpiresTime = expiresTime;
    }

    /** A session holds a token; whether it has expired is the caller's question. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
