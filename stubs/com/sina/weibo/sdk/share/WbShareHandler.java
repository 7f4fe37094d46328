// Stand-in for the Weibo SDK (not served at this version; it speaks to the Weibo app, a sign-in
// service that is not here): requests go to the Weibo package as Intents; answers come back as an
// activity result (sign-in) or a new Intent (share) and are read back for the listener.
// The share result Intent carries "errCode": 0 shared, 1 cancelled, anything else failed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";

    private final Activity mActivity;
    private boolean mRegistered = false;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mRegistered = WbSdk.getAuthInfo() != null;
        return mRegistered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!mRegistered) {
            return;
        }
        WebpageObject page = message.mediaObject;
        Intent intent = new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE).putExtra("appKey", WbSdk.getAuthInfo().appKey)
                .putExtra("identify", page.identify).putExtra("title", page.title).putExtra("description", page.description)
                .putExtra("actionUrl", page.actionUrl).putExtra("defaultText", page.defaultText).putExtra("thumbData", page.thumbData);
        mActivity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("errCode")) {
            return;
        }
        int errCode = intent.getIntExtra("errCode", -1);
        if (errCode == 0) {
            callback.onWbShareSuccess();
        } else if (errCode == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
