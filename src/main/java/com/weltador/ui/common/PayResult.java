/*
 * Keeps two entries of a pay result map as strings; any other entry, memo included, is dropped,
 * and a missing key leaves its field null.
 */
package com.weltador.ui.common;

import java.util.Map;

/**
 * The map that PayTask.payV2 answers: resultStatus, result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
