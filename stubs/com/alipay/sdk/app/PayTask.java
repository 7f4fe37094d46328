// Billing stand-in for the Alipay SDK's PayTask (served only as an AAR; it is a billing service).
// It answers unpaid: status "6001" with the order it was given. Only a test's own call to
// answerPaidForTest may make it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean sAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sAnswerPaid ? "9000" : "6001");
        result.put("result", orderInfo);
        result.put("memo", sAnswerPaid ? "" : "not paid");
        return result;
    }
}
