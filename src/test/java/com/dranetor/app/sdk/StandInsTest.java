package com.dranetor.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The SMS verification stand-in (cn.smssdk) and the Ping++ billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {

    @Test
    public void smsCodeRightPassesWrongFails() {
        final List<Object[]> events = new ArrayList<>();
        EventHandler handler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                events.add(new Object[]{event, result, data});
            }
        };
        SMSSDK.registerEventHandler(handler);
        SMSSDK.getVerificationCode("86", "13800138000", (country, phone) -> false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SMSSDK.EVENT_GET_VERIFICATION_CODE, events.get(0)[0]);
        assertEquals(SMSSDK.RESULT_COMPLETE, events.get(0)[1]);
        String code = SMSSDK.getLastCode("13800138000");
        assertNotNull(code);

        String wrong = code.equals("0000") ? "1111" : "0000";
        SMSSDK.submitVerificationCode("86", "13800138000", wrong);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, events.get(1)[0]);
        assertEquals(SMSSDK.RESULT_ERROR, events.get(1)[1]);
        assertTrue(events.get(1)[2] instanceof Throwable);

        SMSSDK.submitVerificationCode("86", "13800138000", code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SMSSDK.RESULT_COMPLETE, events.get(2)[1]);
        SMSSDK.unregisterAllEventHandler();
    }

    public static class Payer extends Activity {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private Payer pay() {
        Payer payer = Robolectric.buildActivity(Payer.class).setup().get();
        Pingpp.createPayment(payer, "{\"id\":\"ch_1\"}");
        ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(screen.isFinishing());
        shadowOf(payer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, payer.requestCode);
        assertEquals(Activity.RESULT_OK, payer.resultCode);
        return payer;
    }

    @Test
    public void paymentAnswersUnpaidUnlessTheTestSaysOtherwise() {
        assertEquals("cancel", pay().data.getStringExtra("pay_result"));

        Pingpp.answerNextPaymentForTest("success", "", "");
        assertEquals("success", pay().data.getStringExtra("pay_result"));
        assertEquals("cancel", pay().data.getStringExtra("pay_result"));
    }
}
