/*
 * Inflates two list item layouts and builds a view holder for each. The holders' private fields
 * are then read by reflection, checking that construction filled each one with the very view found
 * by id in the same item.
 */
package com.dranetor.app.ui.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dranetor.app.R;
import com.dranetor.app.ui.vh.FollowViewHolder;
import com.dranetor.app.ui.vh.UserFollowersViewHolder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** cn.ixrira 与 org.ixrira 的 @ViewById 都在 ViewHolder 的构造中从条目布局注入 */
@RunWith(RobolectricTestRunner.class)
public class ViewHolderInjectionTest {

    /**
     * A context themed with AppTheme, so the item layouts can resolve theme attributes while
     * inflating.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // Inflated against a throwaway FrameLayout without attaching to it, so the root still gets
        // layout params generated by that parent.
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private static void assertInjected(Object holder, String field, View item, int id) throws Exception {
        // getDeclaredField looks only at the holder's own class. A field declared in a superclass
        // would throw NoSuchFieldException.
        Field f = holder.getClass().getDeclaredField(field);
        f.setAccessible(true);
        assertNotNull(field, f.get(holder));
        // assertSame checks identity: the field must be the exact view instance from this item,
        // not just an equal one.
        assertSame(field, item.findViewById(id), f.get(holder));
    }

    @Test
    public void cnAnnotatedHolderGetsItsViews() throws Exception {
        View item = inflate(R.layout.fragment_home_my_follow_list_item);
        // Nothing is injected after this line, so every field must already be set by the
        // constructor.
        FollowViewHolder holder = new FollowViewHolder(item);
        assertInjected(holder, "mAvatar", item, R.id.avatar);
        assertInjected(holder, "mSex", item, R.id.sex);
        assertInjected(holder, "mName", item, R.id.name);
    }

    @Test
    public void orgAnnotatedHolderGetsItsViews() throws Exception {
        View item = inflate(R.layout.activity_user_followers_list_item);
        UserFollowersViewHolder holder = new UserFollowersViewHolder(item);
        assertInjected(holder, "mAvatar", item, R.id.avatar);
        assertInjected(holder, "mName", item, R.id.name);
        assertInjected(holder, "mMutualFollow", item, R.id.mutual_follow);
        assertInjected(holder, "mFollowOrCancel", item, R.id.btn_follow_or_cancel);
    }
}
