/*
 * Binds a Person to a recommendation row with a follow button and a score line, whose content is
 * chosen by the isPinwei flag fixed at construction. Clicks are passed back through
 * FollowClickListener: follow taps only for people not yet followed, and row taps always. The
 * holder changes no state itself, so the button only changes after the caller updates the Person
 * and rebinds.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.model.Person;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

public class MeizhiPinWeiViewHolder extends ViewHolder {

    @ViewById(R.id.container)
    private RelativeLayout container;

    @ViewById(R.id.imagePerson)
    private RoundedImageView mAvatar;

    @ViewById(R.id.btnFollow)
    private Button btnFollow;

    @ViewById(R.id.tv_person)
    private TextView mName;

    @ViewById(R.id.tv_percent)
    private TextView tv_percent;

    /**
     * Set once in the constructor, so an adapter that mixes both kinds of row needs a separate
     * holder for each kind.
     */
    private boolean isPinwei = false;

    public MeizhiPinWeiViewHolder(View itemView, boolean isPinwei) {
        super(itemView);
        this.isPinwei = isPinwei;
    }


    public void bind(final Person person, final FollowClickListener followClickListener) {
        ViewUtils.setAvatarUrl(person.getAvatar_url(), mAvatar);
        // Both branches set text color, label and background, because a recycled holder keeps
        // whatever the previous person left.
        if (person.isFollowed()) {
            btnFollow.setTextColor(btnFollow.getContext().getResources().getColor(R.color.primaryMainYellow));
            btnFollow.setText("已关注");
            btnFollow.setBackgroundColor(btnFollow.getContext().getResources().getColor(R.color.transparent));

        } else {
            btnFollow.setTextColor(btnFollow.getContext().getResources().getColor(R.color.primaryBlack));
            btnFollow.setText("快速关注");
            btnFollow.setBackgroundResource(R.drawable.btn_corner_follow);
        }
        mName.setText(person.getName());
        // With isPinwei true, the label is the similarity prefix followed by getSimilarity();
        // otherwise it is the score prefix followed by getScore(). The numbers are appended as
        // they are, with no formatting.
        tv_percent.setText(isPinwei ? "品位相似度" + person.getSimilarity() : "美值" + person.getScore());

        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time against the same Person object, so marking it followed in
                // place stops further taps even before a rebind.
                if (!person.isFollowed()) {
                    followClickListener.followClickLisntener(person);
                }
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followClickListener.itemClickListener(person);
            }
        });
    }

    public interface FollowClickListener {
        void followClickLisntener(Person person);

        void itemClickListener(Person person);
    }
}
