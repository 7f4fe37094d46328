/*
 * Gives pages in a MyWebviewActivity's WebView a set of callable methods through
 * @JavascriptInterface. Each call acts on the hosting activity: it records a join, closes the
 * page, opens SocialShareActivity with an image URL and a description, or sets the window title.
 * The constructor casts its context to MyWebviewActivity, so only that activity can host this
 * object.
 */
package com.eltevel.bmb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JavaScriptObject {
    Context mContxt;
    /**
     * Handler() binds to the Looper of the thread that runs the constructor, so the object must be
     * built on the UI thread for title posts to reach it.
     */
    final Handler myHandler = new Handler();
    MyWebviewActivity mMyWebviewActivity;
    
    public JavaScriptObject(Context c) {
        mContxt = c;
        // Throws ClassCastException if the context is any other kind of Context.
        mMyWebviewActivity = (MyWebviewActivity)mContxt;
    }

    @JavascriptInterface
    public void AppJoinAct(String activityID) {
        // The page's activity id is passed on as a raw string.
        mMyWebviewActivity.attendRecord(activityID);
        return;
    }

    @JavascriptInterface
    public void AddActStorySound(int activityID, int soundIndex) {
        // Only closes the hosting activity.
        mMyWebviewActivity.finish();
        return;
    }

    @JavascriptInterface
    public void ShareAct(String imgUrl, String desc) {
        // The image URL and description travel as String extras under the keys "url" and "breif";
        // ShareSound builds the same intent.
        Intent it = new Intent(mMyWebviewActivity, SocialShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        bundle.putString("breif", desc);
        it.putExtras(bundle);
        mMyWebviewActivity.startActivity(it) ;
    }

    @JavascriptInterface
    public void ShareSound(String imgUrl, String desc) {
        Intent it = new Intent(mMyWebviewActivity, SocialShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        bundle.putString("breif", desc);
        it.putExtras(bundle);
        mMyWebviewActivity.startActivity(it) ;
    }

    @JavascriptInterface
    public void CallBackAppSetWebTitle(final String webTitle) {
        // Bridge calls arrive on a background thread; the title is set on the UI thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                mMyWebviewActivity.setTitle(webTitle);
            }
        });
    }
}
