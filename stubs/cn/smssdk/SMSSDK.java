// Stand-in for the Mob SMSSDK (not served by any registry). It sends no SMS: getVerificationCode issues a
// 4-digit code that a test reads with getLastCode(phone), submitVerificationCode checks it. The registered
// handlers get beforeEvent/afterEvent on the main looper: RESULT_COMPLETE, or RESULT_ERROR with a Throwable.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new ArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Random sRandom = new Random();

    /**
     * The empty body registers nothing. Mob's SDK sets itself up with the app key and secret here.
     */
    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        if (handler != null && handler.onSendMessage(country, phone)) {
            return;
        }
        if (phone == null || phone.trim().length() == 0) {
            dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("phone number is empty"));
            return;
        }
        synchronized (SMSSDK.class) {
            sCodes.put(phone.trim(), String.valueOf(1000 + sRandom.nextInt(9000)));
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (checkCode(phone, code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    /** Mob's server-side check, called by the API server stand-in (same JVM) with the code the app sent it:
     *  true when it is the code issued for this phone, which is then used up. */
    public static synchronized boolean checkCode(String phone, String code) {
        String key = phone == null ? "" : phone.trim();
        boolean right = code != null && code.trim().equals(sCodes.get(key));
        if (right) {
            sCodes.remove(key);
        }
        return right;
    }

    /** Test hook: the code last issued for this phone and not yet used, or null. */
    public static synchronized String getLastCode(String phone) {
        return sCodes.get(phone == null ? "" : phone.trim());
    }

    private static void dispatch(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<>(sHandlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : handlers) {
                    h.beforeEvent(event, data);
                }
                for (EventHandler h : handlers) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
