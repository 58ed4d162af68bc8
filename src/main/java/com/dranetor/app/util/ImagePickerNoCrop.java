/*
 * Lets a user take or choose one photo or video, or several images through the
 * multi_image_selector library's MultiImageSelectorActivity, and reports the result to a
 * MediaPickerListener with no crop step. Launch methods start an Activity under one of two request
 * codes; the host must pass its onActivityResult calls here, and that method tells single image,
 * video and multi-select results apart by looking at the result intent. The camera target file
 * stays in mTempImage between launch and result, and a new camera launch replaces it. Single
 * gallery images pass through ImageUtils.createThumbnail, while videos and camera files are
 * returned at their own path.
 */
package com.dranetor.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.ixrira.util.TextUtils;

import com.dranetor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImagePickerNoCrop {

  public final static String TAG = ImagePickerNoCrop.class
      .getSimpleName();

  private Fragment mFragment;

  private Context mContext;

  /**
   * May be null; each callback site checks it first.
   */
  private MediaPickerListener mListener;

  /**
   * The multi-select launches also use PICK_IMAGE_FROM_ALBUM, so onActivityResult separates them
   * from plain gallery picks by the presence of EXTRA_RESULT.
   */
  public static final int PICK_IMAGE_FROM_CAMERA = 601;
  public static final int PICK_IMAGE_FROM_ALBUM = 602;

  private Uri outputUri = null;
  private File mTempImage;

  File image = null;

  public ImagePickerNoCrop(Context context, MediaPickerListener listener) {
    this.mContext = context;
    this.mListener = listener;
  }

  public ImagePickerNoCrop(Fragment fragment, MediaPickerListener listener) {
    this.mFragment = fragment;
    this.mListener = listener;
  }

  public void pick() {
    // A Context-built instance casts mContext to Activity, so it must be one.
    final Activity activity = mContext != null ? (Activity) mContext : mFragment.getActivity();
    final CharSequence[] items = {
        activity.getString(R.string.pick_image_camera)
        , activity.getString(R.string.pick_image_album)
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.pick_image_title)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (null != mListener) {
              mListener.onPickCancel();
            }
          }
        }).setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's index in items: 0 is the camera entry, 1 the gallery
            // entry.
            switch (which) {
              case 0:
                if (mContext != null) {
                  pickImageFromCamera(activity);
                } else {
                  pickImageFromCamera(mFragment);
                }
                break;
              case 1:
                if (mContext != null) {
                  pickImageFromAlbum(activity);
                } else {
                  pickImageFromAlbum(mFragment);
                }
                break;
            }
          }
        });
    builder.show();
  }

  /**
   * 从相机获取图片
   */
  public void pickImageFromCamera(@NonNull Activity activity) {
    // The file name is built from the current time in milliseconds; EXTRA_OUTPUT below makes the
    // camera write there, and onActivityResult reads mTempImage back.
    mTempImage = new File(activity.getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
    Uri outputUri = Uri.fromFile(mTempImage);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    activity.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
  }

  /**
   * 从相机获取图片
   */
  public void pickImageFromCamera(@NonNull Fragment fragment) {
    mTempImage = new File(fragment.getActivity().getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
    Uri outputUri = Uri.fromFile(mTempImage);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    fragment.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
  }

  /**
   * 从相机获取图片或者视频
   */
  public void pickImageFromCamera(@NonNull Fragment fragment, String action) {
    // Only ACTION_IMAGE_CAPTURE gets a .jpg target; any other action, such as
    // MediaStore.ACTION_VIDEO_CAPTURE, gets .mp4, and onActivityResult later treats a path
    // containing ".mp4" as a video.
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
      mTempImage = new File(fragment.getActivity().getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
    } else {
      mTempImage = new File(fragment.getActivity().getExternalFilesDir(null), String.format("tmp_%d.mp4", Calendar.getInstance().getTimeInMillis()));
    }
    Uri outputUri = Uri.fromFile(mTempImage);

    Intent intent = new Intent(action);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    fragment.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
  }

  /**
   * 从相机获取图片或者视频
   */
  public void pickImageFromCamera(@NonNull Activity activity, String action) {
    // Activity version of the action-based launch; same .jpg or .mp4 choice and same request code.
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
      mTempImage = new File(activity.getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
    } else {
      mTempImage = new File(activity.getExternalFilesDir(null), String.format("tmp_%d.mp4", Calendar.getInstance().getTimeInMillis()));
    }
    Uri outputUri = Uri.fromFile(mTempImage);

    Intent intent = new Intent(action);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    activity.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
  }

  /**
   * 从相册获取图片
   */
  public void pickImageFromAlbum(@NonNull Activity activity) {
    // 图库选取图片
    Intent target = new Intent(Intent.ACTION_PICK);
    // This Activity overload asks for images only.
    target.setType("image/*");
    Intent chooser = Intent.createChooser(target, activity.getString(R.string.pick_image_title));
    activity.startActivityForResult(chooser, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * 从相册获取图片
   */
  public void pickImageFromAlbum(@NonNull Fragment fragment) {
    // 图库选取图片
    Intent target = new Intent(Intent.ACTION_PICK);
    // Unlike the Activity overload, this passes the same combined image and video type string as
    // pickImageOrVideoFromAlbum.
    target.setType("image/*, video/*");
    Intent chooser = Intent.createChooser(target, fragment.getActivity().getString(R.string.pick_image_title));

    fragment.startActivityForResult(chooser, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * 从相册获取图片或者视频
   */
  public void pickImageOrVideoFromAlbum(@NonNull Activity activity) {
    // 图库选取图片
    Intent target = new Intent(Intent.ACTION_PICK);
    target.setType("image/*, video/*");
    Intent chooser = Intent.createChooser(target, activity.getString(R.string.pick_image_title));
    activity.startActivityForResult(chooser, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * Opens the multi-select screen with up to 9 picks, select mode value 1 and a camera tile; the
   * chosen paths come back as the EXTRA_RESULT string list.
   */
  public void pickMultiImageFromAlbum(@NonNull Fragment fragment) {
    // 可选中数量
    int maxNum = 9;
    int selectedMode = 1;

    boolean showCamera = true;

    Intent intent = new Intent(fragment.getActivity(), MultiImageSelectorActivity.class);

    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);

    fragment.startActivityForResult(intent, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * Same multi-select screen, with the given paths marked as already selected; a null or empty
   * list just leaves that extra out.
   */
  public void editMultiImage(@NonNull Activity activity, ArrayList<String> list) {
    // 可选中数量
    int maxNum = 9;
    int selectedMode = 1;

    boolean showCamera = true;

    Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);

    //默认选择的文件
    if (null != list && list.size() > 0) {
      intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, list);
    }

    activity.startActivityForResult(intent, PICK_IMAGE_FROM_ALBUM);
  }


  /**
   * onActivityResult。图片选取的返回
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PICK_IMAGE_FROM_CAMERA || requestCode == PICK_IMAGE_FROM_ALBUM) {
      if (resultCode == Activity.RESULT_OK) {
        // Local variable; this method never reads or sets the image field.
        File image = null;
        List<String> imagesList = new ArrayList<>();
        switch (requestCode) {
          case PICK_IMAGE_FROM_CAMERA:
            image = mTempImage;
            break;
          case PICK_IMAGE_FROM_ALBUM:
            if (data.hasExtra(MultiImageSelectorActivity.EXTRA_RESULT)) {

              // Paths are passed on as given, without checking that the files exist.
              imagesList.addAll(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));

            } else if (data.getData().toString().contains("image")) {
              image = getImageFileFromMediaStore((mContext != null ? mContext : mFragment.getActivity()), data.getData());
            } else if (data.getData().toString().contains("video")) {
              image = getVideoFileFromMediaStore((mContext != null ? mContext : mFragment.getActivity()), data.getData());
            }

            break;
        }

        String path = null;
        boolean isPickVideo = false;

        if (image != null && image.exists()) {
          if (requestCode == PICK_IMAGE_FROM_ALBUM) {
            if (data.getData().toString().contains("image")) {
              // Gallery images are replaced by a thumbnail copy, while gallery videos keep their
              // original path.
              path = ImageUtils.createThumbnail(mContext != null ? (Activity) mContext : mFragment.getActivity(), image.getAbsolutePath());
            } else if (data.getData().toString().contains("video")) {
              path = image.getAbsolutePath();
              isPickVideo = true;
            }
          } else if (requestCode == PICK_IMAGE_FROM_CAMERA) {
            path = image.getAbsolutePath();
            // The .mp4 suffix set by the action-based camera launch marks a recorded video.
            if (path.contains(".mp4")) {
              isPickVideo = true;
            } else {
              isPickVideo = false;
            }
          }

          File img = new File(path);
          if (img.exists()) {
            if (mListener != null) mListener.onPicked(img, isPickVideo);
          } else {
            if (mListener != null)
              mListener.onPickError(new NullPointerException("文件不存在！！！"));
          }
        } else if (!imagesList.isEmpty()) {
          if (mListener != null) mListener.onMultiPicked(imagesList);
        } else {
          if (mListener != null) mListener.onPickError(new NullPointerException("文件不存在！！！"));
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        if (mListener != null) mListener.onPickCancel();
      } else {
        if (mListener != null) mListener.onPickError(new Exception("未知错误"));
      }
    }
  }

  /**
   * 从媒体库返回相片文件
   */
  public static File getImageFileFromMediaStore(@NonNull Context context, @Nullable Uri uri) {
    // Reads the image DATA column of the first row and wraps it in a File; returns null when the
    // cursor is null, has no rows, or yields an empty path.
    File file = null;
    String imagePath = "";
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

    if (cursor != null) {
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        imagePath = cursor.getString(column_index);
      }
      cursor.close();
    }

    if (!TextUtils.isEmpty(imagePath)) {
      file = new File(imagePath);
    }

    return file;
  }

  /**
   * Same lookup as getImageFileFromMediaStore, but reads the video DATA column.
   */
  public static File getVideoFileFromMediaStore(@NonNull Context context, @Nullable Uri uri) {
    File file = null;
    String videoPath = "";
    String[] proj = {MediaStore.Video.Media.DATA};
    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

    if (cursor != null) {
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        videoPath = cursor.getString(column_index);
      }
      cursor.close();
    }

    if (!TextUtils.isEmpty(videoPath)) {
      file = new File(videoPath);
    }

    return file;
  }

  /**
   * 图片选取结果监听器
   */
  public interface MediaPickerListener {

    void onPickCancel();

    void onPicked(File image, boolean isVideo);

    void onMultiPicked(List<String> selectPath);

    void onPickError(Exception e);
  }
}
