/*
 * Extends the library ViewUtils with visibility and error shortcuts, image loading through
 * Universal Image Loader, an avatar grid and keyboard show and hide. Every image setter here goes
 * through setImageUrl(url, view, options) with the shared OPTIONS, so avatars, URIs and files load
 * the same way. The Context arguments several setters take are not used.
 */
package com.dranetor.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.model.Person;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import cn.ixrira.util.Keyboard;

/**
 * 视图工具: 注入与显隐 (见 cn.ixrira.util.ViewUtils), 图片 (universal-image-loader), 输入框与键盘
 */
public class ViewUtils extends cn.ixrira.util.ViewUtils {

    /**
     * Shared display options turn on memory and disk caching and apply EXIF orientation when
     * decoding.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static void setVisible(View view, boolean visible) {
        setGone(view, !visible);
    }

    public static void setError(TextView view, String error) {
        view.setError(error);
    }

    public static View find(View view, int id) {
        return view.findViewById(id);
    }

    public static void setImageUrl(String url, ImageView imageView) {
        setImageUrl(url, imageView, null);
    }

    /** @param options 为 null 时用默认设置 */
    public static void setImageUrl(String url, ImageView imageView, DisplayImageOptions options) {
        // ImageLoader.getInstance() must have been initialised with a configuration before the
        // first call, or Universal Image Loader throws.
        ImageLoader.getInstance().displayImage(url, imageView, options != null ? options : OPTIONS);
    }

    public static void setAvatarUrl(String url, ImageView imageView) {
        setImageUrl(url, imageView, null);
    }

    public static void setImageURI(Context context, String uri, ImageView imageView) {
        setImageUrl(uri, imageView, null);
    }

    public static void setAvatarURI(Context context, String uri, ImageView imageView) {
        setImageUrl(uri, imageView, null);
    }

    public static void setImageFile(File file, ImageView imageView) {
        setImageUrl(file != null ? "file://" + file.getAbsolutePath() : null, imageView, null);
    }

    /** 在 gridView 中显示这些人的头像 */
    public static void setAddImageViews(GridView gridView, final List<Person> persons, final Context context) {
        // Avatars are 36dp squares, so on a density-3 screen they are 108px.
        final int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        // The adapter holds the given persons list itself, so the grid shows whatever that list
        // contains; each call replaces the grid's adapter.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return persons.size();
            }

            @Override
            public Object getItem(int position) {
                return persons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as a RoundedImageView, and the oval, cropped, sized
                // setup runs only for a new view. The avatar URL is set on every call so a reused
                // view shows the current person.
                RoundedImageView avatar = (RoundedImageView) convertView;
                if (avatar == null) {
                    avatar = new RoundedImageView(context);
                    avatar.setOval(true);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    avatar.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                setAvatarUrl(persons.get(position).getAvatar_url(), avatar);
                return avatar;
            }
        });
    }

    public static void openKeybord(EditText editText, Context context) {
        // Both keyboard helpers delegate to the library Keyboard class; their Context argument is
        // unused.
        Keyboard.showSoftInput(editText);
    }

    public static void closeKeybord(EditText editText, Context context) {
        Keyboard.hideSoftInput(editText);
    }
}
