/*
 * Shows a swipeable, full-screen gallery of image URLs with a page counter. The activity reads
 * full-image URLs and optional thumbnail URLs from its launching intent, which it accepts under
 * several extra keys. It checks that any thumbnails pair one-to-one with the images, then hands
 * both lists to a pager adapter. The adapter builds one fragment per image and passes its URLs
 * through fragment arguments. Each fragment loads the thumbnail and then the full image into a
 * zoomable view, shows download progress, and closes the activity when the photo is tapped.
 */
package com.dranetor.app.ui.photoview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.ViewUtils;

import com.dranetor.app.R;
import com.dranetor.app.model.QuestionImage;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.util.TextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {

    private final String TAG = PhotoViewActivity.class.getSimpleName();

    /**
     * Intent extra keys: a String array of thumbnail URLs, a String array of full-image URLs, and
     * the int index of the page to open first.
     */
    public static final String PHOTO_VIEW_THUMBS = "photoview_thumbs";

    public static final String PHOTO_VIEW_IMAGES = "photoview_images";

    public static final String PHOTO_VIEW_CURRENT = "photoview_current";

    /**
     * Parallel lists: thumbs is either empty or as long as images, and index i of one matches
     * index i of the other. Both lists are handed to the adapter by reference.
     */
    private ArrayList<String> thumbs = new ArrayList<String>();
    private ArrayList<String> images = new ArrayList<String>();

    private int currentItem = 0;
    private boolean isDown = false;

    private PhotoAdapter mPhotoAdapter;

    @ViewById(R.id.viewpager)
    private HackyViewPager mViewPager;

    @ViewById(R.id.indicator)
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars are set only from KitKat on, and any exception
        // while setting them is ignored so the viewer still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_photo_view);
        // Thumbnails are optional: if the array is absent, the exception is swallowed and thumbs
        // stays empty.
        try {
            thumbs.addAll(Arrays.asList(getIntent().getExtras().getStringArray(PHOTO_VIEW_THUMBS)));
        } catch (Exception ignored) {
        }
        Bundle extras = getIntent().getExtras();
        // Images come from one of three sources, checked in this order: the String array key; a
        // serialized list of QuestionImage objects, which also fills thumbs; or a serialized
        // String list under "image_urls", or else "extra_photos".
        if (extras.containsKey(PHOTO_VIEW_IMAGES)) {
            images.addAll(Arrays.asList(extras.getStringArray(PHOTO_VIEW_IMAGES)));
        } else if (extras.containsKey("imagesList")) { // 原 GalleryActivity 的调用者
            for (QuestionImage image : (List<QuestionImage>) extras.getSerializable("imagesList")) {
                thumbs.add(image.getCover_thumb_url());
                images.add(image.getCover_url());
            }
        } else { // 原 ImagePagerActivity / ShowImageActivity 的调用者
            images.addAll((List<String>) extras.getSerializable(extras.containsKey("image_urls") ? "image_urls" : "extra_photos"));
        }
        // The start page falls back through four keys and ends at 0. For example, with only
        // "image_index" = 3 set, currentItem becomes 3.
        currentItem = extras.getInt(PHOTO_VIEW_CURRENT, extras.getInt("image_index", extras.getInt("currentImage", extras.getInt("extra_photos_index"))));

        // Enforces the pairing rule: 3 thumbnails for 4 images throws, while 0 thumbnails is
        // allowed.
        if (thumbs.size() != 0 && thumbs.size() != images.size()) {
            throw new IllegalArgumentException("缩略图可以为空，如是有缩略图，请保证和原始图一一对应");
        }

        mPhotoAdapter = new PhotoAdapter(getSupportFragmentManager(), thumbs, images);

        mViewPager.setAdapter(mPhotoAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based, so position 0 of 5 images reads "1/5".
                indicator.setText(String.format("%d/%d", position + 1, images.size()));
            }
        });
        mViewPager.setCurrentItem(currentItem);

        // Sets the counter for the start page directly instead of relying on the page-change
        // listener.
        indicator.setText(String.format("%d/%d", currentItem + 1, images.size()));
    }

    public static class PhotoAdapter extends FragmentPagerAdapter {

        private ArrayList<String> thumbs;
        private ArrayList<String> images;

        public PhotoAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the caller's lists by reference. getCount follows images, so thumbs must be empty
         * or at least as long.
         */
        public PhotoAdapter(FragmentManager fm, ArrayList<String> thumbs, ArrayList<String> images) {
            super(fm);
            this.thumbs = thumbs;
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // When there are no thumbnails, thumbs.get throws and thumb stays the empty string.
            String thumb = "";
            String image = images.get(position);

            try {
                thumb = thumbs.get(position);
            } catch (IndexOutOfBoundsException ignored) {
            }

            // FragmentPagerAdapter calls getItem only for pages whose fragment it has not already
            // created and kept.
            return PhotoFragment.newInstance(thumb, image);
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    public static class PhotoFragment extends BaseFragment {
        @ViewById(R.id.photo)
        private PhotoView photo;

        @ViewById(R.id.progress)
        private ProgressBar progress;

        private String thumbImageUrl;

        private String imageUrl;

        /**
         * The URLs travel in the arguments Bundle, which Android restores when it recreates the
         * fragment through its no-argument constructor.
         */
        public static PhotoFragment newInstance(String thumbImageUrl, String imageUrl) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("thumb_image_url", thumbImageUrl);
            args.putString("image_url", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View currentView = inflater.inflate(R.layout.activity_photo_view_item, container, false);
            PhotoView photoView = (PhotoView) currentView.findViewById(R.id.photo);
            // Tapping the photo closes the whole viewer, not just this page.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            return currentView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            thumbImageUrl = getArguments().getString("thumb_image_url");
            imageUrl = getArguments().getString("image_url");
            // The launcher icon is shown while loading, on failure and for an empty URI, and
            // downloads are cached on disk.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .cacheOnDisk(true)
                    .build();

            // The thumbnail is requested first, then the full image goes into the same PhotoView.
            // Only the full image's request drives the progress bar.
            if (!TextUtils.isEmpty(thumbImageUrl)) {
                ImageLoader.getInstance().displayImage(thumbImageUrl, photo, displayImageOptions);
            }

            ImageLoader.getInstance().displayImage(imageUrl, photo, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Passes false when loading starts and true in each of the three ending
                    // callbacks, so a load that fails, completes or is cancelled resets the bar
                    // the same way.
                    ViewUtils.setGone(progress, false);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ViewUtils.setGone(progress, true);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ViewUtils.setGone(progress, true);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    ViewUtils.setGone(progress, true);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The maximum is reset on every update to the reported total, so a current of
                    // 512 against a total of 2048 fills a quarter of the bar.
                    progress.setMax(total);
                    progress.setProgress(current);
                }
            });
        }
    }
}
