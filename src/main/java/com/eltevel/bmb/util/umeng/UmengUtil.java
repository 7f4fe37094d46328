/*
 * Forwards usage analytics to MobclickAgent through a lazily created singleton: user profile
 * sign-in and sign-off, and counted events that carry a small attribute map. Each event helper
 * clears its reused map, fills it, then passes it with the app context to onEvent, so a map only
 * ever holds the last event's attributes. The record and generic helpers each have their own map,
 * while the play count and the cartoon video play count share _playMap. The channel is the
 * UMENG_CHANNEL metadata value as read by TudoApp.
 */
package com.eltevel.bmb.util.umeng;

import android.content.Context;

import com.eltevel.bmb.TudoApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class UmengUtil {
    public static String getUmengChannel() {
        return getInstance().internalGetUmengChannel();
    }

    public static void umengProfileSignIn(String userID) {
        getInstance().internalProfileSignIn(userID);
    }

    public static void umengprofileSignOff() {
        getInstance().internalProfileSignOff();
    }

    public static void addRecordCount(String type) {
        getInstance().internalAddRecordCount(type);
    }

    public static void addPlayCount(String type) {
        getInstance().internalAddPlayCount(type);
    }

    public static void addCount(String event, String type) {
        getInstance().internalAddCount(event, type);
    }

    private static final String EVENT_CARTOON_VIDEOPLAY		= "e_cartoon_videoplay";//视频播放事件


    /**
     * These maps are reused across calls, and each call replaces the previous contents before
     * sending.
     */
    private HashMap<String, String> mRecordMap = new HashMap<String, String>();
    private HashMap<String, String> _playMap = new HashMap<String, String>();
    private HashMap<String, String> mEventMap = new HashMap<String, String>();

    private static UmengUtil _instance;

    public static UmengUtil getInstance() {
        if (_instance == null) {
            _instance = new UmengUtil();
        }
        return _instance;
    }

    private Context _context = null;

    private UmengUtil() {
        _context = TudoApp.getAppContext();
    }

    private String internalGetUmengChannel() {
        return TudoApp.getInstance().getMetaValue("UMENG_CHANNEL");
    }

    private void internalProfileSignIn(String userID) {
        MobclickAgent.onProfileSignIn(userID);
    }

    private void internalProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    private void internalAddRecordCount(String type) {
        mRecordMap.clear();
        mRecordMap.put("type", type);
        MobclickAgent.onEvent(_context, "e_record", mRecordMap);
    }

    private void internalAddPlayCount(String type) {
        _playMap.clear();
        _playMap.put("type", type);
        MobclickAgent.onEvent(_context, "e_play", _playMap);
    }

    private void internalAddCount(String event, String type) {
        mEventMap.clear();
        mEventMap.put("type", type);
        MobclickAgent.onEvent(_context, event, mEventMap);
    }
    
    public static void addCartoonVideoPlayCount(int albumID) {
    	getInstance().innerAddCartoonVideoPlayCount(albumID);
    }
    
    private void innerAddCartoonVideoPlayCount( int albumID){
    	// Clearing first drops any "type" key left by internalAddPlayCount, so this event carries
    	// only albumID and quantity. For example, albumID 42 sends albumID="42" and quantity="1".
    	_playMap.clear();
    	_playMap.put("albumID", String.valueOf(albumID));
    	_playMap.put("quantity", "1");
        MobclickAgent.onEvent(_context, EVENT_CARTOON_VIDEOPLAY, _playMap);
    }
    
}
