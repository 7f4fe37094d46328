/*
 * Bridges a native game layer to the WeChat SDK for payment, webpage and music sharing, and
 * authorization login. Each public static entry point gets the lazily created singleton and
 * forwards to an inner method. That method first calls lazyWxInit so the IWXAPI handle exists,
 * then checks that WeChat is installed before it builds and sends an SDK request. Toasts, and most
 * requests, are posted to the activity's UI thread. Two native methods are declared for reporting
 * pay and login results to native code.
 */
package com.eltevel.bmb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Utils;

public final class WeChatUtil
{
	/**
	 * Created on the first getInstance call. The constructor captures whatever
	 * AppActivity.getInstance() returns at that moment and keeps it for the life of the singleton.
	 */
	private static WeChatUtil _instance = null;
	public static WeChatUtil getInstance()
	{
		if (_instance == null)
		{
			_instance = new WeChatUtil();
		}
		
		return _instance;
	}
	
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Created once by lazyWxInit and then reused; only cleanUp sets it back to null.
     */
    private IWXAPI _wxApi = null;
    private AppActivity _appActivity = null;
    public static final String MSG_WECHAT_NOT_INSTALLED = "没有安装微信";
    public static final String MSG_WECHAT_LOW_VERSION = "微信版本太低";
    
	private WeChatUtil()
	{
		_appActivity = AppActivity.getInstance();
	}
	
	/**
	 * Creates the API handle on first use. Registration with WX_APP_ID happens only if WeChat is
	 * installed at that moment. It is not retried on later calls, because _wxApi is then already
	 * non-null.
	 */
	private void lazyWxInit()
    {
    	if (_wxApi == null)
    	{
    		_wxApi = WXAPIFactory.createWXAPI(_appActivity, WX_APP_ID, false);      
    		if (_wxApi.isWXAppInstalled())
    		{
    			_wxApi.registerApp(WX_APP_ID);
    		}
    	}
    }
	
	public IWXAPI getWXAPI()
	{
		lazyWxInit();
		return _wxApi;
	}
	
	/**
	 * Like the other static entry points, this goes through getInstance, so the singleton and the
	 * API handle are created on demand.
	 */
	public static boolean weChatIsInstalled()
    {
		return getInstance().innerWeChatIsInstalled();
    }
	
	private boolean innerWeChatIsInstalled()
	{
		lazyWxInit();
        return _wxApi.isWXAppInstalled();
	}
	
    /**
     * The string values pass through unchanged, so the caller supplies them exactly as they must
     * appear in the request; only timeStamp is converted.
     */
    public static void weChatPayReq(String prepayId, 
			                 			String partnerId,
			                 			String sign,
			                 			int timeStamp,
			                 			String nonceStr)
    {
    	getInstance().innerWeChatPayReq(prepayId, partnerId, sign, timeStamp, nonceStr);
    }
    
