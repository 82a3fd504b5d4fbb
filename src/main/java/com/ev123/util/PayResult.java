/*
 * Copies three fields out of a raw result map once, at construction. A key absent from the map
 * leaves the matching getter returning null.
 */
package com.ev123.util;

import java.util.Map;

/**
 * The answer of an Alipay payment: its status, result and memo.
 */
public class PayResult {

    private final String resultStatus;
    private final String result;
    private final String memo;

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
