/*
 * STAND-IN for Alipay's SDK class com.alipay.sdk.app.PayTask (a billing service that is not
 * available here). payV2 takes no payment: it answers unpaid, as a user who leaves the cashier
 * does (resultStatus 6001), and names the order it was handed in its memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid: " + orderInfo);
        return result;
    }
}
