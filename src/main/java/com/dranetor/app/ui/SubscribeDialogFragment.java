/*
 * Shows a dialog for editing the user's category subscriptions, with two chip areas: the user's
 * current picks and recommended categories. On view creation two requests run side by side, one
 * loading the user's subscriptions and one loading every category, and each callback ends with
 * removeRepeat, so chips already chosen vanish from the recommended area whichever reply arrives
 * last. Taps move chips between the areas while the id-keyed view maps and the ordered selection
 * list stay in step. A "全部" placeholder fills the user's area whenever nothing else is chosen.
 * Save sends the chosen ids, posts a SubscribeEvent and closes.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.SubscribeEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.UserSubscribe;
import com.dranetor.app.ui.base.BaseDialogFragment;
import com.dranetor.app.util.ErrorUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.ixrira.annotation.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeDialogFragment extends BaseDialogFragment {
    @ViewById(R.id.btn_close)
    private ImageButton mClose;
    @ViewById(R.id.btn_save)
    private Button mSave;

    @ViewById(R.id.my_subscribes)
    FlowLayout mMySubscribes;
    @ViewById(R.id.recommend_subscribes)
    FlowLayout mRecommendSubscribes;

    /**
     * Categories now shown in the user's area, keyed by id; added and removed together with
     * mMySubscribeViews.
     */
    HashMap<Integer, Category> mSubscribes = new HashMap<>();
    /**
     * Chip views in the user's area keyed by category id; addToMySubscribes checks its keys so the
     * same id is never shown twice.
     */
    HashMap<Integer, LinearLayout> mMySubscribeViews = new HashMap<>();
    /**
     * Chip views in the recommended area keyed by category id; removeRepeat and
     * removeFromMySubscribes look chips up here.
     */
    HashMap<Integer, LinearLayout> mRecommendSubscribeViews = new HashMap<>();
    /**
     * Ordered selection whose ids save sends; it holds the placeholder alone when nothing real is
     * chosen.
     */
    ArrayList<Category> mUserSelectCategories;
    /**
     * Every category from listCategories, kept even after its chip leaves the recommended area, so
     * removeRepeat can still match ids later.
     */
    ArrayList<Category> mSelectCategories;
    private float mCategoryMinWidth;
    private StringBuffer userSelectCategory_ids;
    /**
     * Placeholder category named "全部"; its id is set to -1 only when the server returns no
     * subscriptions.
     */
    private Category allCategory;
    /**
     * True while the placeholder is the one shown entry, so the first real pick from the
     * recommended area clears it.
     */
    boolean flag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the title-less style and dialog theme are set before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are created before either request is enqueued, so both callbacks can use them.
        mUserSelectCategories = new ArrayList<>();
        mSelectCategories = new ArrayList<>();
        allCategory = new Category();
        allCategory.setName("全部");
        getResources().getDisplayMetrics();

        mClose.setOnClickListener((View v) -> dismiss());

        mSave.setOnClickListener((View v) -> save());
        // Both areas start empty, so only chips built from the two replies appear.
        mMySubscribes.removeAllViews();
        mRecommendSubscribes.removeAllViews();
        Call<Result<ArrayList<UserSubscribe>>> callListMySubscribes = API.listMySubscribes(1);
        callListMySubscribes.enqueue(new Callback<Result<ArrayList<UserSubscribe>>>() {
            @Override
            public void onResponse(Call<Result<ArrayList<UserSubscribe>>> call,
                                   Response<Result<ArrayList<UserSubscribe>>> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result<ArrayList<UserSubscribe>> result = response.body();
                    if (result.isSuccess()) {
                        ArrayList<UserSubscribe> userSubscribes = result.getData();
                        // An empty reply gets the placeholder with id -1, so the area is never
                        // blank and save can spot "nothing chosen".
                        if (userSubscribes.size() == 0) {
                            UserSubscribe user = new UserSubscribe();
                            allCategory.setId(-1);
                            user.setCategory(allCategory);
                            user.setType("category");
                            userSubscribes.add(user);
                            flag = true;
                        }

                        for (UserSubscribe userSubscribe : userSubscribes) {
                            // Only entries of type "category" become chips; other types are
                            // skipped.
                            if (userSubscribe.getType().equals("category")) {
                                addToMySubscribes(userSubscribe.getCategory());
                                mUserSelectCategories.add(userSubscribe.getCategory());
                            }
                        }
                        // Hides recommended chips the user already has, in case the category reply
                        // came first.
                        removeRepeat();
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                        // An unauthorized reply closes the dialog after the errors are shown.
                        if (result.isUnauthorized()) {
                            dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<ArrayList<UserSubscribe>>> call, Throwable t) {
                ErrorUtils.show(getActivity(), t);
            }
        });
        addHttpCall(callListMySubscribes);
        Call<Result<ArrayList<Category>>> callListCategories = API.listCategories();
        callListCategories.enqueue(new Callback<Result<ArrayList<Category>>>() {
            @Override
            public void onResponse(Call<Result<ArrayList<Category>>> call,
                                   Response<Result<ArrayList<Category>>> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result<ArrayList<Category>> result = response.body();
                    if (result.isSuccess()) {
                        ArrayList<Category> categories = result.getData();

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams
                                .WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        for (Category category : categories) {
                            // Inflated without a parent, so the layout params are set by hand on
                            // the next line.
                            LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.category_item, null);
                            view.setLayoutParams(layoutParams);

                            CheckBox categoryName = (CheckBox) view.findViewById(R.id.category_name);
                            categoryName.setText(category.getName());
                            categoryName.setOnClickListener((View v) -> {
                                // If the placeholder is the first selected entry, it and all of
                                // the user's area are cleared before the real pick is added.
                                if (flag) {
                                    if (mUserSelectCategories.get(0).getName().equals("全部")) {
                                        mMySubscribes.removeAllViews();
                                        mMySubscribeViews.clear();
                                        mSubscribes.clear();
                                        mUserSelectCategories.clear();
                                        flag = false;
                                    }
                                }

                                addToMySubscribes(category);
                                mUserSelectCategories.add(category);
                                categoryName.setChecked(true);
                                // The tapped chip leaves the recommended area; a new chip for the
                                // category is built in the user's area by addToMySubscribes.
                                mRecommendSubscribes.removeView(view);
                                mRecommendSubscribeViews.remove(category.getId());
                            });

                            mSelectCategories.add(category);
                            mRecommendSubscribes.addView(view);
                            mRecommendSubscribeViews.put(category.getId(), view);
                        }
                        // Runs again once every category chip exists; if the subscription reply is
                        // still pending, the selection list is empty and nothing is hidden yet.
                        removeRepeat();
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<ArrayList<Category>>> call, Throwable t) {
                ErrorUtils.show(getActivity(), t);
            }
        });
        addHttpCall(callListCategories);
    }

    /**
     * Compares every selected id with every loaded category id and drops matching recommended
     * chips. Example: selected ids {2, 5} and categories {1, 2, 3, 5} remove chips 2 and 5,
     * leaving 1 and 3.
     */
    final void removeRepeat() {
        for (int i = 0; i < mUserSelectCategories.size(); i++) {
            for (int j = 0; j < mSelectCategories.size(); j++) {
                if (mUserSelectCategories.get(i).getId() == mSelectCategories.get(j).getId()) {
                    View removeView = mRecommendSubscribeViews.get(mSelectCategories.get(j).getId());
                    mRecommendSubscribes.removeView(removeView);
                    mRecommendSubscribeViews.remove(mSelectCategories.get(j).getId());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(UserAuthEvent event) {
        // Closes the dialog when the auth event's action is 4.
        if (event.getAction() == 4) {
            dismiss();
        }
    }

    /**
     * Rebinds a chip moved back to the recommended area, so a tap adds it to the user's area again
     * instead of removing it a second time.
     */
    private void setCheckBoxClick(CheckBox checkBox, Category category, View view) {
        checkBox.setOnClickListener((View v) -> {
            // When the placeholder is the only selection, it is cleared before the real pick is
            // added.
            if (mUserSelectCategories.size() == 1 && mUserSelectCategories.get(0).getName().equals("全部")) {
                mMySubscribes.removeAllViews();
                mMySubscribeViews.clear();
                mSubscribes.clear();
                mUserSelectCategories.clear();
                flag = true;
            }

            addToMySubscribes(category);
            mUserSelectCategories.add(category);
            checkBox.setChecked(true);
            mRecommendSubscribes.removeView(view);
            mRecommendSubscribeViews.remove(category.getId());
        });
    }

    /**
     * Null categories and ids already shown are ignored, so repeat calls from both callbacks are
     * harmless.
     */
    public void addToMySubscribes(Category category) {
        if (category == null) {
            return;
        }
        if (mMySubscribeViews.containsKey(category.getId())) {
            return;
        }

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.category_item, null);
        view.setLayoutParams(layoutParams);

        CheckBox categoryName = (CheckBox) view.findViewById(R.id.category_name);
        // The id is kept as the checkbox tag.
        categoryName.setTag(category.getId());
        categoryName.setText(category.getName());

        // 我的订阅中的全部不能取消
        if (!categoryName.getText().toString().equals("全部")) {
            categoryName.setOnClickListener((View v) -> {
                removeFromMySubscribes(category);
                // Removing first keeps addView from getting a view that is already in the
                // recommended area; removeFromMySubscribes has already taken it out of the user's
                // area.
                mRecommendSubscribes.removeView(view);
                mRecommendSubscribes.addView(view);
                mRecommendSubscribeViews.put(category.getId(), view);

                // Swaps this chip's click handler, so the next tap moves it back.
                setCheckBoxClick(categoryName, category, view);
                // Removing the last real pick brings back the placeholder, so the user's area
                // never ends up empty.
                if (mUserSelectCategories.size() == 0) {
                    addToMySubscribes(allCategory);
                    mUserSelectCategories.add(allCategory);
                    flag = true;
                }
            });
        } else {
            // The placeholder chip is disabled and gets no click handler.
            categoryName.setEnabled(false);
        }

        mMySubscribes.addView(view);
        mMySubscribeViews.put(category.getId(), view);
        mSubscribes.put(category.getId(), category);
    }

    /**
     * Does nothing unless the id has a chip in the user's area. The selection list is trimmed with
     * List.remove, which matches by equals.
     */
    public void removeFromMySubscribes(Category category) {
        if (mMySubscribeViews.containsKey(category.getId())) {
            View view = mMySubscribeViews.get(category.getId());
            mMySubscribes.removeView(view);
            mMySubscribeViews.remove(category.getId());
            mSubscribes.remove(category.getId());
            mUserSelectCategories.remove(category);

            // If the category also has a recommended chip, that chip is unchecked.
            if (mRecommendSubscribeViews.containsKey(category.getId())) {
                View recommendView = mRecommendSubscribeViews.get(category.getId());
                CheckBox recommendCategoryName = (CheckBox) recommendView.findViewById(R.id.category_name);
                recommendCategoryName.setChecked(false);
            }
        }
    }

    public void save() {
        userSelectCategory_ids = new StringBuffer();
        userSelectCategory_ids.delete(0, userSelectCategory_ids.length());
        // A lone placeholder with id -1 means nothing was chosen, so the dialog closes without a
        // request.
        if (mUserSelectCategories.size() == 1 && mUserSelectCategories.get(0).getId() == -1)
            dismiss();
        else {
            for (int i = 0; i < mUserSelectCategories.size(); i++) {
                // Each id is followed by a comma, so ids 3 and 7 give "3,7,".
                userSelectCategory_ids.append(mUserSelectCategories.get(i).getId() + ",");
            }

            // Save stays disabled while the request runs, so it cannot be sent twice; each failure
            // path below enables it again.
            mSave.setEnabled(false);

            Call<Result> call = API.subscribe(userSelectCategory_ids.toString(), "");
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(getActivity(), response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            Toast.makeText(getContext(), "订阅成功", Toast.LENGTH_SHORT).show();
                            // Other subscribers learn of the change before the dialog closes.
                            EventBus.getDefault().post(new SubscribeEvent());
                            dismiss();
                        } else {
                            ErrorUtils.show(getActivity(), result.getErrors());
                            mSave.setEnabled(true);
                        }
                    } else {
                        mSave.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(getActivity(), t);
                    mSave.setEnabled(true);
                }
            });
            addHttpCall(call);
        }
    }

}
