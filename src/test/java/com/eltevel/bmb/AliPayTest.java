/*
 * Drives AliPayUtil.payOrderForAndroid and checks the one aliPay entry it reports to native code:
 * success flag, status, the order joined with its sign, and the memo. The pay task answers unpaid
 * unless answerPaidForTest switches it to paid. A shadowed PayResult holds the first answer so
 * that a second order can be sent while the first is pending.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class AliPayTest extends AppTestBase {
    @Test
    public void unpaidAnswerReachesNativeAsFailure() throws Exception {
        // The order text is the order info, then &sign=, then the signature:
        // out_trade_no=42&sign=s1gn.
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        assertEquals("aliPay[false, 6001, out_trade_no=42&sign=s1gn, not paid]", NativeCalls.await("aliPay"));
    }

    @Test
    public void paidAnswerReachesNativeAsSuccess() throws Exception {
        PayTask.answerPaidForTest(true);
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        assertEquals("aliPay[true, 9000, out_trade_no=42&sign=s1gn, ]", NativeCalls.await("aliPay"));
    }

    /** Holds the first payment at its answer until the test lets it go. */
    @Implements(PayResult.class)
    public static class ShadowHeldPayResult {
        static final CountDownLatch release = new CountDownLatch(1);

        @Implementation
        protected String getMemo() throws InterruptedException {
            release.await();
            return "held";
        }
    }

    @Test
    @Config(shadows = ShadowHeldPayResult.class)
    public void secondOrderWhilePendingDoesNothing() throws Exception {
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        // Sent while the first payment is still held in getMemo; it must produce no report of its
        // own.
        AliPayUtil.payOrderForAndroid("s2gn", "out_trade_no=43");
        ShadowHeldPayResult.release.countDown();
        assertEquals("aliPay[false, 6001, out_trade_no=42&sign=s1gn, held]", NativeCalls.await("aliPay"));
        // Gives a second report time to arrive, if one were made, before the calls are counted.
        Thread.sleep(100);
        assertEquals(1, NativeCalls.calls.size());
    }
}
