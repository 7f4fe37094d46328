/*
 * Drives the shop screen under Robolectric: launchShop asks YouzanController to open the shop from
 * the host activity supplied by AppTestBase, catches the request that started and builds
 * YouzanActivity from its intent. The tests then check the browser view, the share popup and the
 * cookie store. Share intents and the closing result are seen on the host activity, not on the
 * shop, and launch keeps the original intent until the test feeds the shop's result back.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.PopupWindow;

import com.eltevel.bmb.youzan.YouzanActivity;
import com.eltevel.bmb.youzan.YouzanController;
import com.tencent.mm.opensdk.constants.Build;
import com.youzan.androidsdk.basic.YouzanBrowser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

public class YouzanTest extends AppTestBase {
    private static final String HOME = "https://h5.youzan.com/v2/showcase/homepage?alias=exampleshop";
    private ShadowActivity.IntentForResult launch;

    private YouzanActivity launchShop() {
        YouzanController.launchShop(7, "init-token", "login-token", "KDTSESSIONID", "s7");
        launch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, launch.requestCode);
        // setup() runs create, start and resume, so the first page load and cookie sync have
        // already happened when the activity is returned.
        return Robolectric.buildActivity(YouzanActivity.class, launch.intent).setup().get();
    }

    private static YouzanBrowser browser(Activity shop) {
        return shop.findViewById(R.id.youzan_view);
    }

    private static View shareChoice(YouzanActivity shop, int id) {
        // Reopened for each choice, because the choice is taken from the latest popup window every
        // time.
        shop.onShareBtn(null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void shopOpensSharesAndReportsItsClosing() {
        YouzanActivity shop = launchShop();
        assertEquals(HOME, shadowOf(browser(shop)).getLastLoadedUrl());
        for (int id : new int[] {R.id.btn_return_tudostory, R.id.btn_page_back, R.id.btn_share}) {
            assertNotNull(((BitmapDrawable) shop.findViewById(id).getBackground()).getBitmap());
        }

        // Registers WeChat at a level that supports Timeline, and QQ, so the share choices have
        // apps to start.
        WeChatTest.installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        WeChatTest.installApp("com.tencent.mobileqq", 1);
        shareChoice(shop, R.id.tvYouzanWXSceneSession).performClick();
        // Scene 0 is a chat and 1 the timeline, as the WeChat SDK numbers them.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
        shareChoice(shop, R.id.tvYouzanWXSceneTimeline).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
        shareChoice(shop, R.id.tvYouzanWeibo).performClick();
        assertEquals(HOME, shadowOf(activity).getNextStartedActivity().getStringExtra("actionUrl"));
        shareChoice(shop, R.id.tvYouzanQQ).performClick();
        assertEquals(HOME, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("targetUrl"));
        View cancel = shareChoice(shop, R.id.tvCancelShare);
        cancel.performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        shop.findViewById(R.id.btn_return_tudostory).performClick();
        assertTrue(shop.isFinishing());
        // Replays the shop's cancelled result to the host, which must then have recorded exactly
        // one native call, youzanBack[].
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("youzanBack[]"), NativeCalls.calls);
    }

    @Test
    public void guestSyncsInitTokenAndSignedInPageTheLoginCookie() {
        YouzanBrowser browser = browser(launchShop());
        // As a guest, before any page asks for login, only the first token is set as access_token.
        assertEquals("access_token=init-token", CookieManager.getInstance().getCookie(HOME));
        String cart = "https://h5.youzan.com/v2/trade/cart?needLogin=1";
        browser.loadUrl(cart);
        // A URL with needLogin=1 switches to the login token and adds the session cookie under the
        // name and value passed to launchShop.
        assertEquals("access_token=login-token; KDTSESSIONID=s7", CookieManager.getInstance().getCookie(cart));
    }

    /** The WebView engine keeps the page history; the test plays it. */
    @Test
    public void backKeyWalksPageHistoryThenCloses() {
        YouzanActivity shop = launchShop();
        for (String page : new String[] {HOME, "https://h5.youzan.com/v2/goods/1", "https://h5.youzan.com/v2/goods/2"}) {
            shadowOf(browser(shop)).pushEntryToHistory(page);
        }
        // History holds three pages with goods/2 current; the button and then the key each call
        // goBack once, leaving HOME current.
        shop.findViewById(R.id.btn_page_back).performClick();
        pressBack(shop);
        assertEquals(2, shadowOf(browser(shop)).getGoBackInvocations());
        assertFalse(shop.isFinishing());
        // At HOME there is no page to go back to, so the button does nothing and the count stays
        // 2.
        shop.findViewById(R.id.btn_page_back).performClick();
        assertEquals(2, shadowOf(browser(shop)).getGoBackInvocations());
        pressBack(shop);
        assertTrue(shop.isFinishing());
    }

    private static void pressBack(Activity shop) {
        // Down then up, since Activity acts on the back key when it is released after a tracked
        // press.
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
