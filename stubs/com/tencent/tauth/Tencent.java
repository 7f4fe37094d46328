// Stand-in for the QQ SDK (not served at this version; it speaks to the QQ app, a sign-in service
// that is not here): requests go to the QQ package as Intents for a result; the result that comes
// back through the activity is read back and given to the listener.
// A result carries the extra "response" (JSON text) when complete, or "error" and "error_msg".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_REQUEST = "com.tencent.tauth.action.REQUEST";
    public static final int REQUEST_LOGIN = 0x5101;
    public static final int REQUEST_QQ_SHARE = 0x5102;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Hands a request to the QQ app; its answer comes back as an activity result. */
    public static void request(Activity activity, String appId, Bundle params, int requestCode) {
        Intent intent = new Intent(ACTION_REQUEST).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appId", appId);
        activity.startActivityForResult(intent, requestCode);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        request(activity, mAppId, params, REQUEST_QQ_SHARE);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError());
        } else {
            try {
                JSONObject response = new JSONObject(String.valueOf(data.getStringExtra("response")));
                if (requestCode == REQUEST_LOGIN) {
                    QQAuth.onLoginResponse(response);
                }
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError());
            }
        }
        return true;
    }
}
