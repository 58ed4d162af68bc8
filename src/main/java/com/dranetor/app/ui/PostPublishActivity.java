/*
 * Composes and publishes a post made of text and one to nine images. With a positive
 * extra_event_id it shows the event title and hides the categories. Otherwise it loads categories
 * as single-choice checkboxes. Publishing gets an upload token, then uploads every selected image
 * to Qiniu under a generated key, with this activity as the shared callback. Once every upload has
 * reported success, it creates the post with the keys joined by commas. mKeys and mUploaded carry
 * state between publish() and the upload callbacks. Success posts PostEvent(ACTION_CREATED) and
 * closes the screen.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.logic.TokenLogic;
import com.dranetor.app.logic.UploadQiniuLogic;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Event;
import com.dranetor.app.model.Post;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.greenrobot.eventbus.EventBus;
import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布作品: 文字和图片 (最多 9 张, 经七牛上传), 单独发布时选一个分类; 带 extra_event_id / extra_event 时参加该活动.
 * 成功后发出 PostEvent(ACTION_CREATED)
 */
public class PostPublishActivity extends BaseActivity implements UploadQiniuLogic.UploadQiniuCallback {

    private static final int REQUEST_IMAGES = 1;
    private static final int MAX_IMAGES = 9;

    @ViewById(R.id.content)
    private EditText mContent;
    @ViewById(R.id.event_title)
    private TextView mEventTitle;
    @ViewById(R.id.images)
    private LinearLayout mImagesLayout;
    @ViewById(R.id.btn_pick_images)
    private Button mPickImages;
    @ViewById(R.id.categories)
    private FlowLayout mCategories;
    @ViewById(R.id.btn_publish)
    private Button mPublish;

