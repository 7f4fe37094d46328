/*
 * Starts the shop from the app's main activity and builds the SDK tokens the shop page needs.
 * launchShop stores the session values in YouzanConfigInfo and starts YouzanActivity with request
 * code 1003, both on the UI thread, so the config is set before the activity can ask for tokens.
 * onActivityResult notifies native code through a native callback.
 */
package com.eltevel.bmb.youzan;

import android.content.Intent;

import com.youzan.androidsdk.YouzanToken;

import org.cocos2dx.cpp.AppActivity;

public final class YouzanController {
    private static YouzanController _instance;

    public static YouzanController getInstance() {
        if (_instance == null) {
            _instance = new YouzanController();
        }
        return _instance;
    }

    public static void launchShop(final int userid, final String init_token, final String login_token, final String cookie_key, final String cookie_value) {
        getInstance().innerLaunchShop(userid, init_token, login_token, cookie_key, cookie_value);
    }

    private void innerLaunchShop(final int userid, final String init_token, final String login_token, final String cookie_key, final String cookie_value) {
        final AppActivity appActivity = AppActivity.getInstance();
        // Posting to the UI thread lets launchShop be called from any thread, since the activity
        // start below must happen on the main thread.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YouzanConfigInfo.getInstance().setUserID(userid);
                YouzanConfigInfo.getInstance().setCookieKey(cookie_key);
                YouzanConfigInfo.getInstance().setCookieValue(cookie_value);
                YouzanConfigInfo.getInstance().setInitToken(init_token);
                YouzanConfigInfo.getInstance().setLoginToken(login_token);

                Intent intent = new Intent(appActivity, YouzanActivity.class);
                appActivity.startActivityForResult(intent, 1003);
            }
        });
    }

    public YouzanToken getInitToken() {
        YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(YouzanConfigInfo.getInstance().getInitToken());
        return youzanToken;
    }

    /**
     * Unlike getInitToken, which carries only the access token, this adds the cookie key and
     * value; each call builds a new token from the current config.
     */
    public YouzanToken getLoginToken() {
        YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(YouzanConfigInfo.getInstance().getLoginToken());
        youzanToken.setCookieKey(YouzanConfigInfo.getInstance().getCookieKey());
        youzanToken.setCookieValue(YouzanConfigInfo.getInstance().getCookieValue());
        return youzanToken;
    }

    public static void onActivityResult() {
        try {
            onYouzanCallbackJNI();
        } catch(NullPointerException error){
            error.printStackTrace();
        }
    }

    private native static void onYouzanCallbackJNI();
}
