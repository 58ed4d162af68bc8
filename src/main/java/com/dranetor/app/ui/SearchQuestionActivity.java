/*
 * Search picker screen that returns a keyword or a question type to the activity that started it,
 * as extras on a result intent. onCreate wires the controls and calls restartLoader; the loaded
 * types are then laid out as square tiles in a flow layout. The search button returns the typed
 * keyword with type id 0 and an empty name. A tile returns its own type id and name. Closing
 * through the close button, back key or tap area finishes the screen with no animation.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.Type;
import com.dranetor.app.ui.base.LoaderActivity;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.TextUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

public class SearchQuestionActivity extends LoaderActivity<Void, Result<ArrayList<Type>>> implements View.OnClickListener,TextView.OnEditorActionListener {
    @ViewById(R.id.search)
    private ImageView mSearch;

    @ViewById(R.id.close_btn)
    private ImageView mClose;

    @ViewById(R.id.keyword)
    private EditText mKeyword;


    @ViewById(R.id.types)
    private FlowLayout types;
    @ViewById(R.id.tap_close_view)
    private View tap_close_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_question);
        mSearch.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // Reacts on ACTION_DOWN and returns false, so the touch is not consumed and the view still
        // sees later events.
        tap_close_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    onBackPressed();
                    overridePendingTransition(0, 0);
                }
                return false;
            }
        });
        mKeyword.setOnEditorActionListener(this);
        restartLoader();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the search button sets a result; any other clicked view, such as the close button,
        // just finishes with no result set.
        switch (v.getId()){
            case R.id.search:
                String keyword = mKeyword.getText().toString();
                intent.putExtra("search_type_id",0);
                intent.putExtra("search_type_name","");
                intent.putExtra("search_keyword",keyword);
                setResult(RESULT_OK,intent);
                break;
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            overridePendingTransition(0, 0);
        }
        // Back is handled above and then still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits only on the keyboard's search action and only for non-empty text, whereas the
        // search button itself submits even empty text; returning true consumes every editor
        // action.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            mKeyword.setError(null);
            String keyword = mKeyword.getText().toString();
            if(!TextUtils.isEmpty(keyword)){
                onClick(mSearch);
            }
        }
        return true;
    }

    @Override
    public Result<ArrayList<Type>> loadInBackground() throws Exception {
        // If type set 1 returns no data, the load falls back to set 0 and returns that result even
        // if it is also empty.
        Result<ArrayList<Type>> r = QuestionLogic.getQuestionTypes(1);
        if(r.getData().isEmpty()){
            r = QuestionLogic.getQuestionTypes(0);
        }
        return r;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Type>> data) {
        DisplayMetrics dm = getResources().getDisplayMetrics();


        // Clears earlier tiles so a repeated load does not add duplicates.
        types.removeAllViews();
        // Fits seven tiles per row: screen width minus an 8dp margin and seven 8dp gaps, divided
        // by 7. With 1080px and 24px per 8dp: (1080 - 24 - 168) / 7 ≈ 126.9, cast to 126px.
        float minWidth = (dm.widthPixels - DensityUtil.dip2px(this, 8) - DensityUtil.dip2px(this,8)*7)/7f;
        if(data.isSuccess()){
            // The keyword is read once, when the tiles are built, so each tile returns that text
            // and not what is typed later.
            final String keyword = mKeyword.getText().toString();
            for(final Type type : data.getData()){

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,FlowLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout view= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.type_item,null);
                view.setLayoutParams(layoutParams);

                TextView typeName = (TextView) view.findViewById(R.id.type_name);

                typeName.setMinimumWidth((int) minWidth);
                // Using the width as the minimum height as well keeps each tile at least square.
                typeName.setMinimumHeight((int) minWidth);
                typeName.setText(type.getName());
                typeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("search_type_id",type.getId());
                        intent.putExtra("search_type_name",type.getName());
                        intent.putExtra("search_keyword",keyword);
                        setResult(RESULT_OK,intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
                types.addView(view);
            }
        }
    }
}
