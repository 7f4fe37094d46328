/*
 * Static entry points that hand sharing, login, payment and device requests to other objects.
 * WeChat and QQ sharing go to the TudouSocialUtils singleton, WeChat pay and the install check go
 * to WeChatUtil, and Alipay orders go to AliPayUtil. Login, touch and email actions go to the
 * AppActivity instance. Every method is a one-line forward with no checks of its own, so the
 * argument rules are those of the target.
 */
package com.eltevel.bmb;

import org.cocos2dx.cpp.AppActivity;

public class AndroidCocosBridge {
	public static void shareStoryToWxSession(String title, String shareMessage, String shareUrl) {
		TudouSocialUtils.getInstance().shareMsgToWxSession(title, shareMessage, shareUrl);
	}

	public static void shareStoryToWxTimeLine(String title, String shareMessage, String shareUrl) {
		TudouSocialUtils.getInstance().shareMsgToWxTimeLine(title, shareMessage, shareUrl);
	}

	public static void shareStoryToQQ(String title, String content, String url) {
		TudouSocialUtils.getInstance().shareToQQ(title, content, url);
	}

	public static void weChatLogin() {
		AppActivity.getInstance().weChatLogin();
	}
	
	public static void weChatPayReq(String prePayId, String mch_id, String paySign, int timeStamp, String noncestr) {
		WeChatUtil.getInstance().weChatPayReq(prePayId, mch_id, paySign, timeStamp, noncestr);
    }

	public static void qqLogin() {
		AppActivity.getInstance().qqLogin();
	}

	public static void payOrderForAndroid(String signStr, String orderInfoEncoded) {
		AliPayUtil.payOrderForAndroid(signStr, orderInfoEncoded);
	}

	public static boolean weChatIsInstalled() {
		return WeChatUtil.getInstance().weChatIsInstalled();
	}

	public static void setMultipleTouchEnabled(boolean isTouchEnabled) {
		AppActivity.getInstance().setMultipleTouchEnabled(isTouchEnabled);
	}

    public static void openEmail() {
        AppActivity.getInstance().openEmail();
    }
}
