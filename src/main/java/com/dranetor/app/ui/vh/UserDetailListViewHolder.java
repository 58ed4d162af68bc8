/*
 * Binds one post row in a user's detail list: cover image, content, creation time and a label. It
 * can also add a reminder strip that tells how many posts the user has and offers a follow button.
 * The flag argument decides whether the strip appears. Its wording depends on whether the viewer
 * follows mUser or is that user, and on position compared with post_count. Row clicks are passed
 * to the caller's OnUserDetailItemClickListener.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class UserDetailListViewHolder extends ViewHolder {

    @ViewById(R.id.activity_others_user_creative_iv)
    private ImageView mIvContent;
    @ViewById(R.id.activity_others_user_creative_right_content)
    private TextView mTvContent;
    @ViewById(R.id.activity_others_user_creative_label)
    private TextView mTvLabel;
    @ViewById(R.id.activity_others_user_creative_time)
    private TextView mTime;
    @ViewById(R.id.activity_others_user_creative_root)
    private RelativeLayout mRoot;
    @ViewById(R.id.others_user_remind_follow)
    private Button mFollow;
    @ViewById(R.id.user_detail_remind_text)
    private TextView mTvRemind;
    @ViewById(R.id.user_detail_remind)
    private LinearLayout mLlRemind;

    private Context mContext;
    /**
     * Holds the post from the latest bind; the click listener reads this field at click time.
     */
    private Post post;

    public UserDetailListViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    /**
     * Leaves the row untouched when data is null. A post without a cover item keeps whatever image
     * was loaded before.
     */
    public void bind(Post data,User mUser, int flag, OnUserDetailItemClickListener listener,int position,int post_count) {
        if (data != null) {
            post = data;
            Category category = data.getCategory();
            PostItem postItem = data.getCover_post_item();
            if (postItem != null) {
                ViewUtils.setImageURI(mContext, postItem.getImage_url(), mIvContent);
            }
            mTvContent.setText(data.getContent());
            mTime.setText(data.getCreated_at());
            mFollow.setVisibility(View.GONE);
            // The "event" type takes precedence over the category name. getType() is compared with
            // equals, so it must not be null.
            if(data.getType().equals("event")){
                mTvLabel.setText("活动");
            }else if (category != null) {
                mTvLabel.setText(category.getName());
            } else {
                mTvLabel.setText("");
            }


            // The strip is hidden by default and shown only when flag is 1.
            mTvRemind.setVisibility(View.GONE);
            mLlRemind.setVisibility(View.GONE);
            if (mLlRemind != null && flag == 1) {
                mLlRemind.setVisibility(View.VISIBLE);
                mTvRemind.setVisibility(View.VISIBLE);
                if (!mUser.isFollowed()) {

                    mFollow.setVisibility(View.VISIBLE);
                    // For the viewer's own profile the follow button stays hidden. The text is
                    // made visible again just below in both position branches.
                    if(mUser.getId()==Auth.getCurrentUserId()) {
                        mFollow.setVisibility(View.GONE);
                        mTvRemind.setVisibility(View.GONE);
                    }
                    mLlRemind.setVisibility(View.VISIBLE);
                    // From position 3 on, the text counts the posts still hidden until following:
                    // post_count 10 gives 7. Below 3, the position itself is shown as the total.
                    if(position==3 || position>3) {
                        mTvRemind.setVisibility(View.VISIBLE);
                        mTvRemind.setText("关注后可查看剩下" + (post_count - 3) + "条创意");
                    }else{
                        mTvRemind.setVisibility(View.VISIBLE);
                        mTvRemind.setText("Ta共有"+position+"条创意");
                    }


                } else {
                    mLlRemind.setVisibility(View.VISIBLE);
                    mTvRemind.setVisibility(View.VISIBLE);
                    mFollow.setVisibility(View.GONE);
                    // isFollowed() is true in this branch, so the second text is the one that ends
                    // up shown.
                    mTvRemind.setText("此用户只有" + post_count + "条创意");
                    if(mUser.isFollowed()) {
                        mTvRemind.setText("此用户共有" + post_count + "条创意");
                    }
                }
            }

            // Positions are read when the click happens, not when the row is bound, so they
            // reflect any later moves in the adapter.
            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUserPost(post, getLayoutPosition(), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by the list owner to react to a tapped post row.
     */
    public interface OnUserDetailItemClickListener {
        void onUserPost(Post post, int layoutPosition, int adapterPosition);

    }

}
