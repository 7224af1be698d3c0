/*
 * Stand-in for the Alipay SDK demo's PayResult: parses "resultStatus={..};result={..};memo={..}".
 */
package com.alipay.sdk.pay.demo;

public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    /**
     * A null rawResult throws here, while the SDK demo's PayResult leaves all three fields null.
     */
    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0)
            return null;
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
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
