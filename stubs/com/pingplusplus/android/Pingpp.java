// Stand-in for the Ping++ payment SDK (not served by any registry). No payment channel exists here, so a payment
// is never made: createPayment starts PaymentActivity for result, which answers the caller's onActivityResult
// with requestCode REQUEST_CODE_PAYMENT, RESULT_OK and extras pay_result "cancel", error_msg, extra_msg.
// Only a test's own call to answerNextPaymentForTest changes the next answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x5a5a;
    static final String EXTRA_CHARGE = "com.pingplusplus.android.charge";

    private static String[] sNextAnswer;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** Test hook: the answer of the next payment only (pay_result, error_msg, extra_msg). */
    public static synchronized void answerNextPaymentForTest(String payResult, String errorMsg, String extraMsg) {
        sNextAnswer = new String[]{payResult, errorMsg, extraMsg};
    }

    static synchronized String[] takeAnswer() {
        String[] answer = sNextAnswer;
        sNextAnswer = null;
        return answer != null ? answer : new String[]{"cancel", "no payment channel in this build", ""};
    }
}
