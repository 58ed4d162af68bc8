/*
 * Hosts the app's main screen: a toolbar, a side drawer menu with a profile header, and seven
 * content fragments stacked in one frame, of which one is shown at a time. onCreate adds all seven
 * fragments once, and every later switch goes through changeFragment, which hides them all and
 * shows the target after a short delay. Drawer taps, EventBus login, logout, profile and follow
 * events, and the follow fragment's close callback all drive the same state: the highlighted row
 * in clickPosition, the toolbar widgets that are shown, and the visible fragment.
 */
package com.dranetor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.event.MyFollowFansEvent;
import com.dranetor.app.event.UnauthorizedEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.event.UserProfileChangedEvent;
import com.dranetor.app.logic.UnauthorizedLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.JPushMessage;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.THKeybordUtils;
import com.dranetor.app.util.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends BaseActivity implements _FollowFragment.CloseDrawerMenuListener {

    /**
     * The TAB constants are ListView positions, not adapter indexes: the drawer header sits at
     * position 0, so the first menu row is position 1 and adapter index = TAB - 1.
     */
    public static final String TAG = HomeActivity.class.getSimpleName();
    public static final int TAB_HOME_PAGE = 1;
    public static final int TAB_MY_QUESTION = 2;
    public static final int TAB_MY_ANSWER = 3;
    public static final int TAB_DRAGT = 4;
    public static final int TAB_COLLECTION = 5;
    public static final int TAB_FOLLOW = 6;
    public static final int TAB_MAP = 7;
    public static final int TAB_SETTING = 8;

    @ViewById(R.id.id_drawer_layout) private DrawerLayout mDrawerLayout;
    @ViewById(R.id.id_toolbar) private Toolbar mToolBar;
    @ViewById(R.id.id_lv_left_menu) private ListView mLvLeftMenu;
    @ViewById(R.id.home_title) private TextView mHomeTitle;
    @ViewById(R.id.title) private TextView mTitle;
    /**
     * Public so other code can move the page indicator; setQuestionListTitle also drives it.
     */
    @ViewById(R.id.indicator) public CirclePageIndicator mIndicator;
    @ViewById(R.id.indicator_layout) private LinearLayout mIndicatorLayout;
    @ViewById(R.id.main_content) private RelativeLayout mMainContent;
    @ViewById(R.id.search_sth) private EditText mSearchSth;
    @ViewById(R.id.follow_part) private EditText mFollowPart;
    /**
     * Adapter for the drawer rows; notifyDataSetChanged on it is what redraws the highlight after
     * clickPosition changes.
     */
    private MenuItemAdapter adapter;
    /**
     * Profile header placed above the menu rows; its child views are looked up once in
     * initSlideMenu.
     */
    private View headerView;
    private RoundedImageView mAvatar;
    private TextView mNickName;
    private TextView mMeiNum;
    private TextView mMeiValue;
    private LinearLayout mModifyLayout;
    private TextView mDeclaration;
    private ImageView mSex;
    private ImageView need_login_layout;
    private LinearLayout user_info_layout;
    /**
     * Posts the delayed fragment switches; it is created in onCreate, so changeFragment works only
     * after that point.
     */
    private Handler mHandler;
    /**
     * Adapter index of the highlighted menu row, e.g. 0 for the home row and 6 for the map row.
     */
    private int clickPosition = 0;
    private String homeTitle = "美学";
    private _HomePageFragment homePageFragment;
    private _MyQuestionFragment myQuestionFragment;
    private _MyAnswerFragment myAnswerFragment;
    private _MyDraftFragment myDraftFragment;
    private _CollectionFragment collectionFragment;
    private _FollowFragment followFragment;
    private _MapFragment mapFragment;
    /**
     * True during the two seconds after a first back press; a second press in that window exits.
     */
    private boolean mConfirmExit = false;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // When the Vitamio check fails, onCreate stops here, before the handler, the fragments and
        // the EventBus registration are set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        mHandler = new Handler();

        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // The home button shows a menu icon, and onOptionsItemSelected opens the drawer when it is
        // tapped.
        ab.setHomeAsUpIndicator(R.drawable.icn_nav_menu);
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        mHomeTitle.setText(getString(R.string.label_square));
        initSlideMenu();

        homePageFragment = _HomePageFragment.newInstance();
        myQuestionFragment = _MyQuestionFragment.newInstance();
        myAnswerFragment = _MyAnswerFragment.newInstance();
        myDraftFragment = _MyDraftFragment.newInstance();
        collectionFragment = _CollectionFragment.newInstance();
        followFragment = _FollowFragment.newInstance();
        mapFragment = _MapFragment.newInstance();

        // All seven fragments are added to the same container, so they overlap and changeFragment
        // controls which one is visible by hiding and showing them.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, homePageFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, myQuestionFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, myAnswerFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, myDraftFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, collectionFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, followFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mapFragment).commitAllowingStateLoss();
        // Shows the home fragment first, which matches clickPosition starting at 0.
        changeFragment(homePageFragment);

        // Registration enables the onEvent methods below; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Fills the drawer header for whoever is logged in now, or shows the logged-out state.
        updateProfileView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 初始化左侧菜单栏
     */
    private void initSlideMenu() {

        // A transparent scrim means the content is not dimmed, and the slide listener below moves
        // it aside instead.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                // Moves the main content by the part of the drawer that has slid out, e.g. a 300
                // px drawer at offset 0.5 moves the content 150 px right.
                mContent.setTranslationX(drawerView.getWidth() * slideOffset);
                // Keeps the drawer drawn above the shifted content while it slides.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the list as parent but not attached, so it takes the list's layout params;
        // addHeaderView attaches it later.
        headerView = inflater.inflate(R.layout.activity_home_drawer_header, mLvLeftMenu, false);

        need_login_layout = (ImageView) headerView.findViewById(R.id.need_login_layout);
        user_info_layout = (LinearLayout) headerView.findViewById(R.id.user_info_layout);
        mAvatar = (RoundedImageView) headerView.findViewById(R.id.avatar);
        mNickName = (TextView) headerView.findViewById(R.id.nickname);
        mSex = (ImageView) headerView.findViewById(R.id.sex);
        mModifyLayout = (LinearLayout) headerView.findViewById(R.id.modify_layout);
        mDeclaration = (TextView) headerView.findViewById(R.id.personal_declaration);
        mMeiNum = (TextView) headerView.findViewById(R.id.mei_num);
        mMeiValue = (TextView) headerView.findViewById(R.id.mei_value);

        //注册修改个人信息点击事件
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens profile editing only when checkIsLogged returns true; otherwise the tap
                // does nothing more here.
                if (UserLogic.checkIsLogged(HomeActivity.this, true)) {
                    ActivityUtils.startActivity(HomeActivity.this, ModifyProfileActivity.class);
                }
            }
        });

        adapter = new MenuItemAdapter(this);
        mLvLeftMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header has to be added before setAdapter, and it shifts every row's position by one.
        mLvLeftMenu.addHeaderView(headerView);
        mLvLeftMenu.setAdapter(adapter);

        mLvLeftMenu.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Home and settings are open to everyone; any other row returns early when
                // checkIsLogged reports no user.
                if (position == TAB_HOME_PAGE || position == TAB_SETTING) {
                } else {
                    if (!UserLogic.checkIsLogged(HomeActivity.this, true)) {
                        return;
                    }
                }

                switch (position) {

                    // Restores the home toolbar: page indicator shown, title, search and follow
                    // bars hidden.
                    case TAB_HOME_PAGE:
                        ViewUtils.setGone(mTitle, true);
                        ViewUtils.setGone(mSearchSth, true);
                        ViewUtils.setGone(mIndicatorLayout, false);
                        ViewUtils.setGone(mFollowPart, true);
                        // Turns the ListView position into the adapter index, e.g. position 1
                        // becomes row 0.
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        changeFragment(homePageFragment);
                        break;
                    case TAB_MY_QUESTION:
                        hideTitle();
                        mTitle.setText("主题");
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        changeFragment(myQuestionFragment);
                        break;
                    case TAB_MY_ANSWER:
                        hideTitle();
                        mTitle.setText("回复");
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        changeFragment(myAnswerFragment);
                        break;
                    case TAB_DRAGT:
                        hideTitle();
                        mTitle.setText("草稿");
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        changeFragment(myDraftFragment);
                        break;
                    case TAB_COLLECTION:
                        hideTitle();
                        mTitle.setText("收藏");
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        changeFragment(collectionFragment);
                        break;
                    case TAB_FOLLOW:
                        toFollow(position);
                        break;
                    // The map tab reuses hideTitle and then changes two of its choices: the title
                    // is hidden again and the search box is shown.
                    case TAB_MAP:
                        hideTitle();
                        clickPosition = position - 1;
                        adapter.notifyDataSetChanged();
                        ViewUtils.setGone(mTitle, true);
                        ViewUtils.setGone(mSearchSth, false);
                        changeFragment(mapFragment);
                        break;
                    // Settings opens a separate activity, so clickPosition and the visible
                    // fragment stay as they were.
                    case TAB_SETTING:
                        ActivityUtils.startActivity(HomeActivity.this, SettingsActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Toolbar state shared by the list tabs: mTitle is passed false to setGone, and the search
     * box, indicator and follow bar are passed true; callers may override individual views
     * afterwards.
     */
    private void hideTitle() {

        ViewUtils.setGone(mTitle, false);
        ViewUtils.setGone(mSearchSth, true);
        ViewUtils.setGone(mIndicatorLayout, true);
        ViewUtils.setGone(mFollowPart, true);
    }

    /**
     * 跳转到关注界面
     */
    private void toFollow(int position) {
        // Uses the same pattern as the other tabs, then replaces the title with the follow search
        // bar.
        hideTitle();
        clickPosition = position - 1;
        adapter.notifyDataSetChanged();
        ViewUtils.setGone(mTitle, true);
        ViewUtils.setGone(mFollowPart, false);
        changeFragment(followFragment);
        // Without focus the field cannot be typed into, so a tap reaches the click listener and
        // opens the user search screen.
        mFollowPart.setFocusable(false);
        mFollowPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, UserSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started through the fragment, so the result is delivered to followFragment's
                // onActivityResult with this request code, not to the activity.
                followFragment.startActivityForResult(intent, 9456);
            }
        });
    }

    /**
     * Switches the visible content fragment and closes the drawer; any of the seven fields can be
     * the target, and all of them must already be added, which onCreate does.
     */
    public void changeFragment(final Fragment to) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every fragment is hidden first, so the target ends up the only visible one
                // whatever was showing before.
                getSupportFragmentManager().beginTransaction().hide(homePageFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(myQuestionFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(myAnswerFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(myDraftFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(collectionFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(followFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().show(to).commitAllowingStateLoss();
                // Hide and show do not resume a fragment, so onResume is called directly to let
                // the target react each time it is shown.
                to.onResume();
            }
        }, to instanceof _MapFragment ? 250 : 100);

        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the home button is handled here, by opening the drawer; every other item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for this activity can carry a push message, so it is checked here as well
        // as in onResume.
        showJpushMessage(intent);
    }

    public void onResume() {
        super.onResume();
        // Reads the intent the activity holds; onNewIntent passes only the new one to the check,
        // so this call sees the intent the activity was started with.
        showJpushMessage(this.getIntent());
    }

    private void showJpushMessage(Intent intent) {
        // Does nothing unless the extras contain the push message key.
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_jpush_message")) {
            try {
                JPushMessage jpushMessage = JSON.parseObject(intent.getStringExtra("extra_jpush_message"), JPushMessage.class);
                // The extra is removed only after a successful parse, so later onResume calls skip
                // it; if parsing throws, the extra remains and is tried again.
                intent.removeExtra("extra_jpush_message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化左侧菜单栏item
     */

    private class LvMenuItem {

        /**
         * The type values double as adapter view types, so they must stay 0 and 1 to fit
         * getViewTypeCount.
         */
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_SETTING = 1;

        int icon;
        String name;

        /**
         * Selects the layout the adapter inflates for this row.
         */
        int type;

        public LvMenuItem(int icon, String name, int type) {
            this.icon = icon;
            this.name = name;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }


    /**
     * 自定义ListAdapter
     */
    private class MenuItemAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Row order has to follow the TAB constants: the item at index i is the one at ListView
         * position i + 1.
         */
        private List<LvMenuItem> mItems = new ArrayList<>(Arrays.asList(
                new LvMenuItem(R.drawable.ic_menu_home, "首页", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_my_ask, "主题", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_my_answer, "回复", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_draft, "草稿", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_collection, "收藏", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_follow, "关注", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_map, "地图", LvMenuItem.TYPE_NORMAL),
                new LvMenuItem(R.drawable.ic_menu_setting, "设置", LvMenuItem.TYPE_SETTING)
        ));


        public MenuItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, one per LvMenuItem type, so a recycled convertView always comes from
            // a row of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's type directly, which is valid only while every type is below
            // getViewTypeCount.
            return mItems.get(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup partent) {
            LvMenuItem item = mItems.get(position);

            switch (item.getType()) {

                case LvMenuItem.TYPE_NORMAL:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.activity_home_drawer_item_normal, partent, false);
                    }

                    View line = convertView.findViewById(R.id.line);
                    ImageView normal_icon = (ImageView) convertView.findViewById(R.id.normal_icon);
                    TextView normal_text = (TextView) convertView.findViewById(R.id.normal_text);
                    normal_icon.setImageResource(item.getIcon());
                    normal_text.setText(item.getName());

                    // Only the row whose index equals clickPosition shows its marker line;
                    // recycled views are reset on every bind, so an old highlight does not carry
                    // over.
                    if (position == clickPosition) {
                        ViewUtils.setInvisible(line, false);
                    } else {
                        ViewUtils.setInvisible(line, true);
                    }
                    break;
                case LvMenuItem.TYPE_SETTING:

                    // The settings row is inflated once and not bound to its LvMenuItem, so its
                    // icon and name fields are not read.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.activity_home_drawer_item_setting, partent, false);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * 接受onCloseDrawer接口回调
     */
    @Override
    public void onCloseDrawer(boolean isOpenMenu) {
        Log.e(TAG, ">>>onCloseDrawer");
        // The drawer is reopened only when the follow fragment asks for it, after a 10 ms post on
        // a new Handler.
        if (isOpenMenu) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }, 10);
        }
    }

    /**
     * EventBus finds the onEvent methods by name and event type; after login the header is
     * refreshed and the home fragment is shown.
     */
    public void onEvent(UserLoginEvent event) {
        Log.e(">>>onUserLoginEvent");
        updateProfileView();
        changeFragment(homePageFragment);
    }

    /**
     * Puts the screen back into the home tab's state, because the other tabs need a logged-in
     * user.
     */
    public void onEvent(UserLogoutEvent event) {
        Log.e(">>>onUserLogoutEvent");
        updateProfileView();
        ViewUtils.setGone(mTitle, true);
        ViewUtils.setGone(mSearchSth, true);
        ViewUtils.setGone(mIndicatorLayout, false);
        ViewUtils.setGone(mFollowPart, true);
        clickPosition = 0;
        adapter.notifyDataSetChanged();
        changeFragment(homePageFragment);
    }

    public void onEvent(UserProfileChangedEvent event) {
        Log.e(">>>onUserProfileChangedEvent");
        updateProfileView();
    }

    /**
     * Goes to the follow tab without the login check that the menu click does; page 1 is used when
     * the event is about follows and page 0 otherwise.
     */
    public void onEvent(MyFollowFansEvent event) {
        Log.e(">>>onMyFollowFansEvent");
        toFollow(TAB_FOLLOW);
        if (event.isFollow) {
            followFragment.setCurrentItem(1);
        } else {
            followFragment.setCurrentItem(0);
        }
    }

    /**
     * Reads the current user each time it runs, so login, logout and profile events can all call
     * it to bring the header in line.
     */
    private void updateProfileView() {

        User currentUser = User.getCurrentUser();

        if (currentUser != null) {

            mNickName.setText(currentUser.getName());
            mMeiNum.setText(String.format("美号：%S", currentUser.getMx_number()));
            mMeiValue.setText(String.format("美值：%d", currentUser.getScore()));
            // A sex value of 0 picks the female icon, and any other value picks the male icon.
            if (currentUser.getSex() == 0) {
                mSex.setImageResource(R.drawable.icn_female_small);
            } else {
                mSex.setImageResource(R.drawable.icn_male_small);
            }

            ViewUtils.setGone(mModifyLayout, false);
            ViewUtils.setInvisible(mSex, false);
            ViewUtils.setGone(mDeclaration, false);
            ViewUtils.setInvisible(need_login_layout, true);
            ViewUtils.setInvisible(user_info_layout, false);

            ViewUtils.setAvatarUrl(currentUser.getAvatar_thumb_url(), mAvatar);
            // A null profile is shown as empty text, so an earlier user's declaration does not
            // stay on screen.
            mDeclaration.setText(currentUser.getProfile() != null ? currentUser.getProfile() : "");
        } else {
            // With no user, the login prompt is shown and the user block is kept invisible, so it
            // still takes up its space.
            ViewUtils.setGone(mModifyLayout, true);
            ViewUtils.setGone(mDeclaration, true);
            ViewUtils.setGone(mSex, true);
            ViewUtils.setInvisible(need_login_layout, false);
            ViewUtils.setInvisible(user_info_layout, true);
        }
    }

    /***
     * 按空白区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only at touch down, and the event is always passed on to super, so a tap that
        // hides the keyboard still reaches its view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (THKeybordUtils.isShouldHideInput(v, ev)) {
                THKeybordUtils.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 双击返回键退出
     */
    @Override
    public void onBackPressed() {
        // The first press only arms the flag and shows a warning; the Handler clears it 2000 ms
        // later, so only a second press within that time exits.
        if (!mConfirmExit) {
            mConfirmExit = true;
            Toaster.showShort(this, R.string.app_exit_warning);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mConfirmExit = false;
                }
            }, 2000);// 2秒后重置退出确认状态
        } else {
            ActivityUtils.appExit(this);
        }
    }

    /**
     * 获取地图搜索内容
     */
    public String getSearchMap() {
        // Returns the map search box text exactly as typed, which may be empty.
        return mSearchSth.getText().toString();
    }

    /**
     * 获取搜索用户名称
     */
    public String getSearchMember() {
        // Returns whatever is in the follow search bar, which is not focusable once the follow tab
        // has been opened.
        return mFollowPart.getText().toString();
    }

    /**
     * 重新设置顶部标题栏
     */
    public void setQuestionListTitle(int page, String title) {
        // Updates the home toolbar label and moves the page indicator to the given page together,
        // so the two stay in step.
        mHomeTitle.setText(title);
        mIndicator.setCurrentItem(page);
    }

    public void onEvent(UnauthorizedEvent event) {
        // The login screen is shown only when needJumpToLogin allows it; checkIsLogged is called
        // for its prompt, and its result is not used.
        if (UnauthorizedLogic.needJumpToLogin(this)) {
            //未登陆情况下弹出登陆界面
            UserLogic.checkIsLogged(this, true);
        }
    }

}
