/*
 * Lets the user search for other users by name and shows the matches in a pull-to-refresh grid of
 * follow-style cells. Pressing the keyboard's search action stores the typed text in keyword and
 * calls onRefresh, and keyword is the only input loadInBackground reads, so it must be set before
 * a load starts. onLoadComplete fills the shared data list from the returned Result. Tapping a
 * cell opens that user's personal page, and the home button, back key and cancel label all close
 * the screen without an exit animation.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.GridActivity;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.FollowViewHolder;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSearchActivity extends GridActivity<FollowViewHolder, User, Void, Result<ArrayList<User>>> implements TextView.OnEditorActionListener, View.OnClickListener {

    public static final String TAG = UserSearchActivity.class.getSimpleName();

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewById(R.id.search)
    private EditText mSearch;

    @ViewById(R.id.search_cancel)
    private TextView mSearchCancel;

    /**
     * Last submitted search text; null until the first non-empty search, and only ever replaced
     * with non-empty text.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.icn_nav_menu);
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        mSearch.setOnEditorActionListener(this);
        mSearchCancel.setOnClickListener(this);

        setMode(PullToRefreshMode.PULL_FROM_START);

        // ADJUST_RESIZE shrinks the layout above the keyboard instead of covering the grid, and
        // STATE_ALWAYS_VISIBLE opens the keyboard when the screen gains focus, so the user can
        // type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_my_follow_list_item, parent, false);
        return new FollowViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public Result<ArrayList<User>> loadInBackground() throws Exception {
        // Queries with whatever keyword the last search action stored; the first argument is
        // passed as 0 on every call.
        return UserLogic.getUserSearchList(0, User.getCurrentId(), keyword);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<User>> data) {

        // On success a fresh search replaces the list while a load-more appends to it; on failure
        // the list is emptied and the server's message is shown as a toast.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(data.getData());
        } else {
            getData().clear();
            Toaster.showShort(this, data.getMsg());
        }

        // Runs on both branches, so the refresh finishes whether or not the query succeeded.
        super.onRefreshComplete();
    }

    @Override
    protected void onGridItemClick(GridView g, View v, final int position, long id) {
        super.onGridItemClick(g, v, position, id);
        // Hides the keyboard before leaving so it does not stay open over the profile screen.
        Keyboard.hideSoftInput(mSearch);
        // The profile screen receives the tapped user's id under the user_id key.
        ActivityUtils.startActivity(this, PersonalPageActivity.class, new HashMap<String, Object>() {
            {
                put("user_id", getItem(position).getId());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // Up navigation is the only exit that reports RESULT_OK; back and the cancel label
            // report RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0); // no transition
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search IME action is handled; any other action goes straight to the false
        // return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            if (!TextUtils.isEmpty(mSearch.getText().toString())) {

                keyword = mSearch.getText().toString();
                onRefresh();

            } else {
                // Empty input runs no query: a toast prompts for a name, and the keyboard is shown
                // again 100 ms later through a Handler on the current thread's looper.
                Toaster.showShort(UserSearchActivity.this, "请输入需要搜索用户的名称");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Keyboard.showSoftInput(mSearch);
                    }
                }, 100);
            }
        }

        // Returning false tells the editor the action was not consumed, so its default handling
        // still runs.
        return false;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0); // no transition
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0); // no transition
        }
    }
}
