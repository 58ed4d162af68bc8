/*
 * Shows a grid of interest categories fetched from the server and lets the user build a set of
 * chosen interests before subscribing to them. Tapping a recommended category copies it into the
 * "my interests" flow container and records it in three maps/lists kept in step by id; tapping a
 * chosen item removes it from all of them. Saving sends the chosen ids as one comma-joined string
 * and closes the screen on success, while the skip menu item closes it without sending anything.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Category;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.ErrorUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseInterestActivity extends BaseActivity {

    @ViewById(R.id.btn_save)
    private Button mSave;
    // 我的兴趣容器
    @ViewById(R.id.my_interests)
    private FlowLayout mMyInterests;
    //标签数据源
    private HashMap<Integer, Category> mSubscribes = new HashMap<>();
    /**
     * Keyed by category id; presence of a key is what marks a category as already chosen, so it
     * guards against adding duplicates.
     */
    private HashMap<Integer, LinearLayout> mMyInterestViews = new HashMap<>();
    private StringBuffer mStInput;
    //所选的数据
    private ArrayList<Category> mUserSelectCategories;
    // 推荐兴趣的容器
    @ViewById(R.id.recommends)
    FlowLayout mRecommends;
    // 每一个的宽度
    float mCategoryMinWidth;
    // 推荐兴趣里面每一项
    HashMap<Integer, LinearLayout> mRecommendViews = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_interest);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayUseLogoEnabled(false);
        initView();
    }

    private void initView() {
        mUserSelectCategories = new ArrayList<>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Fits five items per row: screen width minus 2% and a 20dp margin, divided by 5. For
        // example, a 1080px wide screen gives (1080 - 21.6 - margin) / 5 pixels per item.
        mCategoryMinWidth = (dm.widthPixels - (0.02f * dm.widthPixels) - DensityUtil.dip2px(this, 20)) / 5f;
        mSave.setOnClickListener(
                (View v) -> save());
        // Both containers are cleared before filling, so items from any earlier fill do not
        // remain.
        mMyInterests.removeAllViews();
        mRecommends.removeAllViews();
        Call<Result<ArrayList<Category>>> callListCategories = API.listCategories();
        callListCategories.enqueue(new retrofit2.Callback<Result<ArrayList<Category>>>() {
            @Override
            public void onResponse(Call<Result<ArrayList<Category>>> call, Response<Result<ArrayList<Category>>> response) {
                // On an unsuccessful HTTP response the list is left empty and nothing more is done
                // here.
                if (!ErrorUtils.isSuccessful(ChooseInterestActivity.this, response)) {
                    return;
                }
                Result<ArrayList<Category>> result = response.body();
                if (result.isSuccess()) {
                    ArrayList<Category> categories = result.getData();
                    // One params object is shared by every recommended item, since all use the
                    // same fixed width and wrap-content height.
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams((int) mCategoryMinWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
                    for (Category category : categories) {
                        LinearLayout view = (LinearLayout) LayoutInflater.from(ChooseInterestActivity.this).inflate(R.layout.category_item, null);
                        view.setLayoutParams(layoutParams);
                        CheckBox categoryName = (CheckBox) view.findViewById(R.id.category_name);
                        categoryName.setText(category.getName());
                        // The lambda captures this category instance, so the same object later
                        // reaches addToMyInterests and, from there, removeFromMyInterests.
                        categoryName.setOnClickListener(v -> addToMyInterests(category));
                        mRecommends.addView(view);
                        mRecommendViews.put(category.getId(), view);
                    }
                } else {
                    ErrorUtils.show(ChooseInterestActivity.this, result.getErrors());
                }
            }

            @Override
            public void onFailure(Call<Result<ArrayList<Category>>> call, Throwable t) {
                ErrorUtils.show(ChooseInterestActivity.this, t);
            }
        });

        this.addHttpCall(callListCategories);
    }

    public void addToMyInterests(Category category) {
        // A repeated tap on an already chosen recommendation does nothing, so each id appears at
        // most once in the chosen views, maps and list.
        if (!mMyInterestViews.containsKey(category.getId())) {
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams((int) mCategoryMinWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout view = (LinearLayout) LayoutInflater.from(ChooseInterestActivity.this).inflate(R.layout.category_item, null);
            view.setLayoutParams(layoutParams);
            CheckBox categoryName = (CheckBox) view.findViewById(R.id.category_name);
            // The id is stored as the checkbox tag alongside the text, so the view carries which
            // category it shows.
            categoryName.setTag(category.getId());
            categoryName.setText(category.getName());
            categoryName.setOnClickListener(v -> removeFromMyInterests(category));
            mMyInterests.addView(view);
            mMyInterestViews.put(category.getId(), view);
            mSubscribes.put(category.getId(), category);
            mUserSelectCategories.add(category);
        }
    }

    public void removeFromMyInterests(Category category) {
        // Ignores categories that are not chosen. The list removal matches by equals, and since
        // the same captured instance was added, that instance is the one removed.
        if (mMyInterestViews.containsKey(category.getId())) {
            View view = mMyInterestViews.get(category.getId());
            mMyInterests.removeView(view);
            mMyInterestViews.remove(category.getId());
            mSubscribes.remove(category.getId());
            mUserSelectCategories.remove(category);
        }
    }

    private void save() {

        mStInput = new StringBuffer();
        mStInput.delete(0, mStInput.length());
        // Every id is followed by a comma, so ids 3 and 7 give "3,7," and an empty selection sends
        // an empty string.
        for (int i = 0; i < mUserSelectCategories.size(); i++) {
            mStInput.append(mUserSelectCategories.get(i).getId() + ",");
        }

        Call<Result> call = API.subscribe(mStInput.toString(), "");
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // Each failure path, whether HTTP error, server-reported error or transport
                // failure, re-enables the save button so the user can try again.
                if (!ErrorUtils.isSuccessful(ChooseInterestActivity.this, response)) {
                    mSave.setEnabled(true);
                } else {
                    Result result = response.body();
                    if (response.body().isSuccess()) {
                        // The server's status text is shown as the confirmation message before the
                        // screen closes.
                        Toast.makeText(ChooseInterestActivity.this, result.getStatus(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ErrorUtils.show(ChooseInterestActivity.this, result.getErrors());
                        mSave.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ErrorUtils.show(ChooseInterestActivity.this, t);
                mSave.setEnabled(true);
            }
        });

        addHttpCall(call);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_interest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // Skip closes the screen without subscribing; any other item goes to the base handling.
        if (id == R.id.action_skip) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
