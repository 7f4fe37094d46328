/*
 * Copies the resultStatus, result and memo entries out of the raw map once, in the constructor. An
 * absent key leaves its field null, and the getters only read these fields.
 */
package com.eltevel.bmb;

import java.util.Map;

/**
 * Alipay's answer to payV2: its status, result text and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
