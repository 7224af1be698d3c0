/*
 * Stand-in for the Alipay SDK's PayTask: there is no payment service here, so every payment
 * answers unpaid (resultStatus 6001) unless a test sets another resultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that pay answers from now on. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};result={};memo={未支付}";
    }
}
