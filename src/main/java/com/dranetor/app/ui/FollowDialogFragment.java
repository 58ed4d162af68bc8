/*
 * Offers a random follow price for a user, lets the person redraw it, and on pay checks the wallet
 * balance before placing a paid follow order. onCreate reads the user and id from the arguments,
 * and onViewCreated wires the buttons. getRandomPrice sets both the shown text and amount_fen,
 * which upUserData compares with a freshly fetched balance and creatOrder sends to the server. The
 * order call starts only after the user request succeeds with enough balance, and each call is
 * passed to addHttpCall. After an accepted order, the host activity is told to follow and the
 * dialog closes.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Order;
import com.dranetor.app.model.User;
import com.dranetor.app.model.UserWallet;
import com.dranetor.app.ui.base.BaseDialogFragment;
import com.dranetor.app.ui.vh.BalanceDialogFragment;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowDialogFragment extends BaseDialogFragment {
    public User mUser = null;
    public String mUser_id = "";
    /**
     * Formatted two-decimal price string, the same text shown after the currency sign.
     */
    private String price = "";
    private int minPrice;
    private int maxPrice;
    /**
     * Price in fen, written only by getRandomPrice and read by both the balance check and the
     * order call.
     */
    public int amount_fen;
    private DecimalFormat df;
    @ViewById(R.id.user_avatar)
    private ImageView mAvatar;
    @ViewById(R.id.follow_price)
    private TextView mFollowPrice;
    @ViewById(R.id.btn_cancel)
    private ImageButton mCancel;
    @ViewById(R.id.btn_pay)
    public ImageButton mPay;
    @ViewById(R.id.btn_random_pay)
    public Button mRdPay;
    @ViewById(R.id.progressBar1)
    private ProgressBar mLoading;
    /**
     * Wallet from the latest user request; it keeps an earlier value if a later successful
     * response carries a null user.
     */
    private UserWallet wallet;
    private String order_on;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        // Both arguments are read without checks, so the fragment needs a Bundle holding these
        // keys.
        mUser = User.parse(getArguments().getString("extra_user"));
        mUser_id = getArguments().getString("extra_user_id");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCancel.setOnClickListener(v->dismiss());

        // With no user, no price is drawn and the pay buttons get no listeners, so only cancel
        // does anything.
        if (mUser != null) {
            ViewUtils.setImageURI(getActivity(), mUser.getAvatar_url(), mAvatar);
            minPrice = mUser.getRandom_min_follow_price();
            maxPrice = mUser.getRandom_max_follow_price();
            // Locale.US keeps the decimal separator a dot, so Double.valueOf in getRandomPrice can
            // parse the string back.
            df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
            getRandomPrice();

            mRdPay.setOnClickListener(v -> {
                getRandomPrice();
            });

            mPay.setOnClickListener(v -> {
                // Disabling all three buttons stops a second tap from starting another request
                // chain or redrawing the price while paying.
                mPay.setEnabled(false);
                mRdPay.setEnabled(false);
                mCancel.setEnabled(false);
                upUserData();
            });
        }
    }


    /**
     * Draws a whole-fen value from the user's range via TextUtils.getRandom, e.g. 1234 becomes
     * 12.34, shows "¥12.34", and sets amount_fen back to 1234.
     */
    public void getRandomPrice() {
        int priceint = TextUtils.getRandom(minPrice, maxPrice);
        double pricedouble = priceint / 100.0;
        price = df.format(pricedouble);
        mFollowPrice.setText(String.format("¥%s", price));
        // Parsing the formatted string, not reusing priceint, ties the charged amount to exactly
        // what is displayed.
        double priceling = Double.valueOf(price);
        // round so the charged fen match the displayed price
        amount_fen = (int) Math.round(priceling * 100);
    }
    /**
     * Fetches the current user for a fresh balance; a balance equal to or above amount_fen goes on
     * to creatOrder, otherwise this dialog closes and the balance dialog opens. The spinner stays
     * visible on the order path until creatOrder finishes.
     */
    public void upUserData(){
        mLoading.setVisibility(View.VISIBLE);
        Call<Result<User>> call = API.getUserInfo();
        call.enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result<User> result = response.body();
                    if (result.isSuccess()) {
                        User user =result.getData();
                        if (user != null){
                            wallet = user.getWallet();
                        }
                        // A missing wallet is handled like a balance that is too low.
                        if (wallet != null && wallet.getAmount() >= amount_fen) {
                            creatOrder(amount_fen);
                        } else {
                            FollowDialogFragment.this.dismiss();
                            BalanceDialogFragment balanceDialogFragment = new BalanceDialogFragment();
                            balanceDialogFragment.show(getActivity().getSupportFragmentManager(), "BalanceDialogFragment");
                        }
                        // The wallet is stored even when it is null or too low, so Auth holds the
                        // server's latest answer.
                        Auth.setCurrentWallet(wallet);
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                        mLoading.setVisibility(View.GONE);
                        FollowDialogFragment.this.dismiss();
                    }
                } else {
                    mLoading.setVisibility(View.GONE);
                    FollowDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                FollowDialogFragment.this.dismiss();
                mLoading.setVisibility(View.GONE);
                ErrorUtils.show(getActivity(), t);
            }
        });

        this.addHttpCall(call);
    }

    /**
     * Integer.valueOf throws if mUser_id is not a plain integer, so the id argument must be
     * numeric.
     */
    public void creatOrder(int amount) {
        Call<Result<Order>> call = API.createFollowOrder(Integer.valueOf(mUser_id), amount);
        call.enqueue(new Callback<Result<Order>>() {
            @Override
            public void onResponse(Call<Result<Order>> call, Response<Result<Order>> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result<Order> result = response.body();
                    if (result.isSuccess()) {
                        UserWallet wallet = Auth.getCurrentWallet();
                        if (wallet != null){
                            // The cached balance is lowered locally instead of being refetched; it
                            // subtracts the field amount_fen, which in this flow equals the amount
                            // sent.
                            wallet.setAmount(wallet.getAmount() - amount_fen);
                            Auth.setCurrentWallet(wallet);
                        }
                        order_on = result.getData().getOrder_no();
                        // The cast requires the dialog to be shown from a UserDetailActivity.
                        UserDetailActivity activity = ((UserDetailActivity) FollowDialogFragment.this.getActivity());
                        activity.follow(order_on,Integer.valueOf(mUser_id),mUser);
                        mLoading.setVisibility(View.GONE);
                        dismiss();
                        Toast.makeText(getActivity(),"关注成功",Toast.LENGTH_SHORT).show();
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                        mLoading.setVisibility(View.GONE);
                        FollowDialogFragment.this.dismiss();
                    }
                } else {
                    mLoading.setVisibility(View.GONE);
                    FollowDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Result<Order>> call, Throwable t) {
                FollowDialogFragment.this.dismiss();
                mLoading.setVisibility(View.GONE);
                ErrorUtils.show(getActivity(), t);
            }
        });

        this.addHttpCall(call);
    }



}
