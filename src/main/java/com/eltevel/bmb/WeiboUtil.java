/*
 * Wraps the Sina Weibo SDK for SSO login and webpage sharing behind a lazily created singleton.
 * lazyInit installs the SDK once, with the app key, redirect URL and scopes, before either feature
 * runs. Login reuses a stored token if it has not expired; otherwise it starts SsoHandler
 * authorization, whose listener reports the outcome to native code and clears the login state. The
 * activity must forward onActivityResult and onNewIntent here so the SSO and share handlers can
 * finish their flows.
 */
package com.eltevel.bmb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.util.Date;

import org.cocos2dx.cpp.AppActivity;

public final class WeiboUtil
{
	private static WeiboUtil _instance = null;
	public static WeiboUtil getInstance()
	{
		if (_instance == null)
		{
			_instance = new WeiboUtil();
		}
		
		return _instance;
	}

	/**
	 * Set once lazyInit has installed the SDK; nothing sets it back to false.
	 */
	private boolean _isInited = false;
	/**
	 * Non-null only while an SSO authorization is in progress, and onActivityResult forwards
	 * results only then.
	 */
	private SsoHandler _ssoHandler;
	private Oauth2AccessToken _accessToken;
	/**
	 * Created and registered on the first share and reused after that, so onNewIntent can deliver
	 * share results only once a share has started.
	 */
	private WbShareHandler _wbShareHandler = null;
	private Context _context = null;
	
	private WeiboUtil()
	{
		_context = TudoApp.getAppContext();
	}
	
	public static void authLogin()
	{
		getInstance().innerAuthLogin();
	}
	
	public static void shareWebPage(String title, String content, String actionUrl)
	{
		getInstance().innerShareWebPage(title, content, actionUrl);
	}
	
	/**
	 * A stored token is used only if the SDK reports its session valid and its expiry lies after
	 * now. In that case native code gets the token and uid at once and no SSO starts. An expired
	 * stored token is cleared from storage before a new authorization begins.
	 */
	private void innerAuthLogin()
	{
		lazyInit();
		
		boolean needAuth = true;
		_accessToken = AccessTokenKeeper.readAccessToken(AppActivity.getInstance());
		if (_accessToken.isSessionValid())
		{		
			Date now = new Date(System.currentTimeMillis());
			Date expiredTime = new Date(_accessToken.getExpiresTime());
			// compareTo below zero means now is strictly before the expiry, so a token expiring at
			// exactly this millisecond counts as expired.
			if (now.compareTo(expiredTime) < 0)
			{
				onAuthLoginSuc(_accessToken.getToken(), _accessToken.getUid());
				// Clearing the fields after reporting keeps onActivityResult from forwarding to a
				// stale handler.
				resetAuthLogin();
				needAuth = false;
			}
			else
			{
				AccessTokenKeeper.clear(AppActivity.getInstance());
				_accessToken = null;
			}
		}
		
		if (needAuth)
		{
			_ssoHandler = new SsoHandler(AppActivity.getInstance());
			_ssoHandler.authorize(new SelfWbAuthListener());
		}
	}
	
	private void resetAuthLogin()
	{
		_accessToken = null;
		_ssoHandler = null;
	}
	
	/**
	 * Each outcome reports to native code and calls resetAuthLogin. The token is saved only on
	 * success and only when it is session-valid, while native code receives the token and uid even
	 * when it is not.
	 */
	private class SelfWbAuthListener implements WbAuthListener
	{
		@Override
        public void onSuccess(final Oauth2AccessToken token)
        {
			// This is reported before the token is written, because the write is posted to the UI
			// thread.
			onAuthLoginSuc(token.getToken(), token.getUid());
			
			AppActivity.getInstance().runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (token.isSessionValid())
		            {
		                AccessTokenKeeper.writeAccessToken(AppActivity.getInstance(), token);
		                Toast.makeText(AppActivity.getInstance(), "新浪微博授权成功", Toast.LENGTH_SHORT).show();
		            }
					
					resetAuthLogin();
				}
			});
        }
		
		@Override
        public void cancel()
        {
			AppActivity.getInstance().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(AppActivity.getInstance(), "新浪微博授权取消", Toast.LENGTH_LONG).show();
				}
			});
            resetAuthLogin();
			onAuthLoginCancel();
        }
		
		@Override
		public void onFailure(final WbConnectErrorMessage errorMessage)
		{
			onAuthLoginFail(errorMessage.getErrorMessage());
			
			AppActivity.getInstance().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(AppActivity.getInstance(), errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
			});
			
			resetAuthLogin();
		}
	}
	
	private void innerShareWebPage(String title, String content, String actionUrl)
    {
    	lazyInit();
    	
    	if (_wbShareHandler == null)
    	{
    		_wbShareHandler = new WbShareHandler(AppActivity.getInstance());
    		_wbShareHandler.registerApp();
    	}

    	WebpageObject webpage = new WebpageObject();
    	// A fresh GUID for each share gives every webpage object its own identifier.
    	webpage.identify = Utility.generateGUID();
    	webpage.title = title;
    	webpage.description = content;
    	// The thumbnail is decoded from the drawable icon and recycled right after shareMessage
    	// returns.
    	Bitmap bitmap = BitmapFactory.decodeResource(AppActivity.getInstance().getResources(), R.drawable.icon);
    	webpage.setThumbImage(bitmap);
    	webpage.actionUrl = actionUrl; 
    	webpage.defaultText = content;

    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    	weiboMessage.mediaObject = webpage;
    	_wbShareHandler.shareMessage(weiboMessage, false);
    	
    	if (bitmap != null)
        {
        	bitmap.recycle();
        }
    	
    }
	
	/**
	 * Installs the SDK with the application context. This runs only once per process, because
	 * _isInited then stays true.
	 */
	private void lazyInit()
    {
		if (_isInited == false)
		{
			WbSdk.install(_context, new AuthInfo(_context, 
	        		                                 "YOUR_WB_APP_KEY",
	                                                 "https://api.weibo.com/oauth2/default.html",
	                                                 "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
			
			_isInited = true;
		}
    }
	
	/**
	 * Must be called from the activity's onActivityResult so that SsoHandler can complete
	 * authorization; it is ignored when no login is in progress.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{			
        if (_ssoHandler != null)
        {
            _ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	/**
	 * Passes a returned share intent to the handler, and the caller's callback receives the
	 * result; it does nothing before the first share.
	 */
	public void onNewIntent(Intent intent, WbShareCallback callback)
	{
		if (_wbShareHandler != null)
		{
			_wbShareHandler.doResultIntent(intent, callback);
		}
	}
	
	/**
	 * Implemented in native code, these receive the login outcome: cancel, failure message, or
	 * token and uid.
	 */
	public static native void onAuthLoginCancel();
	public static native void onAuthLoginFail(String msg);
	public static native void onAuthLoginSuc(String token, String uid);
}
