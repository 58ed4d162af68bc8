/*
 * Binds a featured post tile. It shows the post's text and its cover thumbnail. No Context is
 * stored, so images load through the item view's context. The image loader is called on every
 * bind, with an empty URL when the post has no cover item.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class PostGreatViewHolder extends ViewHolder {

    @ViewById(R.id.great_post_cover_image)
    private ImageView great_post_cover_image;

    @ViewById(R.id.great_post_cover_content)
    private TextView great_post_cover_content;

    public PostGreatViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Post data) {
        if (data != null) {
            PostItem postItem = data.getCover_post_item();
            // Stays empty when there is no cover item, and that empty URL is still passed to the
            // loader.
            String coverImageUrl = "";
            if (postItem != null) {
                coverImageUrl = postItem.getImage_thumb_url();
            }
            great_post_cover_content.setText(data.getContent());
            ViewUtils.setImageURI(itemView.getContext(), coverImageUrl, great_post_cover_image);
        }
    }
}