    private void innerWeChatPayReq(String prepayId, 
			 			String partnerId,
			 			String sign,
			 			int timeStamp,
			 			String nonceStr)
    {
    	lazyWxInit();
    	if (_wxApi != null && _wxApi.isWXAppInstalled())
        {
    		PayReq request = new PayReq();
	    	request.appId = WX_APP_ID;
	    	request.partnerId = partnerId;
	    	request.prepayId = prepayId;
	    	// A fixed package value that is not taken from the caller.
	    	request.packageValue = "Sign=WXPay";
	    	request.nonceStr = nonceStr;
	    	// The int is sent as its decimal text, so 1234567 becomes "1234567"; being an int, it
	    	// cannot exceed 2147483647.
	    	request.timeStamp = Integer.toString(timeStamp);
	    	request.sign = sign;
	    	_wxApi.sendReq(request);
        }
        else
        {
        	// Toasts are shown through runOnUiThread so that callers on any thread can trigger
        	// them.
        	_appActivity.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				Toast.makeText(TudoApp.getAppContext(), MSG_WECHAT_NOT_INSTALLED, Toast.LENGTH_LONG).show();
    			}
    		});
        }
    }
    
    /**
     * A wxScene of 0 selects the timeline; any other value sends the message to a chat session.
     */
    public static void shareWebpage(final int wxScene, final String title, final String shareMessage, final String shareUrl)
    {
    	getInstance().innerShareWebpage(wxScene, title, shareMessage, shareUrl);
    }
    
    private void innerShareWebpage(final int wxScene, final String title, final String shareMessage, final String shareUrl)
    {
    	lazyWxInit();
        if (_wxApi == null || !_wxApi.isWXAppInstalled())
        {
        	_appActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(TudoApp.getAppContext(), MSG_WECHAT_NOT_INSTALLED, Toast.LENGTH_LONG).show();
				}
			});
            return;
        }

        // Sharing needs the installed WeChat to report an API level of at least
        // TIMELINE_SUPPORTED_SDK_INT. Below that level, only the low-version toast is shown and
        // nothing is sent.
        int wxSdkVersion = _wxApi.getWXAppSupportAPI();
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
        {
        	// The whole message is built and sent on the UI thread, which is why the parameters
        	// are final and can be captured by the Runnable.
        	_appActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					WXWebpageObject webpage = new WXWebpageObject();
			        webpage.webpageUrl = shareUrl;
			        WXMediaMessage msg = new WXMediaMessage(webpage);
			        msg.title = title;
			        msg.description = shareMessage;
			        
			        // The thumbnail is decoded from the raw icon resource. The stream is closed
			        // and the bitmap recycled only after sendReq, once thumbData has been built
			        // from the bitmap.
			        InputStream is = _appActivity.getResources().openRawResource(R.raw.icon);
			        Bitmap bitmap= BitmapFactory.decodeStream(is);  
			        msg.thumbData = Utils.bmpToByteArray(bitmap, true);
			        
			        SendMessageToWX.Req req = new SendMessageToWX.Req();
			        // The transaction tag is the type plus the current millis, e.g.
			        // "webPage12345".
			        req.transaction = buildTransaction("webPage");
			        req.message = msg;
			        req.scene = wxScene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			        _wxApi.sendReq(req);
			        
			        try
			        {
			        	is.close();
			        }
			        catch (IOException e)
			        {
			            e.printStackTrace();
			        }
			        
			        if (bitmap != null)
			        {
			        	bitmap.recycle();
			        }
				}
			});
        }
        else
        {
        	_appActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(TudoApp.getAppContext(), MSG_WECHAT_LOW_VERSION, Toast.LENGTH_LONG).show();
				}
			});
        }
    }
    
    /**
     * Unlike the webpage path, this builds and sends on the calling thread, and it returns without
     * any toast when the API level is too low.
     */
    public static void shareAudio(final int wxScene, final String title, final String description, final String mediaDataUrl, final String mediaUrl)
    {
    	getInstance().innerShareAudio(wxScene, title, description, mediaDataUrl, mediaUrl);
    }
    
    private void innerShareAudio(final int wxScene, final String title, final String description, final String mediaDataUrl, final String mediaUrl)
    {
    	lazyWxInit();
        if (!_wxApi.isWXAppInstalled())
        {
        	_appActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(TudoApp.getAppContext(), MSG_WECHAT_NOT_INSTALLED, Toast.LENGTH_LONG).show();
				}
			});
            return;
        }
        
        int wxSdkVersion = _wxApi.getWXAppSupportAPI();
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
        {
        	WXMusicObject musicObj = new WXMusicObject();
            // The normal and low-bandwidth fields get the same URLs, so no separate low-bandwidth
            // source is offered.
            musicObj.musicUrl = mediaUrl;
            musicObj.musicLowBandUrl = mediaUrl;
            musicObj.musicDataUrl = mediaDataUrl;
            musicObj.musicLowBandDataUrl = mediaDataUrl;
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = musicObj;
            msg.title = title;
            msg.description = description;
            
            InputStream is = _appActivity.getResources().openRawResource(R.raw.icon);
            Bitmap bitmap = BitmapFactory.decodeStream(is);  
            msg.thumbData = Utils.bmpToByteArray(bitmap, true);
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = wxScene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            _wxApi.sendReq(req);

            try
            {
            	is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            if (bitmap != null)
            {
            	bitmap.recycle();
            }
        }
    }
    
    public static void weChatAuthLogin()
    {
    	getInstance().innerWeChatAuthLogin();
    }
    
    /**
     * Sends a SendAuth request for the snsapi_userinfo scope, posted to the UI thread. When WeChat
     * is installed but its API level is too low, nothing is sent and nothing is shown.
     */
    private void innerWeChatAuthLogin()
    {
    	lazyWxInit();
    	
    	if (_wxApi.isWXAppInstalled())
    	{
    		int wxSdkVersion = _wxApi.getWXAppSupportAPI();
            if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
            {
            	_appActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						SendAuth.Req req = new SendAuth.Req();
			            req.scope = "snsapi_userinfo";
			            // The state is a fixed string, so a response can be matched against this
			            // exact value.
			            req.state = "TudoWechatAuthLogin";
			            _wxApi.sendReq(req);
					}
				});
            }
    	}
    	else
    	{
    		_appActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(TudoApp.getAppContext(), MSG_WECHAT_NOT_INSTALLED, Toast.LENGTH_LONG).show();
				}
			});
    	}
    }
    
    /**
     * Appends the current time in milliseconds to type, or uses the time alone when type is null;
     * "music" at 12345 ms gives "music12345". Two calls with the same type in the same millisecond
     * produce the same tag.
     */
    private String buildTransaction(final String type)
    {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
    
    /**
     * Unregisters and drops the handle, so the next entry-point call creates and registers a new
     * one. If WeChat is not installed at this point, the handle is kept.
     */
    public void cleanUp()
    {
    	if (_wxApi != null && _wxApi.isWXAppInstalled())
    	{
    		_wxApi.unregisterApp();
    		_wxApi = null;
    	}
    }
    
    /**
     * Implemented in native code: isSuc and resultInfo carry the pay outcome, and errCode and code
     * carry the auth outcome.
     */
    public static native void onWeChatPayRespJNI(boolean isSuc, String resultInfo);
    public static native void onWeChatAuthLoginRespJNI(int errCode, String code);
}
