/*
 * Pays for a "user_follow" order through the Ping++ SDK. It reads the display price, the user id
 * and the integer amount from the intent, then wires the WeChat and Alipay buttons to creatOrder
 * with the channel "wx" or "alipay". creatOrder reuses an order already cached for that channel,
 * or creates one on the server and caches it in wxOrder or alipayOrder. The order's charge JSON is
 * then handed to Pingpp.createPayment. The SDK's outcome comes back in onActivityResult, which
 * returns the pay result and order number to the caller and finishes.
 */
package com.dranetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Order;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ErrorUtils;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayActivity extends BaseActivity {

    @ViewById(R.id.account_balance)
    private TextView mTvAccount_balance;

    @ViewById(R.id.use_balance)
    private CheckBox mCbUse_balance;
    @ViewById(R.id.should_pay)
    private TextView mTvShould_pay;
    @ViewById(R.id.need_pay)
    private TextView mTvNeed_pay;
    @ViewById(R.id.alipay_pay)
    private Button mBtAlipay_pay;
    @ViewById(R.id.wechat_pay)
    private Button mBtWechat_pay;

    private User user;
    private int user_id;

    private String payResult = "";
    /**
     * Orders are cached per channel, so tapping the same button again does not create a second
     * server order.
     */
    private Order wxOrder = null;
    private Order alipayOrder = null;
    private String order_on;
    private int amount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // The price string is only displayed. The amount sent to the server comes from the
        // separate integer extra, which defaults to 0 when it is missing.
        String price = intent.getExtras().getString("extra_order_amount");
        String user_id = intent.getExtras().getString("extra_user_id");
        user = Auth.getCurrentUser();
        amount = intent.getIntExtra("extra_order_amount_all", 0);
        // Integer.valueOf throws NumberFormatException if the user id extra is missing or not
        // numeric.
        this.user_id = Integer.valueOf(user_id);
        mTvNeed_pay.setText(String.format("￥%s元", price));
        // The layout's own text is used as a format pattern, with the price filled in.
        mTvShould_pay.setText(String.format(mTvShould_pay.getText().toString().trim(), price));

        mBtWechat_pay.setOnClickListener(v -> wechatPay());
        mBtAlipay_pay.setOnClickListener(v -> alipayPay());

    }

    private void creatOrder(final String channel) {

        // Turns on Ping++ SDK debug logging each time a payment is started.
        PingppLog.DEBUG = true;
        // Reuse an order already created for this channel
        if ("wx".equals(channel) && wxOrder != null) {
            createPayment(wxOrder);
        } else if ("alipay".equals(channel) && alipayOrder != null) {
            createPayment(alipayOrder);
        } else {
            Call<Result<Order>> call = API.createOrder("user_follow", user_id, channel, amount, false);

            call.enqueue(new Callback<Result<Order>>() {
                @Override
                public void onResponse(Call<Result<Order>> call, Response<Result<Order>> response) {
                    if (ErrorUtils.isSuccessful(PayActivity.this, response)) {
                        Result<Order> result = response.body();
                        if (result.isSuccess()) {
                            if ("wx".equals(channel)) {
                                wxOrder = result.getData();
                                createPayment(wxOrder);
                            } else if ("alipay".equals(channel)) {
                                alipayOrder = result.getData();
                                createPayment(alipayOrder);
                            }
                            // order_on is set only when a new order is created. Reusing a cached
                            // order leaves it at the number of the last order created on either
                            // channel.
                            order_on = result.getData().getOrder_no();
                        } else {
                            // The server answered but rejected the order, so its errors are shown
                            // and nothing is cached.
                            ErrorUtils.show(PayActivity.this, result.getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Result<Order>> call, Throwable t) {
                    ErrorUtils.show(PayActivity.this, t);
                }
            });
            addHttpCall(call);
        }

    }




    private void createPayment(Order order) {
        // The SDK starts its payment screen and returns the outcome through onActivityResult with
        // Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, order.getCharge_json());
    }


    private void alipayPay() {
        creatOrder("alipay");
    }

    private void wechatPay() {
        creatOrder("wx");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result that is not RESULT_OK, is ignored and the activity
        // stays open.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String error_msg = data.getExtras().getString("error_msg");
                String extra_msg = data.getExtras().getString("extra_msg");
                payResult = result;

                // This intent is not started. It only carries the pay result and order number back
                // to the caller through setResult.
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("extra_pay_result", payResult);
                intent.putExtra("extra_order_no", order_on);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }


}
