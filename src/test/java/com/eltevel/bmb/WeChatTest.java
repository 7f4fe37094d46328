/*
 * Checks the WeChat helpers, covering shares, login and payment, and what happens when WeChat is
 * missing or too old. Installing a fake package with a chosen version code decides which path a
 * helper takes. Requests sent to WeChat are read back from the application's started-activity
 * queue and their extras inspected. Answers come back through WXEntryActivity and
 * WXPayEntryActivity, built from hand-made intents, and their outcomes are checked in NativeCalls.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.eltevel.bmb.wxapi.WXEntryActivity;
import com.eltevel.bmb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppTestBase {
    /**
     * Requests go out through the application context, so its shadow, not the activity's, holds
     * the started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with the given name and version code in the shadow package manager;
     * SocialTest uses it for QQ too, and the WeChat tests compare the version against
     * TIMELINE_SUPPORTED_SDK_INT.
     */
    static void installApp(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Pops the next started intent and fails unless it targets the WeChat package.
     */
    private Intent sentToWeChat() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        return sent;
    }

    @Test
    public void sharesReachWeChatWithTheirFields() {
        installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        WeChatUtil.shareWebpage(0, "Story", "A good one", "https://share.example/1");
        Intent web = sentToWeChat();
        // The first argument picks the scene: 0 becomes scene 1 here, and 2 becomes scene 0 below.
        assertEquals(1, web.getIntExtra("scene", -1));
        assertEquals("Story", web.getStringExtra("title"));
        assertEquals("A good one", web.getStringExtra("description"));
        assertEquals("https://share.example/1", web.getStringExtra("webpageUrl"));
        assertTrue(web.getByteArrayExtra("thumbData").length > 0);

        WeChatUtil.shareAudio(2, "Song", "Sung", "https://share.example/song.mp3", "https://share.example/song");
        Intent music = sentToWeChat();
        assertEquals(0, music.getIntExtra("scene", -1));
        // The fifth argument goes to musicLowBandUrl and the fourth to musicDataUrl.
        assertEquals("https://share.example/song", music.getStringExtra("musicLowBandUrl"));
        assertEquals("https://share.example/song.mp3", music.getStringExtra("musicDataUrl"));
    }

    @Test
    public void missingOrOldWeChatOnlyShowsAToast() {
        // Not installed: sharing shows the not-installed toast, and a pay request shows a second
        // toast.
        WeChatUtil.shareWebpage(1, "Story", "A good one", "https://share.example/1");
        assertEquals(WeChatUtil.MSG_WECHAT_NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        WeChatUtil.weChatPayReq("wx1", "p1", "s1", 1700000000, "n1");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(WeChatUtil.weChatIsInstalled());

        // One below the supported version: sharing shows the low-version toast and login starts
        // nothing.
        installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT - 1);
        WeChatUtil.shareWebpage(1, "Story", "A good one", "https://share.example/1");
        assertEquals(WeChatUtil.MSG_WECHAT_LOW_VERSION, ShadowToast.getTextOfLatestToast());
        WeChatUtil.weChatAuthLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginCodeComesBackThroughTheEntryActivity() {
        installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        activity.weChatLogin();
        Intent auth = sentToWeChat();
        assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
        assertEquals("TudoWechatAuthLogin", auth.getStringExtra("state"));

        // A type 1 answer with errCode 0 and a code makes the entry activity forward errCode and
        // code to native and finish itself during setup.
        Intent resp = new Intent(app, WXEntryActivity.class).putExtra("type", 1).putExtra("errCode", 0).putExtra("code", "c0de");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Arrays.asList("wxLogin[0, c0de]"), NativeCalls.calls);
    }

    @Test
    public void payRequestAndEachResponseCode() {
        installApp("com.tencent.mm", Build.TIMELINE_SUPPORTED_SDK_INT);
        WeChatUtil.weChatPayReq("wx1", "p1", "s1", 1700000000, "n1");
        Intent pay = sentToWeChat();
        assertEquals("wx1", pay.getStringExtra("prepayId"));
        assertEquals("p1", pay.getStringExtra("partnerId"));
        assertEquals("s1", pay.getStringExtra("sign"));
        // The int timestamp is sent as its decimal string.
        assertEquals("1700000000", pay.getStringExtra("timeStamp"));
        assertEquals("n1", pay.getStringExtra("nonceStr"));
        assertEquals("Sign=WXPay", pay.getStringExtra("packageValue"));

        // Each pay answer (type 5) builds a fresh WXPayEntryActivity; only errCode 0 reports
        // success, while -2 and -1 each report failure with their own text, recorded in this
        // order.
        for (int errCode : new int[] {0, -2, -1}) {
            Intent resp = new Intent(app, WXPayEntryActivity.class).putExtra("type", 5).putExtra("errCode", errCode);
            Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup();
        }
        assertEquals(Arrays.asList("wxPay[true, 支付成功]", "wxPay[false, 用户取消]", "wxPay[false, 支付失败]"), NativeCalls.calls);
    }
}
