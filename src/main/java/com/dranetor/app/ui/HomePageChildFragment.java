/*
 * Shows a pull-to-refresh, pageable list of questions, and pageType decides where they come from
 * and how rows look. Types 0 and 1 show a header row plus regular items, type 2 shows full-height
 * items, and type 3 searches by keyword or type id. A refresh or load-more runs loadInBackground
 * for the page and last id, and onLoadComplete then replaces or appends the data and updates the
 * login hint and empty text. Asking a question checks login and then opens a saved draft or picks
 * media. Picked media goes to WriteQuestionActivity through the parent fragment, which must
 * forward activity results to onImagePickerResult.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.AppConfig;
import com.dranetor.app.R;
import com.dranetor.app.event.EditSomethingEvent;
import com.dranetor.app.event.PublishDraftEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListFragment;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.QuestionViewHolder;
import com.dranetor.app.ui.widget.AliteListView;
import com.dranetor.app.util.ImagePickerNoCrop;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class HomePageChildFragment extends ListFragment<QuestionViewHolder, Question, Void,
        Result<ArrayList<Question>>> implements View.OnClickListener, AbsListView.OnScrollListener,
        QuestionViewHolder.AskQuestionListener, QuestionViewHolder.OnSearchListener,
        QuestionViewHolder.OnTypeListener, ImagePickerNoCrop.MediaPickerListener {

    public static final String TAG = HomePageChildFragment.class.getSimpleName();

    @ViewById(R.id.back_top)
    private FloatingActionButton mBackTop;
    @ViewById(R.id.empty)
    private TextView mEmptyView;

    @ViewById(R.id.ll_search)
    private LinearLayout llSearch;

    @ViewById(R.id.ask_by_album)
    private LinearLayout mAskByAlbum;
    @ViewById(R.id.ask_by_camera)
    private LinearLayout mAskByCamera;

    @ViewById(R.id.ll_head_float_button)
    private LinearLayout llHeadFloatButton;

    @ViewById(R.id.tv_login_show)
    private TextView tvLoginShow;

    // 定义pageType
    private int pageType;
    // 提问内容
    private String mAskContent;
    // 搜索关键字
    private String keyword;

    // 定义列表标签
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Last first-visible position reported by onScroll. onScrollDirectionChanged reads it so the
     * floating header bar only reappears once the first row has scrolled away.
     */
    private int firstVisibleItem;

    /**
     * Last page loaded successfully. A refresh resets it to 1, and load-more requests mCurrentPage
     * + 1. After pages 1 and 2 it is 2, so the next load-more asks for page 3.
     */
    private int mCurrentPage = 1;

    //标签ID
    private int typeId;

    /**
     * Passes type id 0 and an empty keyword. On a search page (type 3) that leaves
     * loadInBackground with no criterion, so it returns null until setSearchInfo supplies one.
     */
    public static HomePageChildFragment newInstance(int pageType) {
        return newInstance(pageType,0,"");
    }

    /**
     * The fields are set directly on the new instance. typeId and keyword are only read when
     * pageType is 3.
     */
    public static HomePageChildFragment newInstance(int pageType,int typeId,String keyword) {
        HomePageChildFragment childFragment = new HomePageChildFragment();
        childFragment.pageType = pageType;
        childFragment.keyword = keyword;
        childFragment.typeId = typeId;
        return childFragment;
    }

    /**
     * 提供搜索的查询方法
     */
    public void setSearchInfo(int type,String keyword){
        this.typeId = type;
        this.keyword = keyword;
        // Clearing mFirstLoaded makes the next onResume call onRefresh, so the new criteria still
        // load even when no refresh happens below.
        mFirstLoaded = false;
        getData().clear();
        notifyDataSetChanged();

        // Refreshes only when there is something to search for. With type 0 and an empty keyword
        // the list just stays empty, because loadInBackground would return null.
        if(this.typeId != 0 || !TextUtils.isEmpty(keyword)) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑EventBus
        EventBus.getDefault().unregister(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_home_page_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnListScrollListener(this);

        // BOTH enables both pull-down refresh and load-more at the bottom.
        setMode(PullToRefreshMode.BOTH);
        setOnListScrollListener(this);
        llSearch.setOnClickListener(this);
        mAskByAlbum.setOnClickListener(this);
        mAskByCamera.setOnClickListener(this);
        mBackTop.setOnClickListener(this);
        // 设置按钮跟随ListView滚动
        mBackTop.attachToListView(getListView(), new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        }, mOnScrollListener);

        // The floating header bar starts hidden. Only onScrollDirectionChanged shows it again, on
        // a downward drag after the first row has scrolled off.
        llHeadFloatButton.setVisibility(View.GONE);

        // Infers drag direction from the finger position relative to where it went down. Going
        // down at y=300 and moving to y=280 gives -20, which counts as moving up. Returning false
        // lets the list still handle the touch and scroll normally.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(event.getY()-downY>0){ //下拉
                            isMoveToUP = false;
                        }else{
                            isMoveToUP = true;
                        }
                        // Calls back only when the direction flips, so the show or hide animation
                        // is not restarted on every move event.
                        if(moveToUP != isMoveToUP){
                            moveToUP = isMoveToUP;
                            onScrollDirectionChanged(moveToUP);
                        }
                        if (getListView().getFirstVisiblePosition() == 0){
                            Log.d("------顶部-----");
                        }
                        break;

                }
                return false;
            }
        });
        // This cast, like the ones in onLoadStart, onLoadComplete and onLoadFailure, requires the
        // inflated list view to be an AliteListView.
        if (pageType == 2){
            ((AliteListView)getListView()).setIsAlite(true);
        }
        // First load, started as soon as the view exists.
        onRefresh();
    }

    /**
     * isMoveToUP is the direction of the current move event, and moveToUP is the last direction
     * passed on. Both start false, so the first downward drag does not trigger a callback.
     */
    private boolean isMoveToUP,moveToUP;
    float downY;

    /**
     * 监听Listview的上下滑动方向
     * @param isUp
     */
    private void onScrollDirectionChanged(boolean isUp){
        if (pageType == 0 || pageType == 1) {
            if (isUp) {
                if (getListView().getFirstVisiblePosition() == 0
                        && getListView().getChildAt(0).getTop() == getListView().getPaddingTop()) {
                    llHeadFloatButton.setVisibility(View.GONE);
                } else {
                    llHeadFloatButton.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.translate_off));
                    llHeadFloatButton.setVisibility(View.GONE);
                }
            } else {
                if (firstVisibleItem > 0) {
                    llHeadFloatButton.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.translate_on));
                    llHeadFloatButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the base class reports that no first load has finished, which includes
        // the reset done in setSearchInfo.
        if (!mFirstLoaded) {
            onRefresh();
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        switch (pageType) {
            case 0:    //广场
            case 1:    //最新
                if (viewType == VIEW_TYPE_HEADER) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .fragment_home_list_header, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .fragment_home_home_page_list_item, parent, false);
                }
                break;
            case 2:    //精华
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .fragment_elite_question_list_item, parent, false);
                break;
            case 3:    //搜索
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .fragment_home_home_page_list_item, parent, false);
                break;
            default:
                break;
        }
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The header row is bound with mAskContent so it shows the pending ask text. Elite items
        // take the full measured list height, while the other pages use a third of it. A 1200 px
        // list gives 1200 px elite items and 400 px regular items.
        if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
            holder.bindHomeHeader(this, this, mAskContent);
        } else {
            int viewHeight = getListView().getMeasuredHeight();
            if (pageType == 2) {
                holder.bindQuestion(this, getItem(position));
                holder.initPageHeight(viewHeight);
            } else {
                holder.bindHome(this, getItem(position));
                viewHeight =(int) (viewHeight/3f);
                holder.initPageHeight(viewHeight);
            }
        }
    }

    private boolean isLoading;

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        isLoading = true;
        ((AliteListView) getListView()).setIsLoadmore(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageType == 2 && isLoading) {
                    onRefreshComplete();
                    ((AliteListView) getListView()).setIsLoadmore(false);
                }
            }
        },6000);
    }

    @Override
    public Result<ArrayList<Question>> loadInBackground() throws Exception {
        Result<ArrayList<Question>> result = null;
        int page;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        switch (pageType) {
            case 0:      //广场
                result = QuestionLogic.getSquareQuestionList(page,getLastId());
                break;
            case 1:      //最新
                result = QuestionLogic.getQuestionList(page,getLastId());
                break;
            case 2:      //精华
                result = QuestionLogic.getGreatQuestionList(page,getLastId());
                break;
            case 3:       //搜索
                if(!TextUtils.isEmpty(keyword)) {
                    result = QuestionLogic.getKeywordQuestionList(keyword,page,getLastId());
                }else if(typeId != 0){
                    result = QuestionLogic.getTypeQuestionList(typeId, page,getLastId());
                }
                break;
        }
        return result;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Question>> data) {
        isLoading = false;
        if (data != null) {
            if (data.isSuccess()) {
                // 下拉刷新
                if (!isLoadMore()) {
                    getData().clear();
                    if (pageType == 1 || pageType == 0) {
                        // The null placeholder at position 0 becomes the header row through
                        // getItemViewType. onListItemClick and getLastId both skip null items.
                        getData().add(0, null);
                    }
                    mCurrentPage = 1;
                } else {
                    if (getData().size() > 0) {
                        mCurrentPage++;
                    }
                }
                getData().addAll(data.getData());
                ((AliteListView) getListView()).setIsLoadmore(false);
            } else {
                Toaster.showShort(getActivity(), "出错啦...");
            }

            // 是否弹出投票提示
            if (UserLogic.checkIsLogged(getActivity(), false)) {
                User user = User.getCurrentUser();
                // Toasts once for each rise in the user's count. With a stored value of 2 and a
                // user count of 3, it shows the toast and stores 3, so the same count does not
                // toast again.
                if (user != null && AppConfig.getInt("like_king_count", 0) < user
                        .getLike_king_count()) {
                    Toaster.showLong(getActivity(), getString(R.string.vote_king));
                    AppConfig.putInt("like_king_count", user.getLike_king_count());
                }
                ViewUtils.setGone(tvLoginShow, true);
                // A size of 1 on the square page means only the header placeholder is left, so
                // there are no questions to vote on.
                if (pageType == 0 && getData().size() == 1) {
                    ViewUtils.setGone(tvLoginShow, false);
                    tvLoginShow.setText("恭喜您已经投完所有的票，您可以关注更多兴趣分类继续投票或者下次再来！");
                }
                mEmptyView.setText(getString(R.string.list_data_not_found));
                if (pageType == 2 && getData().isEmpty()) {
                    mEmptyView.setText("您还没有自己的精华，请进入广场中的帖子参加投票，当投赞成票且比例大于2/3则进入精华");
                }
            } else {
                // Logged-out users see a login-required hint on the square page, and the hint is
                // hidden on the other pages.
                if (pageType == 0) {
                    ViewUtils.setGone(tvLoginShow, false);
                    tvLoginShow.setText("需登录可见");
                } else {
                    ViewUtils.setGone(tvLoginShow, true);
                }
            }
        }
        // Runs for every outcome, null data included, so the pull-to-refresh indicator always
        // ends.
        super.onRefreshComplete();
    }

    @Override
    public void onLoadFailure(Exception e) {
        super.onLoadFailure(e);
        ((AliteListView) getListView()).setIsLoadmore(false);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // On pages 0 and 1, position 0 holds the null header placeholder, so tapping the header
        // does nothing. The detail screen is started from the parent fragment with request code
        // 3334, so the parent receives the result.
        Question question = getItem(position);
        if (question != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), QuestionDetailActivity.class);
            intent.putExtra("question_detail", question.toJSONString());
            intent.putExtra("question_id", question.getId());
            getParentFragment().startActivityForResult(intent, 3334);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim
                    .base_slide_remain);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 on pages 0 and 1 is a header. Every other row is an item, which is why
        // getViewTypeCount reports 2.
        return (pageType == 0 || pageType == 1) ? (position == 0) ? VIEW_TYPE_HEADER :
                VIEW_TYPE_ITEM : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_top:
                // Jumps straight to the first row, which is the header on pages 0 and 1.
                getListView().setSelection(0);
                break;
            case R.id.ll_search:
                onSearch();
                break;
            case R.id.ask_by_album:
                // Type 0 picks from the album and type 1 uses the camera, both with no ask text.
                askQuestionByPhoto(0, "");
                break;
            case R.id.ask_by_camera:
                askQuestionByPhoto(1, "");
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pageType == 2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int viewHeight = getListView().getMeasuredHeight();
            int s = (getListView().getFirstVisiblePosition() + 1) * viewHeight + getListView()
                    .getChildAt(0).getTop();
            int ns = s;
            int offset = s % viewHeight;
            if (offset > viewHeight / 2) {
                ns -= viewHeight + offset;
            } else {
                ns += viewHeight - offset;
            }
            Log.i("__", "v" + viewHeight + " s" + s + " offset" + offset + " ns" + ns);
        }
        // When the list comes to rest exactly at its top, the floating bar is hidden. The
        // child-count check ensures getChildAt(0) exists.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && getListView().getChildCount() > 0 && getListView()
                .getFirstVisiblePosition() == 0 && getListView().getChildAt(0).getTop() == getListView
                ().getPaddingTop()) {
            llHeadFloatButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        // Kept for onScrollDirectionChanged, which decides whether the floating bar may reappear.
        this.firstVisibleItem = firstVisibleItem;

    }

    @Override
    public void onSearch() {
        // Started from the parent fragment with its REQUEST_SEARCH code, so the parent gets the
        // search result.
        getParentFragment().startActivityForResult(new Intent(getActivity(), SearchQuestionActivity.class), _HomePageFragment.REQUEST_SEARCH);
    }

    /**
     * Hands the chosen type to the parent's search with an empty keyword. The cast requires the
     * parent to be a _HomePageFragment.
     */
    @Override
    public void onClickType(int typeId, String typeName) {
        ((_HomePageFragment) getParentFragment()).onSearchInfo(typeId,typeName,"");
    }

    private ImagePickerNoCrop imagePicker;

    @Override
    public void askQuestionByPhoto(int type, String askContent) {
        // Passing true to checkIsLogged makes asking require login. If AppConfig holds an
        // "edit_question" entry, the draft editor opens instead of a picker. Otherwise the picker
        // is created once, bound to the parent fragment. Camera (type 1) asks for photo or video,
        // and anything else picks several images from the album. Every path reaches
        // WriteQuestionActivity with request code 3335.
        if (UserLogic.checkIsLogged(getActivity(), true)) {
            mAskContent = askContent;
            if (AppConfig.contains("edit_question")) {
                Intent intent = new Intent(getActivity(), WriteQuestionActivity.class);
                intent.putExtra("edit_question", true);
                getParentFragment().startActivityForResult(intent, 3335);
            } else {
                if (type == 1) {
                    if (imagePicker == null) {
                        imagePicker = new ImagePickerNoCrop(getParentFragment(),
                                this);
                    }
                    imageOrVideoDialog();
                } else {
                    if (imagePicker == null) {
                        imagePicker = new ImagePickerNoCrop(getParentFragment(),
                                this);
                    }
                    imagePicker.pickMultiImageFromAlbum(getParentFragment());

                }
            }
        }
    }

    @Override
    public void askQuestionByEdit(String content) {
        // Kept so the next header bind and onPicked pass the text along.
        mAskContent = content;
    }

    /**
     * item_1 captures a photo and item_2 captures a video, and both close the dialog. imagePicker
     * is created in askQuestionByPhoto before this dialog is shown.
     */
    private void imageOrVideoDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                .activity_publish_media_type, null);
        final MaterialDialog materialDialog = new MaterialDialog(getActivity());
        materialDialog.setTitle("拍摄").setContentView(view)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
        materialDialog.show();
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_1) {
                    imagePicker.pickImageFromCamera(getParentFragment(), MediaStore.ACTION_IMAGE_CAPTURE);
                } else if (v.getId() == R.id.item_2) {
                    imagePicker.pickImageFromCamera(getParentFragment(), MediaStore.ACTION_VIDEO_CAPTURE);
                }
                materialDialog.dismiss();
            }
        };
        view.findViewById(R.id.item_1).setOnClickListener(listener);
        view.findViewById(R.id.item_2).setOnClickListener(listener);
    }

    /**
     * The picker's activities are started from the parent fragment, so the parent must call this
     * with its results. It does nothing if no picker was ever created.
     */
    public void onImagePickerResult(int requestCode, int resultCode, Intent data) {
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void refreshCallback() {
        onRefresh();
    }

    private File pickedFile;

    @Override
    public void onPicked(File file, boolean isPickVideo) {
        Log.e(TAG, ">>>onPicked");
        // Null or missing files are ignored. pickVideo is 1 for a video and 0 for a photo, while
        // onMultiPicked uses 2 for an image list.
        if (file != null && file.exists()) {
            pickedFile = file;
            Intent intent = new Intent();
            intent.setClass(getActivity(), WriteQuestionActivity.class);
            intent.putExtra("ask_content", mAskContent);
            intent.putExtra("pickedFilePath", pickedFile.getAbsolutePath());
            if (isPickVideo) {
                intent.putExtra("pickVideo", 1);

            } else {
                intent.putExtra("pickVideo", 0);

            }
            getParentFragment().startActivityForResult(intent, 3335);
        }
    }

    @Override
    public void onMultiPicked(List<String> imageList) {
        // An empty selection is ignored. The cast requires the picker to deliver an ArrayList.
        if (!imageList.isEmpty()) {
            Intent intent = new Intent(getActivity(), WriteQuestionActivity.class);
            intent.putStringArrayListExtra("imagesList", ((ArrayList<String>) imageList));
            intent.putExtra("pickVideo", 2);
            getParentFragment().startActivityForResult(intent, 3335);
        }
    }

    @Override
    public void onPickCancel() {
        Log.e(TAG, ">>>onPickCancel");
    }

    @Override
    public void onPickError(Exception error) {
        Log.e(TAG, ">>>" + error.getMessage());
    }

    /**
     * These EventBus handlers reload the list after an edit, a published draft, a login or a
     * logout. A login change also switches the hint and empty texts set in onLoadComplete.
     */
    public void onEvent(EditSomethingEvent event) {
        Log.e(TAG, ">>>EditSomethingEvent");
        onRefresh();
    }

    public void onEvent(PublishDraftEvent event) {
        Log.e(TAG, ">>>PublishDraftEvent");
        onRefresh();
    }

    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    /**
     * Returns 0 on a refresh, on an empty list, or when the last item is null, such as a list
     * holding only the header placeholder. Otherwise it returns the id of the last item, so a list
     * ending with question 512 passes 512 to the load-more request.
     */
    private int getLastId() {
        int lastId = 0;
        if (isLoadMore()) {
            if (getData().size() > 0) {
                Question question = getItem(getItemCount() - 1);
                if (question != null) {
                    lastId = question.getId();
                }
            }
        }
        return lastId;
    }

}
