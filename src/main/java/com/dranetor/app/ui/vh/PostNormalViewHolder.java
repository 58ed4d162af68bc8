/*
 * Binds one Post into a list row: it fills the avatar, category, cover image, content, location
 * and relative time, then shows either a single event-style like control or a like/dislike pair,
 * depending on the post type. Clicks go to the OnPostItemClickListener passed to each bind, along
 * with the holder's layout and adapter positions read at click time. Once tapped, the like and
 * dislike containers stay disabled until bind runs again for this holder.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class PostNormalViewHolder extends ViewHolder {
    @ViewById(R.id.avatar)
    private ImageView avatar;

    @ViewById(R.id.category_name)
    private TextView category_name;

    @ViewById(R.id.location)
    private TextView location;

    @ViewById(R.id.cover_post_item_image)
    private ImageView cover_post_item_image;

    @ViewById(R.id.cover_post_item_content)
    private TextView cover_post_item_content;

    @ViewById(R.id.more_pictures)
    private ImageView more_pictures;

    @ViewById(R.id.created_at)
    private TextView created_at;

    @ViewById(R.id.btn_like)
    private CheckBox like;

    @ViewById(R.id.btn_dislike)
    private CheckBox dislike;

    @ViewById(R.id.like_count_event)                //event layout like button
    private CheckBox like_count_event;

    @ViewById(R.id.like_layout)
    public LinearLayout like_layout;

    @ViewById(R.id.default_layout)
    private LinearLayout default_layout;

    @ViewById(R.id.event_like_layout)
    public LinearLayout event_like_layout;

    /**
     * Each callback gets both getLayoutPosition and getAdapterPosition, taken when the click
     * happens rather than when bind ran.
     */
    public interface OnPostItemClickListener {
        void onClickAvatar(User user, int layoutPosition, int adapterPosition);
        void onClickLike(Post post, int layoutPosition, int adapterPosition);
        void onClickDislike(Post post, int layoutPosition, int adapterPosition);
        void onClickCategory(Category category, int layoutPosition, int adapterPosition);
        void onClickLocation(String locationName, double lng, double lat, int layoutPosition, int adapterPosition);
    }

    @ViewById(R.id.dislike_layout)
    public LinearLayout dislike_layout;

    private Context context;

    public PostNormalViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * A null post returns early without touching any view, so a recycled holder keeps whatever the
     * previous post set.
     */
    public void bind(
            final Post data,
            final OnPostItemClickListener listener) {
        if (data != null) {
            final User user = data.getUser();
            final Category category = data.getCategory();
            PostItem cover_post_item = data.getCover_post_item();
            int photoCount = data.getItem_count();

            //check if post has more than 1 photo
            if (photoCount > 1) {
                more_pictures.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does
                // not shift between single and multi-photo posts.
                more_pictures.setVisibility(View.INVISIBLE);
            }

            if (user != null) {
                final String userAvatarUrl = user.getAvatar_thumb_url();
                // The real avatar loads only for followed users or the signed-in user; everyone
                // else gets a blank image filled with their avatar colour.
                if (user.isFollowed() || (user.getId() == Auth.getCurrentUserId())) {
                    ViewUtils.setAvatarURI(itemView.getContext(), userAvatarUrl, avatar);
                } else {
                    // Clearing the image resource removes a picture left by an earlier post in
                    // this recycled holder before the colour is applied.
                    avatar.setImageResource(0);
                    // Color.parseColor throws IllegalArgumentException if the stored colour string
                    // is not in a format it recognises.
                    avatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
                }
                avatar.setOnClickListener(v -> listener.onClickAvatar(user, getLayoutPosition(), getAdapterPosition()));
            } else {
                // A no-op listener replaces any earlier one, so a recycled row without a user
                // cannot fire a click for the previous post's user.
                avatar.setOnClickListener(v -> {
                });
            }
            if (category != null) {
                category_name.setText(category.getName());
                category_name.setOnClickListener(v -> listener.onClickCategory(category, getLayoutPosition(), getAdapterPosition()));
            } else {
                category_name.setText("");
                category_name.setOnClickListener(v -> {
                });
            }

            // When the post has no cover item, an empty URL is passed on to ViewUtils.setImageURI.
            String coverImageUrl = "";
            if (cover_post_item != null) {
                coverImageUrl = cover_post_item.getImage_thumb_url();
            }
            ViewUtils.setImageURI(itemView.getContext(), coverImageUrl, cover_post_item_image);
            cover_post_item_content.setText(data.getContent());
            if ((data.getLocation() != null) && !TextUtils.isEmpty(data.getLocation())){
                location.setText(data.getLocation());
                // Coordinates are passed longitude first, then latitude, matching the order of
                // onClickLocation.
                location.setOnClickListener(v -> listener.onClickLocation(data.getLocation(), data.getLongitude(), data.getLatitude(), getLayoutPosition(), getAdapterPosition()));
                ViewUtils.setInvisible(location, false);
            } else {
                location.setText("");
                location.setOnClickListener(v -> {});
                ViewUtils.setInvisible(location, true);
            }

            created_at.setText(DateUtils.toTimeAgo(itemView.getContext(), data.getCreated_at()));

            // Writing the literal first means a null type does not throw and simply falls through
            // to the default like/dislike layout.
            if ("event".equals(data.getType())) {
                //event like layout
                event_like_layout.setVisibility(View.VISIBLE);
                default_layout.setVisibility(View.GONE);
                EnableButtons();
                // The whole event container is the click target, and it is disabled before the
                // listener runs to block a second tap.
                event_like_layout.setOnClickListener(v -> {
                    disableButtons();
                    listener.onClickLike(data, getLayoutPosition(), getAdapterPosition());
                });

                //toggle like button when user clicked it.
                like_count_event.setChecked(data.isLiked());
                // The count shows only while liked: a liked post with 5 likes reads "5", and an
                // unliked one shows an empty label.
                if (data.isLiked()) {
                    like_count_event.setText(String.valueOf(data.getLike_count()));
                } else { //whenever user cancelled the like do not show the like count
                    like_count_event.setText("");
                }
            } else{
                //default layout
                event_like_layout.setVisibility(View.GONE);
                default_layout.setVisibility(View.VISIBLE);

                //like layout
                like.setChecked(data.isLiked());
                EnableButtons();
                like_layout.setOnClickListener(v -> {
                    disableButtons(); //after button click, disable itself to prevent double-click problem
                    listener.onClickLike(data, getLayoutPosition(), getAdapterPosition());
                });

                //dislike layout
                dislike.setChecked(data.isDisliked());
                EnableButtons();
                // Like and dislike both call disableButtons, so a tap on either one locks both
                // until the next bind.
                dislike_layout.setOnClickListener(v -> {
                    disableButtons();
                    listener.onClickDislike(data, getLayoutPosition(), getAdapterPosition());
                });

                //toggle like / dislike button when user clicked it.
                if (data.isLiked() || data.isDisliked()) {
                    like.setText(String.valueOf(data.getLike_count()));
                    dislike.setText(String.valueOf(data.getDislike_count()));
                } else { //whenever user cancelled the like or dislike do not show the counters.
                    like.setText(" ");
                    dislike.setText(" ");
                }
            }
        }
    }

    /**
     * All three containers are disabled whichever layout is visible, so a hidden container keeps
     * its disabled state until EnableButtons runs.
     */
    private void disableButtons(){
        //event layout
        event_like_layout.setEnabled(false);

        //default layout
        like_layout.setEnabled(false);
        dislike_layout.setEnabled(false);
    }

    /**
     * Called on every bind, it undoes disableButtons from a previous click, including one made
     * before the holder was recycled.
     */
    private void EnableButtons(){
        //event layout
        event_like_layout.setEnabled(true);

        //default layout
        like_layout.setEnabled(true);
        dislike_layout.setEnabled(true);
    }
}
