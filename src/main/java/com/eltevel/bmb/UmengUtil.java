/*
 * Wraps Umeng analytics in static calls: each public static method gets the lazily built singleton
 * and hands off to a private method that calls MobclickAgent. Each kind of count event reuses its
 * own map. The map is cleared and given a single "type" entry before each onEvent, so it only ever
 * holds the latest value. The channel name is read from the app meta-data key "UMENG_CHANNEL".
 */
package com.eltevel.bmb;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class UmengUtil {
    private static UmengUtil mUmengUtil = null;
    private HashMap<String, String> mRecordMap = new HashMap<String, String>();
    private HashMap<String, String> mPlayMap = new HashMap<String, String>();
    private HashMap<String, String> mEventMap = new HashMap<String, String>();
    /**
     * Set once from TudoApp when the singleton is built, and used for every onEvent call.
     */
    private Context mContext = TudoApp.getAppContext();

    public static UmengUtil getInstance() {
        if (mUmengUtil == null) {
            mUmengUtil = new UmengUtil();
        }
        return mUmengUtil;
    }

    private UmengUtil() {
    }

    public static String getUmengChannel() {
        return getInstance().internalGetUmengChannel();
    }

    public static void umengProfileSignIn(String uid) {
        getInstance().internalProfileSignIn(uid);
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

    /**
     * The caller's id becomes the event id, unlike the fixed "e_record" and "e_play" ids. For
     * example, addCount("x", "y") sends event "x" with type=y.
     */
    public static void addCount(String id, String type) {
        getInstance().internalAddCount(id, type);
    }

    private String internalGetUmengChannel() {
        return TudoApp.getInstance().getMetaValue("UMENG_CHANNEL");
    }

    private void internalProfileSignIn(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    private void internalProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    private void internalAddRecordCount(String type) {
        // Clearing first keeps the reused map to exactly one "type" entry, so no earlier value is
        // sent again.
        mRecordMap.clear();
        mRecordMap.put("type", type);
        MobclickAgent.onEvent(mContext, "e_record", mRecordMap);
    }

    private void internalAddPlayCount(String type) {
        mPlayMap.clear();
        mPlayMap.put("type", type);
        MobclickAgent.onEvent(mContext, "e_play", mPlayMap);
    }

    private void internalAddCount(String id, String type) {
        mEventMap.clear();
        mEventMap.put("type", type);
        MobclickAgent.onEvent(mContext, id, mEventMap);
    }
}
