/*
 * Copies three keys out of a payment result map; any key absent from the map leaves its field
 * null.
 */
package com.branefen.pay;

import java.util.Map;

/**
 * The map answered by PayTask.payV2.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // Only resultStatus has a getter; result and memo are stored but never exposed.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * "9000" paid, "6001" cancelled; see PayMainPage.onAlipay.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
