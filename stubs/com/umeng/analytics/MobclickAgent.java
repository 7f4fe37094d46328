// Stand-in for Umeng analytics (served only as an AAR; its server is not here): each profile call
// and event, with its attributes, is recorded to the log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "profileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "profileSignOff");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " " + new TreeMap<String, String>(attributes));
    }
}
