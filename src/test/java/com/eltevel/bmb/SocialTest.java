/*
 * Drives the QQ and Weibo login and share helpers through the activity and checks what they send
 * to the other app and what they report to native code. Requests sent for a result are taken from
 * the activity's shadow and answered with a chosen result, as the other app would; the activity's
 * result handling then runs the helper's callbacks. Login tests check the order of recorded native
 * calls, including cases where a stored session means no request is sent at all.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

public class SocialTest extends AppTestBase {
    /** The request the activity handed to the app's package, answered with the given result. */
    private Intent answer(String packageName, int resultCode, Intent result) {
        // Pops the oldest pending request, fails if it went to another package, and delivers the
        // result to the activity at once; the returned intent lets tests check the extras that
        // were sent.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(packageName, sent.intent.getPackage());
        shadowOf(activity).receiveResult(sent.intent, resultCode, result);
        return sent.intent;
    }

    @Test
    public void qqShareHandsThePageToQq() {
        // Until the QQ package is installed the helper reports it missing; version code 1 is
        // enough.
        assertFalse(QQUtil.isQQInstalled());
        WeChatTest.installApp("com.tencent.mobileqq", 1);
        assertTrue(QQUtil.isQQInstalled());
        QQUtil.shareWebPage("Story", "A good one", "https://share.example/1");
        // A successful share answer must produce no native call.
        Intent share = answer("com.tencent.mobileqq", Activity.RESULT_OK, new Intent().putExtra("response", "{}"));
        assertEquals("Story", share.getStringExtra("title"));
        assertEquals("A good one", share.getStringExtra("summary"));
        assertEquals("https://share.example/1", share.getStringExtra("targetUrl"));
        assertEquals(TudouSocialUtils.SHARE_ICON, share.getStringExtra("imageUrl"));
        assertEquals("Tudo", share.getStringExtra("appName"));
        assertEquals(0, NativeCalls.calls.size());
    }

    @Test
    public void qqLoginAnswersWithOpenidThenKeepsTheSession() {
        // The first answer carries openid, token and expiry, so native gets qqLogin[true, o1].
        activity.qqLogin();
        answer("com.tencent.mobileqq", Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"o1\",\"access_token\":\"t1\",\"expires_in\":3600}"));
        // A second login while that session is held sends no request and records nothing further.
        activity.qqLogin();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After logging out, a cancelled login and an answer without openid each report failure
        // with an empty id.
        TudouSocialUtils.getInstance().qqLogOut();
        activity.qqLogin();
        answer("com.tencent.mobileqq", Activity.RESULT_CANCELED, null);
        activity.qqLogin();
        answer("com.tencent.mobileqq", Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\":\"t2\"}"));
        assertEquals(Arrays.asList("qqLogin[true, o1]", "qqLogin[false, ]", "qqLogin[false, ]"), NativeCalls.calls);
    }

    /** Expiry is read against the app's clock, which Robolectric plays. */
    @Test
    public void weiboLoginReusesAnUnexpiredTokenElseSignsIn() throws Exception {
        // A token expiring 60 s from now is still valid, so authLogin reports it to native without
        // opening Weibo.
        AccessTokenKeeper.writeAccessToken(activity, new Oauth2AccessToken("t1", "u1", ShadowSystem.currentTimeMillis() + 60000));
        WeiboUtil.authLogin();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A token 1 ms past expiry forces a new sign-in request; the keeper still holds the stale
        // token until the answer arrives.
        AccessTokenKeeper.writeAccessToken(activity, new Oauth2AccessToken("t0", "u1", ShadowSystem.currentTimeMillis() - 1));
        WeiboUtil.authLogin();
        assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
        answer("com.sina.weibo", Activity.RESULT_OK,
                new Intent().putExtra("access_token", "t2").putExtra("uid", "u2").putExtra("expires_in", "3600"));
        // The prefix includes t2 because await returns the first match and wbSuc[t1, u1] is
        // already in the list.
        NativeCalls.await("wbSuc[t2");
        assertEquals("t2", AccessTokenKeeper.readAccessToken(activity).getToken());

        // With nothing stored, a cancelled answer gives wbCancel and an answer with an error extra
        // gives wbFail carrying that error text.
        AccessTokenKeeper.clear(activity);
        WeiboUtil.authLogin();
        answer("com.sina.weibo", Activity.RESULT_CANCELED, null);
        WeiboUtil.authLogin();
        answer("com.sina.weibo", Activity.RESULT_OK, new Intent().putExtra("error", "expired_token"));
        assertEquals(Arrays.asList("wbSuc[t1, u1]", "wbSuc[t2, u2]", "wbCancel[]", "wbFail[expired_token]"), NativeCalls.calls);
    }

    @Test
    public void weiboShareHandsThePageToWeiboAndHearsBack() {
        WeiboUtil.shareWebPage("Story", "A good one", "https://share.example/1");
        // Weibo sharing uses a plain startActivity rather than one for a result, and must send a
        // non-empty thumbnail.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", share.getPackage());
        assertEquals("Story", share.getStringExtra("title"));
        assertEquals("A good one", share.getStringExtra("description"));
        assertEquals("https://share.example/1", share.getStringExtra("actionUrl"));
        assertTrue(share.getByteArrayExtra("thumbData").length > 0);
        // The share result comes back as a new intent to the activity, and errCode 1 is answered
        // with the toast text checked below.
        controller.newIntent(new Intent().putExtra("errCode", 1));
        assertEquals("微博分享取消", ShadowToast.getTextOfLatestToast());
    }
}
