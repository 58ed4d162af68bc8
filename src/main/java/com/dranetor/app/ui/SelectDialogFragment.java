/*
 * Shows a recharge dialog offering two payment channels and starts a Pingpp payment for the chosen
 * one. onCreate reads the user, user id and amount from the fragment arguments, and onViewCreated
 * wires each button to creatOrder with its channel tag. creatOrder reuses an order already cached
 * for that channel; otherwise it requests a new order from the API asynchronously. On success it
 * caches the order, launches the payment, records the order number and dismisses the dialog; on
 * failure it shows the error.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Order;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseDialogFragment;
import com.dranetor.app.util.ErrorUtils;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectDialogFragment extends BaseDialogFragment  {
    @ViewById(R.id.btn_wx)
    private Button mWx;

    @ViewById(R.id.btn_alipay)
    private Button mAlipay;

    @ViewById(R.id.btn_cancel)
    private ImageButton mCancel;

    private User mUser;
    private String mUser_id;
    private String amount;

    /**
     * Per-channel order cache, null until a successful response for that channel; later taps on
     * the same button skip the network request.
     */
    private Order wxOrder = null;
    private Order alipayOrder = null;

    /**
     * Holds the order number from the most recent successful order response.
     */
    private String order_on;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        // Expects the arguments bundle to hold these three keys; amount must be a whole-number
        // string because creatOrder parses it.
        mUser = User.parse(getArguments().getString("extra_user"));
        mUser_id = getArguments().getString("extra_user_id");
        amount = getArguments().getString("extra_order_amount");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_recharge_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWx.setOnClickListener(v -> wechatPay());
        mAlipay.setOnClickListener(v -> alipayPay());
        mCancel.setOnClickListener(v -> dismiss());
    }

    private void createPayment(Order order) {
        // Hands the server-built charge JSON to Pingpp, which needs the hosting activity to show
        // the payment flow.
        Pingpp.createPayment(getActivity(), order.getCharge_json());
    }

    private void alipayPay() {
        creatOrder("alipay");
    }

    private void wechatPay() {
        creatOrder("wx");
    }

    private void creatOrder(String channel) {
        PingppLog.DEBUG = true;
        // Reuse an order already created for this channel instead of requesting a new one
        if ("wx".equals(channel)  && wxOrder != null) {
            createPayment(wxOrder);
        } else if( "alipay".equals(channel) && alipayOrder != null) {
            createPayment(alipayOrder);
        } else {
            // The amount is scaled by 100 before sending, so "12" becomes 1200; a non-integer
            // string makes Integer.valueOf throw NumberFormatException before any request is made.
            Call<Result<Order>> call = API.createRechargOrder(Integer.valueOf(amount) * 100, channel);
            call.enqueue(new Callback<Result<Order>>() {
                @Override
                public void onResponse(Call<Result<Order>> call, Response<Result<Order>> response) {
                    // The body is read only when ErrorUtils.isSuccessful accepts the response; a
                    // body with isSuccess false shows its errors and caches nothing.
                    if (ErrorUtils.isSuccessful(getActivity(), response)) {
                        Result<Order> result = response.body();
                        if (result.isSuccess()) {
                            // The channel captured from the enclosing call decides which cache
                            // slot receives the new order, so each channel keeps its own order.
                            if ("wx".equals(channel)) {
                                wxOrder = result.getData();
                                createPayment(wxOrder);
                            } else if("alipay".equals(channel)) {
                                alipayOrder = result.getData();
                                createPayment(alipayOrder);
                            }
                            order_on = result.getData().getOrder_no();
                            dismiss();
                        } else {
                            ErrorUtils.show(getActivity(), result.getErrors());
                        }
                    }
                }
                @Override
                public void onFailure(Call<Result<Order>> call, Throwable t) {
                    ErrorUtils.show(getActivity(), t);
                }
            });
            addHttpCall(call);
        }
    }

}
