// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
// The sign-in result carries "access_token", "uid" and "expires_in" (seconds), or "error".
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String ACTION_AUTH = "com.sina.weibo.sdk.action.AUTH";
    public static final int REQUEST_AUTH = 0x5201;

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent(ACTION_AUTH).setPackage(WbSdk.WEIBO_PACKAGE).putExtra("appKey", info.appKey)
                .putExtra("redirectUri", info.redirectUrl).putExtra("scope", info.scope);
        mActivity.startActivityForResult(intent, REQUEST_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || mListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.cancel();
        } else if (data.hasExtra("error")) {
            mListener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error")));
        } else {
            long expiresTime = System.currentTimeMillis() + Long.parseLong(data.getStringExtra("expires_in")) * 1000;
            mListener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid"), expiresTime));
        }
    }
}
