/*
 * Shows a private conversation with one user as a paged list and lets the current user send new
 * messages into it. The other user's id, name and JSON profile arrive as intent extras, and
 * onCreate reads them before initLoader and initView. Pages are fetched in onLoadInBackground
 * using the `page` counter, and onLoadComplete puts each loaded page in front of the list, while
 * sent messages are appended at the end. Each row is typed by whether its sender id equals the
 * current user's id, which picks the left or right layout and the user shown beside it.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Message;
import com.dranetor.app.model.PrivateMessageModel;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.PrivateMessageViewHolder;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivateMessageActivity extends ListActivity<PrivateMessageViewHolder, PrivateMessageModel, Result<ArrayList<PrivateMessageModel>>> {

    /**
     * Row view types: 0 for messages from the other user, inflated from the left layout, and 1 for
     * the current user's messages, inflated from the right layout.
     */
    private static final int VIEW_TYPE_HIS_MESSAGE = 0;
    private static final int VIEW_TYPE_MINE_MESSAGE = 1;

    private int mUserId;
    private String mUserName = "";
    private User mUser;
    /**
     * Next page number to request; it starts at 0 and is only advanced after a successful load.
     */
    private int page;

    @ViewById(R.id.edit_content)
    private EditText mEditContent;
    @ViewById(R.id.btn_save)
    private ImageButton mIbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_message);
        mUserId = getIntent().getIntExtra("extra_user_id", 0);
        mUserName = getIntent().getStringExtra("extra_user_name");
        // The other user's profile, used as the recipient on locally built sent messages.
        mUser = User.parse(getIntent().getStringExtra("extra_user"));

        // getStringExtra returns null when the extra is absent, so the title is only set when a
        // name was passed.
        if (mUserName != null) {
            setTitle(mUserName);
        }

        initLoader();

        initView();
    }

    private void initView() {
        mIbSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input of only spaces counts as empty and no request is sent.
                String content = mEditContent.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(PrivateMessageActivity.this, "请输入内容后再发送", Toast.LENGTH_SHORT).show();
                } else {
                    Call<Result<Message>> call = API.sendMessage(mUserId, content);
                    call.enqueue(new Callback<Result<Message>>() {

                        @Override
                        public void onResponse(Call<Result<Message>> call,
                                               Response<Result<Message>> response) {
                            if (!ErrorUtils.isSuccessful(PrivateMessageActivity.this, response)) {
                                return;
                            }
                            Result<Message> result = response.body();
                            if (result.isSuccess()) {

                                Message message = response.body().getData();

                                // The server's returned message becomes a local row instead of a
                                // reload, with the current user as sender and this conversation's
                                // user as recipient. It is appended at the bottom, then the list
                                // is refreshed, the input cleared and the keyboard hidden.
                                PrivateMessageModel pMessage = new PrivateMessageModel();
                                pMessage.setFrom_user(Auth.getCurrentUser());
                                pMessage.setTo_user(mUser);
                                pMessage.setContent(message.getContent());
                                pMessage.setFrom_user_id(Auth.getCurrentUserId());
                                pMessage.setTo_user_id(mUserId);
                                pMessage.setCreated_at(message.getCreated_at());
                                getItemsSource().add(pMessage);
                                getAdapter().notifyDataSetChanged();
                                mEditContent.setText("");
                                ViewUtils.closeKeybord(mEditContent, PrivateMessageActivity.this);

                            } else {
                                ErrorUtils.show(PrivateMessageActivity.this, result.getErrors());
                            }
                        }

                        @Override
                        public void onFailure(Call<Result<Message>> call, Throwable t) {
                            ErrorUtils.show(PrivateMessageActivity.this, t);
                        }
                    });

                    addHttpCall(call);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the row's sender id with the current user's id: a message from id 7 while the
        // current user is 7 gets VIEW_TYPE_MINE_MESSAGE, and any other sender gets
        // VIEW_TYPE_HIS_MESSAGE.
        if (getItemsSource().get(position).getFrom_user_id() == Auth.getCurrentUserId())
            return VIEW_TYPE_MINE_MESSAGE;
        else
            return VIEW_TYPE_HIS_MESSAGE;
    }

    @Override
    public PrivateMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        PrivateMessageViewHolder holder;

        if (viewType == VIEW_TYPE_HIS_MESSAGE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_private_message_left, parent, false);
            holder = new PrivateMessageViewHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_private_message_right, parent, false);
            holder = new PrivateMessageViewHolder(itemView, this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(PrivateMessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The other user's messages are bound with their own sender object, while the current
        // user's messages use Auth.getCurrentUser(), so each side shows its own profile.
        if (getItemViewType(position) == VIEW_TYPE_HIS_MESSAGE)
            holder.bind(getItem(position), getItem(position).getFrom_user());
        else
            holder.bind(getItem(position), Auth.getCurrentUser());
    }

    @Override
    public Result<ArrayList<PrivateMessageModel>> onLoadInBackground() throws Exception {
        // The request runs synchronously on the loader's background path. On an HTTP error body()
        // is null, and onLoadComplete then makes no list changes.
        Response<Result<ArrayList<PrivateMessageModel>>> response = API.listMessages(mUserId, page).execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<PrivateMessageModel>> data) {
        if (data != null) {
            // Pagination is stored before isFirstPage is asked, and the list is cleared on the
            // first page even when the result is not a success.
            setPagination(data.getPagination());
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                // Example: with [C, D] shown and a loaded page [A, B], the list becomes [A, B, C,
                // D]. The loaded list itself serves as the buffer and is then copied back into the
                // items source.
                page++;
                // the loaded page goes in front of the messages already shown
                List<PrivateMessageModel> items = data.getData();
                items.addAll(getItemsSource());
                getItemsSource().clear();
                getItemsSource().addAll(items);
            }
        }
        // Called in every case, including a null result, so the refresh state always ends.
        super.onRefreshComplete();
    }
}