    /**
     * 0 means the post joins no event. The value is sent to createPost as is.
     */
    private int mEventId;
    /**
     * 0 means no category is chosen. The category checkboxes switch it on and off.
     */
    private int mCategoryId;
    /**
     * Image paths from the selector, replaced in full each time it returns and passed back to it
     * so earlier choices start preselected.
     */
    private ArrayList<String> mImages = new ArrayList<>();
    /**
     * Upload keys in image order. It is null before publishing and again after an upload failure,
     * and while null no post is created.
     */
    private ArrayList<String> mKeys;
    /**
     * Number of uploads that have succeeded in the current attempt.
     */
    private int mUploaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_publish);

        mEventId = getIntent().getIntExtra("extra_event_id", 0);
        Event event = Event.parse(getIntent().getStringExtra("extra_event"));
        if (mEventId > 0) {
            mEventTitle.setText("参加活动：" + (event != null ? event.getTitle() : ""));
            mCategories.setVisibility(View.GONE);
        } else {
            mEventTitle.setVisibility(View.GONE);
            loadCategories();
        }

        mPickImages.setOnClickListener(v -> {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_IMAGES);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 1);
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mImages);
            startActivityForResult(intent, REQUEST_IMAGES);
        });
        mPublish.setOnClickListener(v -> publish());
    }

    private void loadCategories() {
        Call<Result<ArrayList<Category>>> call = API.listCategories();
        call.enqueue(new Callback<Result<ArrayList<Category>>>() {
            @Override
            public void onResponse(Call<Result<ArrayList<Category>>> call, Response<Result<ArrayList<Category>>> response) {
                if (ErrorUtils.isSuccessful(PostPublishActivity.this, response) && response.body().isSuccess()) {
                    for (Category category : response.body().getData()) {
                        View view = LayoutInflater.from(PostPublishActivity.this).inflate(R.layout.category_item, mCategories, false);
                        CheckBox name = (CheckBox) view.findViewById(R.id.category_name);
                        name.setText(category.getName());
                        name.setOnClickListener(v -> {
                            // Unchecking every box first is what makes the choice single-select.
                            for (int i = 0; i < mCategories.getChildCount(); i++) {
                                ((CheckBox) mCategories.getChildAt(i).findViewById(R.id.category_name)).setChecked(false);
                            }
                            // Tapping the selected category again clears it. With mCategoryId at
                            // 5, tapping category 5 sets it to 0, while tapping category 7 sets it
                            // to 7.
                            boolean select = mCategoryId != category.getId();
                            name.setChecked(select);
                            mCategoryId = select ? category.getId() : 0;
                        });
                        mCategories.addView(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<ArrayList<Category>>> call, Throwable t) {
                ErrorUtils.show(PostPublishActivity.this, t);
            }
        });
        addHttpCall(call);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
            // The list may come back null. publish() checks for both null and empty before
            // uploading.
            mImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            mImagesLayout.removeAllViews();
            // Thumbnails are square, 72dp converted to pixels.
            int size = DensityUtil.dip2px(this, 72);
            for (String path : mImages) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.setImageFile(new File(path), image);
                mImagesLayout.addView(image, new LinearLayout.LayoutParams(size, size));
            }
        }
    }

    private void publish() {
        if (!Auth.checkOrToLogin(this)) {
            return;
        }
        // At least one image is required, while the text may be empty.
        if (mImages == null || mImages.isEmpty()) {
            Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until onPublishFailed enables it again, or until success finishes the
        // activity.
        mPublish.setEnabled(false);
        showProgressDialog("正在上传...");
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                mKeys = new ArrayList<>();
                mUploaded = 0;
                // All keys share one timestamp and differ by index. Three images give
                // post/a_T_0.jpg, post/a_T_1.jpg and post/a_T_2.jpg.
                long now = System.currentTimeMillis();
                for (int i = 0; i < mImages.size(); i++) {
                    String key = "post/a_" + now + "_" + i + ".jpg";
                    mKeys.add(key);
                    // Every upload starts at once, so callbacks may arrive in any order. The keys
                    // are fixed by index, though, so the joined list still follows image order.
                    UploadQiniuLogic.upLoadQiniu(mImages.get(i), key, token, PostPublishActivity.this);
                }
            }

            @Override
            public void onGetTokenFailure(int errorCode, String msg) {
                onPublishFailed(msg);
            }

            @Override
            public void onGetTokenError(Exception e) {
                onPublishFailed("图片上传失败, 请重试");
            }
        });
    }

    @Override
    public void onUploadQiniuSuccess(String key) {
        // The counter moves only while mKeys is set, because && skips the increment after a
        // failure. With three keys, the third success triggers createPost.
        if (mKeys != null && ++mUploaded == mKeys.size()) {
            createPost(TextUtils.join(",", mKeys));
        }
    }

    @Override
    public void onUploadQiniuFailure() {
        // Only the first failure is reported. Nulling mKeys keeps later successes from creating
        // the post and later failures from reporting again.
        if (mKeys != null) {
            mKeys = null;
            onPublishFailed("图片上传失败, 请重试");
        }
    }

    private void createPost(String keys) {
        showProgressDialog("正在发布...");
        Call<Result<Post>> call = API.createPost(mContent.getText().toString().trim(), mCategoryId, mEventId, keys);
        call.enqueue(new Callback<Result<Post>>() {
            @Override
            public void onResponse(Call<Result<Post>> call, Response<Result<Post>> response) {
                if (ErrorUtils.isSuccessful(PostPublishActivity.this, response)) {
                    Result<Post> result = response.body();
                    if (result.isSuccess()) {
                        dismissProgressDialog();
                        Toast.makeText(PostPublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new PostEvent(PostEvent.ACTION_CREATED, result.getData()));
                        finish();
                        return;
                    }
                    // Shows the server's errors, then falls through to onPublishFailed like an
                    // HTTP error does.
                    ErrorUtils.show(PostPublishActivity.this, result.getErrors());
                }
                onPublishFailed(null);
            }

            @Override
            public void onFailure(Call<Result<Post>> call, Throwable t) {
                ErrorUtils.show(PostPublishActivity.this, t);
                onPublishFailed(null);
            }
        });
        addHttpCall(call);
    }

    /**
     * Every failure path ends here. Enabling the button again lets a new attempt start over with a
     * fresh token and all uploads.
     */
    private void onPublishFailed(String msg) {
        dismissProgressDialog();
        ErrorUtils.show(this, msg);
        mPublish.setEnabled(true);
    }
}
