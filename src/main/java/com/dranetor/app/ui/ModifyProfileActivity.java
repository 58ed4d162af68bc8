/*
 * Edits the current user's avatar, name, sex and profile text, pre-filled from
 * User.getCurrentUser(). Tapping the avatar starts ImagePicker, whose result comes back through
 * onActivityResult into onPicked and is kept in mAvatarFile. On save, with no new avatar it
 * updates the profile directly. Otherwise it first gets an upload token, uploads the file under a
 * generated key, then updates the profile with that key. A successful update replaces the cached
 * current user, posts UserProfileChangedEvent and closes the screen.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.UserProfileChangedEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.TokenLogic;
import com.dranetor.app.logic.UploadQiniuLogic;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ImagePicker;
import com.dranetor.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改资料: 头像 (ImagePicker 裁剪后上传), 昵称, 性别, 个人宣言; 保存后发出 UserProfileChangedEvent
 */
public class ModifyProfileActivity extends BaseActivity implements ImagePicker.ImagePickerListener {

    @ViewById(R.id.avatar)
    private ImageView mAvatar;
    @ViewById(R.id.name)
    private EditText mName;
    @ViewById(R.id.sex_group)
    private RadioGroup mSex;
    @ViewById(R.id.profile)
    private EditText mProfile;

    private ImagePicker mImagePicker;
    /**
     * Stays null until an image is picked. Whether it is set decides if saving needs an upload
     * first.
     */
    private File mAvatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImagePicker = new ImagePicker(this, this);
        User user = User.getCurrentUser();
        ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mAvatar);
        mName.setText(user.getName());
        // Sex 0 shows as female and any other value as male. save() writes back only 0 or 1.
        mSex.check(user.getSex() == 0 ? R.id.sex_female : R.id.sex_male);
        mProfile.setText(user.getProfile());
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePicker.pick();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets ImagePicker deliver its outcome to onPicked, onPickCancel
        // or onPickError.
        mImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPicked(File image) {
        mAvatarFile = image;
        // The local file is shown at once as a preview. Nothing is uploaded until save.
        ViewUtils.setImageUrl("file://" + image.getAbsolutePath(), mAvatar);
    }

    @Override
    public void onPickCancel() {
    }

    @Override
    public void onPickError(Exception e) {
        HandleErrorsLogic.def(this, e);
    }

    /**
     * Shows one progress dialog, and each exit path below dismisses it, whether through save's
     * callbacks or the failure handlers.
     */
    public void onClickSave(View view) {
        showProgressDialog("正在保存...");
        // With no new avatar, a null key is sent, so only name, sex and profile text are
        // submitted.
        if (mAvatarFile == null) {
            save(null);
            return;
        }
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                // The key joins the current user id and the current millisecond time. For example,
                // user 42 at time 123456 gives avatar_42_123456.jpg.
                String key = "avatar_" + User.getCurrentId() + "_" + System.currentTimeMillis() + ".jpg";
                UploadQiniuLogic.upLoadQiniu(mAvatarFile.getAbsolutePath(), key, token, new UploadQiniuLogic.UploadQiniuCallback() {
                    @Override
                    public void onUploadQiniuSuccess(String key) {
                        save(key);
                    }

                    @Override
                    public void onUploadQiniuFailure() {
                        dismissProgressDialog();
                        Toaster.showShort(ModifyProfileActivity.this, "头像上传失败，请重试！");
                    }
                });
            }

            @Override
            public void onGetTokenFailure(int errorCode, String msg) {
                dismissProgressDialog();
                Toaster.showShort(ModifyProfileActivity.this, msg);
            }

            @Override
            public void onGetTokenError(Exception e) {
                dismissProgressDialog();
                HandleErrorsLogic.def(ModifyProfileActivity.this, e);
            }
        });
    }

    private void save(String avatarKey) {
        // Any checked id other than sex_female sends 1, including -1 when nothing is checked.
        int sex = mSex.getCheckedRadioButtonId() == R.id.sex_female ? 0 : 1;
        ApiClient.getApi().updateProfile(mName.getText().toString(), sex, mProfile.getText().toString(), avatarKey,
                new Callback<Result<User>>() {
                    @Override
                    public void success(Result<User> result, Response response) {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            // The server's copy becomes the cached current user, so later reads
                            // see the new name and avatar.
                            User.setCurrentUser(result.getData());
                            EventBus.getDefault().post(new UserProfileChangedEvent());
                            finish();
                        } else {
                            // On a server error the screen stays open with the edits intact, so
                            // the user can retry.
                            Toaster.showShort(ModifyProfileActivity.this, result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(ModifyProfileActivity.this, error);
                    }
                });
    }
}
