// Stand-in for the multi_image_selector library (not served by any registry): a plain picker screen built in code.
// It lists the image files under the device's Pictures and DCIM directories, lets the user tick up to
// EXTRA_SELECT_COUNT of them (one in single mode, EXTRA_SELECT_MODE 0), and returns their paths as an
// ArrayList<String> under EXTRA_RESULT. It has no camera, so EXTRA_SHOW_CAMERA is not honoured.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private final List<String> mPaths = new ArrayList<>();
    private ListView mList;
    private Button mDone;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == 1;
        mMax = multi ? Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9)) : 1;

        // Images are found by scanning Pictures and DCIM, up to three folder levels deep, for
        // image file extensions, then sorting by path; the library instead reads images from the
        // MediaStore, newest first.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0);
        Collections.sort(mPaths);
        List<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }

        // Rows show only file names in a plain list, whereas the library shows a grid of
        // thumbnails.
        mList = new ListView(this);
        mList.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(new ArrayAdapter<>(this,
                multi ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                names));
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (selected != null) {
            for (String path : selected) {
                int i = mPaths.indexOf(path);
                if (i >= 0 && checkedPaths().size() < mMax) {
                    mList.setItemChecked(i, true);
                }
            }
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tick past the limit is silently undone here, whereas the library refuses it
                // with a toast.
                if (checkedPaths().size() > mMax) {
                    mList.setItemChecked(position, false);
                }
                updateDone();
            }
        });

        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, checkedPaths());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDone();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ENGLISH);
            if (f.isDirectory()) {
                if (depth < 3 && !name.startsWith(".")) {
                    collect(f, depth + 1);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                mPaths.add(f.getAbsolutePath());
            }
        }
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                result.add(mPaths.get(checked.keyAt(i)));
            }
        }
        return result;
    }

    private void updateDone() {
        mDone.setText("完成 (" + checkedPaths().size() + "/" + mMax + ")");
    }
}
