/*
 * Shows the signed-in user's wallet balance, stored as an integer count of hundredths and shown as
 * a two-decimal yuan string, and offers recharge, withdraw and balance-detail actions. Recharge
 * opens a dialog fragment that is given the user's data. The Ping++ payment result comes back
 * through onActivityResult. On success, updata re-fetches the user over Retrofit, stores the
 * wallet in Auth and redraws the balance.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.model.UserWallet;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ErrorUtils;
import com.pingplusplus.android.Pingpp;

import java.text.DecimalFormat;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//我的钱包页面

public class WalletActivity extends BaseActivity {
    @ViewById(R.id.amount)
    private TextView mAccount;

    @ViewById(R.id.recharge)
    private Button mBtrecharge;
    /**
     * Holds the wallet from the last successful updata response; it is passed to Auth even when
     * that response had no user.
     */
    private UserWallet wallet;
    private String payResult = "";

    /**
     * Read from the intent at creation; when true, recharge starts straight away.
     */
    private boolean mShowBalanceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        if (Auth.getCurrentUser() != null) {
            DecimalFormat df = new DecimalFormat("######0.00");
            // The amount is divided by 100.0 and formatted with at least one integer digit and
            // exactly two decimals, so 12345 gives "123.45" and 5 gives "0.05".
            String account = df.format(Auth.getCurrentWallet().getAmount() / 100.0);
            mAccount.setText("￥" + account);
        }
        // The extra defaults to false, so a plain launch only shows the balance.
        mShowBalanceDialog = getIntent().getBooleanExtra("extra_show_balance_dialog", false);
        if (mShowBalanceDialog) {
            mBtrecharge.performClick();
        }
    }

    public void onClickWithdraw(View view) {
        // This toast appears on every tap, whatever the balance.
        Toast.makeText(this, "提现金额不能小于100元", Toast.LENGTH_SHORT).show();
    }

    public void onClickRecharge(View view) {
        Bundle data = new Bundle();
        // The user's JSON and id travel to the dialog as string arguments.
        data.putString("extra_user", Auth.getCurrentUser().toJSONString());
        data.putString("extra_user_id", String.valueOf(Auth.getCurrentUserId()));
        RechargeDialogFragment rechargeDialogFragment = new RechargeDialogFragment();

        rechargeDialogFragment.setArguments(data);
        rechargeDialogFragment.show(getSupportFragmentManager(), "RechargeDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.action_balance_detail) {
            Intent intent = new Intent(this, BalanceDetailActivity.class);
            startActivity(intent);
        } else {
            // Items other than balance detail are left to the superclass.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    public void updata() {
        Call<Result<User>> call = API.getUserInfo();
        call.enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                // ErrorUtils decides whether the HTTP response is usable; if it is not, the
                // balance stays as it was.
                if (!ErrorUtils.isSuccessful(WalletActivity.this, response)) {
                    return;
                }

                Result<User> result = response.body();
                if (result.isSuccess()) {
                    User user = result.getData();
                    if (user!=null){
                        wallet = user.getWallet();
                    }
                    // Auth is updated first, and the displayed value is then read back from Auth,
                    // so the screen and the shared state show the same wallet.
                    Auth.setCurrentWallet(wallet);
                    DecimalFormat df = new DecimalFormat("######0.00");
                    UserWallet wallet = Auth.getCurrentWallet();
                    String account = df.format(wallet.getAmount() / 100.0);
                    mAccount.setText("￥" + account);
                }
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
            }
        });
        // The call is registered with the base activity after it has been enqueued.
        addHttpCall(call);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 接收返回的支付结果
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");

            String errorMsg = data.getExtras().getString("error_msg");
            String extraMsg = data.getExtras().getString("extra_msg");
            // Only the exact string "success" counts as paid, and only then is the balance
            // re-fetched.
            if (result.equals("success")) {
                Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                updata();
            } else {
                Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
