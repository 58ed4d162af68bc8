// Stand-in for the Ping++ payment SDK: the screen createPayment starts. It shows nothing and answers at once
// (see Pingpp): RESULT_OK with the extras pay_result, error_msg, extra_msg.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] answer = Pingpp.takeAnswer();
        Intent data = new Intent();
        data.putExtra("pay_result", answer[0]);
        data.putExtra("error_msg", answer[1]);
        data.putExtra("extra_msg", answer[2]);
        setResult(RESULT_OK, data);
        finish();
    }
}
