/*
 * Connects the game activity to QQ and WeChat: it shares web pages to WeChat through WeChatUtil,
 * shares to QQ through a Tencent client, and logs in and out of QQ through QQAuth. The single
 * instance from getInstance keeps the Tencent client, the QQAuth object and their listeners, each
 * created on first use and tied to the AppActivity captured at construction. Activity results go
 * through onQQShareActivityResult or onQQLoginActivityResult so the SDK can pass them to the
 * matching listener. A successful login sends the openid back through
 * AppActivity.onQQAuthLoginResp.
 */
package com.eltevel.bmb;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class TudouSocialUtils {
    private static TudouSocialUtils mTudouSocialUtils = null;

    /**
     * Creates the instance on the first call, and the constructor then reads
     * AppActivity.getInstance(). The activity captured at that moment is used for every later
     * share and login.
     */
    public static TudouSocialUtils getInstance() {
        if (mTudouSocialUtils == null) {
            mTudouSocialUtils = new TudouSocialUtils();
        }
        return mTudouSocialUtils;
    }

    private TudouSocialUtils() {
        mAppActivity = AppActivity.getInstance();
    }

    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SHARE_ICON = "http://assets.example/public/Icon-80.png";
    private Tencent mTencent = null;
    private QQAuth mQQAuth = null;
    private IUiListener mListenerForQQLogin = null;
    private IUiListener mListenerForQQShare = null;
    private AppActivity mAppActivity = null;

    private void lazyWeiboInit() {
    }

    /**
     * Creates the Tencent client only once. The share listener has empty callbacks, so share
     * outcomes never reach the game.
     */
    private void lazyQQInit() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, mAppActivity.getApplicationContext());
        }

        if (mListenerForQQShare == null) {
            mListenerForQQShare = new IUiListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object obj) {
                }

                @Override
                public void onError(UiError err) {
                }

            };
        }
    }

    private void lazyQQLoginInit() {
        if (mQQAuth == null) {
            mQQAuth = QQAuth.createInstance(QQ_APP_ID, mAppActivity);
        }

        if (null == mListenerForQQLogin) {
            // On cancel, or if the response can't be parsed, the game gets false with an empty
            // openid. On success it gets true with the "openid" value.
            mListenerForQQLogin = new IUiListener() {
                @Override
                public void onCancel() {
                    AppActivity.onQQAuthLoginResp(false, "");
                }

                @Override
                public void onComplete(Object jsonObj) {
                    try {
                        // This assumes the response is a JSONObject. A missing "openid" key throws
                        // JSONException, and the catch then reports failure.
                        AppActivity.onQQAuthLoginResp(true, ((JSONObject)jsonObj).getString("openid"));
                    } catch (JSONException e) {
                        AppActivity.onQQAuthLoginResp(false, "");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError err) {
                }
            };
        }
    }

    /**
     * Differs from shareMsgToWxSession only in the first argument to shareWebpage (0 here, 1
     * there). Title, message and URL are passed through unchanged.
     */
    public void shareMsgToWxTimeLine(String title, String shareMessage, String shareUrl) {
        WeChatUtil.shareWebpage(0, title, shareMessage, shareUrl);
    }

    public void shareMsgToWxSession(String title, String shareMessage, String shareUrl) {
        WeChatUtil.shareWebpage(1, title, shareMessage, shareUrl);
    }

    public void shareToQQ(String title, String content, String url) {
        lazyQQInit();

        if (mTencent != null) {
            // The image is always SHARE_ICON and the app name comes from TudoApp, so callers only
            // choose the title, summary and target URL.
            final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", url);
            params.putString("imageUrl", SHARE_ICON);
            params.putString("appName", TudoApp.getAppName());
            mTencent.shareToQQ(mAppActivity, params, mListenerForQQShare);
        }
    }

    public void qqLogin() {
        lazyQQLoginInit();

        // Starts login only when there is no valid session. If a session is already valid, nothing
        // happens and no result reaches the game.
        if (mQQAuth != null && !mQQAuth.isSessionValid()) {
            mQQAuth.login(mAppActivity, "all", mListenerForQQLogin);
        }
    }

    public void qqLogOut() {
        // mQQAuth stays null until qqLogin has run, so logging out before any login does nothing.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            mQQAuth.logout(mAppActivity);
        }
    }

    public void onQQShareActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the share listener, which is still null if shareToQQ has never run.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListenerForQQShare);
    }

    public void onQQLoginActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mListenerForQQLogin);
    }
}
