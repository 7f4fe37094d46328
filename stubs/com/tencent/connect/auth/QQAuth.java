// Stand-in for the QQ SDK (not served at this version; it speaks to the QQ app, a sign-in service
// that is not here): requests go to the QQ package as Intents for a result; the result that comes
// back through the activity is read back and given to the listener.
// The session is the access token of the last sign-in, valid until its expires_in seconds pass.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QQAuth {
    private static String sAccessToken;
    private static long sExpiresAt;

    private final String mAppId;

    private QQAuth(String appId) {
        mAppId = appId;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public static void onLoginResponse(JSONObject response) {
        sAccessToken = response.optString("access_token", null);
        sExpiresAt = System.currentTimeMillis() + response.optLong("expires_in") * 1000;
    }

    public boolean isSessionValid() {
        return sAccessToken != null && System.currentTimeMillis() < sExpiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        Tencent.request(activity, mAppId, params, Tencent.REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        sAccessToken = null;
    }
}
