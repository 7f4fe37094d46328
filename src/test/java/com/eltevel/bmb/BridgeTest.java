/*
 * Calls AndroidCocosBridge's static entry points with the activity up, then checks what they did:
 * the intent each share, login or pay call starts, the GL view's touch flag, and the mail intent.
 * Before the WeChat calls, WeChatTest.installApp makes the WeChat package look installed at a
 * timeline-capable SDK level.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;

import org.junit.Test;

public class BridgeTest extends AppTestBase {
    @Test
    public void extrasAnswerAndReachTheEngineAndMail() {
        // With no WeChat package installed, the check answers false.
        assertFalse(AndroidCocosBridge.weChatIsInstalled());
        WeChatTest.installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        assertTrue(AndroidCocosBridge.weChatIsInstalled());

        AndroidCocosBridge.setMultipleTouchEnabled(false);
        // The test runs on the main thread, where runOnUiThread runs its task at once, so the flag
        // is set without idling.
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        AndroidCocosBridge.setMultipleTouchEnabled(true);
        assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());

        AndroidCocosBridge.openEmail();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void sharesLoginsAndPaymentsGoThroughTheBridge() throws Exception {
        WeChatTest.installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        AndroidCocosBridge.shareStoryToWxSession("Story", "A good one", "https://share.example/1");
        // Session shares start with scene 0, and timeline shares with scene 1.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
        AndroidCocosBridge.shareStoryToWxTimeLine("Story", "A good one", "https://share.example/1");
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
        AndroidCocosBridge.weChatLogin();
        assertEquals("snsapi_userinfo", shadowOf(activity).getNextStartedActivity().getStringExtra("scope"));
        AndroidCocosBridge.weChatPayReq("wx1", "p1", "s1", 1700000000, "n1");
        assertEquals("wx1", shadowOf(activity).getNextStartedActivity().getStringExtra("prepayId"));

        AndroidCocosBridge.shareStoryToQQ("Story", "A good one", "https://share.example/1");
        // QQ calls start for result, so they are read with getNextStartedActivityForResult.
        // AppActivity routes their results by Tencent's request codes.
        assertEquals("Story", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("title"));
        AndroidCocosBridge.qqLogin();
        assertEquals("all", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("scope"));

        AndroidCocosBridge.payOrderForAndroid("s1gn", "out_trade_no=42");
        // The payment goes the same way as AliPayTest's unpaid case.
        assertEquals("aliPay[false, 6001, out_trade_no=42&sign=s1gn, not paid]", NativeCalls.await("aliPay"));
    }
}
