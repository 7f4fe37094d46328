// Stand-in for the Youzan shop SDK (not served; the shop's server is not here).
// The browser is a WebView: it loads what it is given and, for each page, asks its auth event for
// a token; a page whose URL has needLogin=1 asks for a signed-in user. A synced token becomes the
// shop's cookies (access_token, and the token's own cookie). sharePage() hands the share event
// the current page's link and title; a WebView gives no page description, so that stays empty.
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanBrowser extends WebView {
    private AbsAuthEvent mAuthEvent;
    private AbsShareEvent mShareEvent;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(AbsAuthEvent event) {
        mAuthEvent = event;
    }

    public void subscribe(AbsShareEvent event) {
        mShareEvent = event;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (mAuthEvent != null) {
            mAuthEvent.call(getContext(), Uri.parse(url).getBooleanQueryParameter("needLogin", false));
        }
    }

    public void sync(YouzanToken token) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(getUrl(), "access_token=" + token.getAccessToken());
        if (token.getCookieKey() != null) {
            cookies.setCookie(getUrl(), token.getCookieKey() + "=" + token.getCookieValue());
        }
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    public void pageGoBack() {
        goBack();
    }

    public void sharePage() {
        if (mShareEvent != null) {
            mShareEvent.call(getContext(), new GoodsShareModel(getUrl(), getTitle(), ""));
        }
    }
}
