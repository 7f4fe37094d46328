package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

public class AliPayTest extends AppTestBase {
    @Test
    public void unpaidAnswerReachesNativeAsFailure() throws Exception {
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        assertEquals("aliPay[false, 6001, out_trade_no=42&sign=s1gn, not paid]", NativeCalls.await("aliPay"));
    }

    @Test
    public void paidAnswerReachesNativeAsSuccess() throws Exception {
        PayTask.answerPaidForTest(true);
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        assertEquals("aliPay[true, 9000, out_trade_no=42&sign=s1gn, ]", NativeCalls.await("aliPay"));
    }

    @Test
    public void secondOrderWhilePendingDoesNothing() throws Exception {
        AliPayUtil.payOrderForAndroid("s1gn", "out_trade_no=42");
        AliPayUtil.payOrderForAndroid("s2gn", "out_trade_no=43");
        NativeCalls.await("aliPay");
        Thread.sleep(100);
        assertEquals(1, NativeCalls.calls.size());
        AliPayUtil.payOrderForAndroid("s2gn", "out_trade_no=43");
        assertEquals("aliPay[false, 6001, out_trade_no=43&sign=s2gn, not paid]", NativeCalls.await("aliPay[false, 6001, out_trade_no=43"));
    }
}
