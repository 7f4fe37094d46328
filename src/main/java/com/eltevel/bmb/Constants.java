/*
 * Shared compile-time constants for Weibo and QQ SDK setup, Weibo toast messages and a permission
 * request code; as interface fields they are all implicitly public static final.
 */
package com.eltevel.bmb;

public interface Constants {
	
	/** 微博开放平台 */

	String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * The scopes are joined into one comma-separated string with no spaces, as the Weibo OAuth
	 * scope parameter expects.
	 */
	String WEIBO_SCOPE =   // EMail、Direct Message
			  "email,direct_messages_read,direct_messages_write,"  
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"  // 收听群组
			+ "follow_app_official_microblog," // 关注应用官方微博
			+ "invitation_write"; // 邀请好友加入微群

	String WEIBO_TOAST_AUTH_SUCCESS   = "新浪微博授权成功";
	String WEIBO_TOAST_AUTH_CANCEL    = "新浪微博授权取消";
	
	/** QQ */
	String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
    int PERMISSION_CALL_PHONE_REQUEST_CODE = 203;
}
