/*
 * Shows a paged list of a user's followers, loaded by the base list activity's background loader
 * through API.listUserFollowers with the current request page. onCreate reads the target user id
 * and a flag from the intent, falls back to the signed-in user when the id is 0, then starts the
 * loader. Each completed page either replaces the list (first page) or extends it. Tapping a row
 * or its follow control opens UserDetailActivity, and follow or unfollow events on the default
 * EventBus update the matching row while the activity is registered.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.UserFollowersViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class UserFollowersActivity extends ListActivity<UserFollowersViewHolder, User, Result<ArrayList<User>>>implements UserFollowersViewHolder.OnFollowersItemClickListener{

    /**
     * 0 means no id was passed in; onCreate then substitutes the current user's id.
     */
    private int mUserId = 0;
    /**
     * Not read here except to pass it unchanged to every holder's bind call.
     */
    private int isOtherUser = 0;
    public UserFollowersActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_followers);
        // Paired with the unregister in onDestroy so the bus does not keep delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        mUserId = getIntent().getIntExtra("extra_user_id", 0);
        isOtherUser = getIntent().getIntExtra("extra_is_other_user",0);
        setTitle("ta的粉丝");

        // The title set here is checked again in onLoadComplete to tell the own-follower list
        // apart.
        if (mUserId == 0) {
            mUserId = Auth.getCurrentUserId();
            setTitle("我的粉丝");
        }
        // Must run after mUserId is resolved, because onLoadInBackground reads it for every page
        // request.
        initLoader();
    }


    @Override
    public UserFollowersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_followers_list_item, parent, false);
        return new UserFollowersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserFollowersViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position),this,isOtherUser);
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        User user = getItemsSource().get(position);
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("extra_user_id", user.getId());
        intent.putExtra("extra_user", user.toJSONString());
        startActivity(intent);
    }

    @Override
    public Result<ArrayList<User>> onLoadInBackground() throws Exception {

        // execute() runs synchronously on the loader's background thread; Retrofit's body() is
        // null for non-2xx responses, which onLoadComplete tolerates.
        Response<Result<ArrayList<User>>> response = API.listUserFollowers(mUserId,getRequestPage()).execute();

        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<User>> data) {
        if (data != null) {

            setPagination(data.getPagination());
            // Clearing only on the first page makes a refresh replace the list, while later pages
            // append; an unsuccessful first page still clears but adds nothing.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Runs even when data is null so the refresh state always ends.
        super.onRefreshComplete();
        // When the user's own follower list is empty, any tap on the root view closes the screen.
        if(getItemsSource().size()== 0 && getTitle().equals("我的粉丝")){
            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClickFollowOrCancel(User follower, int layoutPosition, int adapterPosition) {

        Intent intent = new Intent(this,UserDetailActivity.class);
        intent.putExtra("extra_user_id",follower.getId());
        intent.putExtra("extra_user",follower.toJSONString());
        //当前用户还未关注点击的，弹出关注dialog
        //本人点击follow列表上的他人
        if(!follower.isFollowed()){
            intent.putExtra("extra_show_follow_dialog",true);
        }
        startActivity(intent);
    }


    @Subscribe
    public  void onEvent(CancelFollowingEvent event){
        //判断用户号，设置为未关注状态
        User follower = event.getUser();
        int followerId = follower.getId();
        // Linear scan that stops at the first row with the same id, so later duplicates stay
        // unchanged and events for users not listed are ignored.
        for(int i=0;i<getItemsSource().size();i++){
            if(getItem(i).getId()==followerId){
                getItem(i).setFollowed(false);
                getAdapter().notifyItemChanged(i);
                return;
            }

        }
    }


    @Subscribe
    public void onEvent(FollowingEvent event){
        //判断用户号，设置为关注状态
        User follower = event.getUser();
        int followerId = follower.getId();

        // Same scan as the unfollow handler, but marks the row as followed.
        for(int i=0;i<getItemsSource().size();i++){
            if(getItem(i).getId()== followerId ){
                getItem(i).setFollowed(true);
                getAdapter().notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, mirroring the order of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }




}
