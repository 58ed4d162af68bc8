/*
 * Lets a user choose a picture from the camera or the gallery, shrinks it through
 * ImageUtils.createThumbnail, sends that copy to the system crop screen for a square 255-pixel
 * result, and hands the saved JPEG to an ImagePickerListener. Work is split into a launch step
 * (pick or one of the pickImageFrom methods) and a result step: the host Activity or Fragment must
 * pass its onActivityResult calls to this object. The camera target file and the chosen source
 * file stay in fields between those calls, and a new launch replaces them. The constructor used
 * decides whether an Activity (the Context) or a Fragment starts each screen.
 */
package com.dranetor.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.ixrira.util.TextUtils;

import com.dranetor.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ImagePicker {

  public final static String TAG = ImagePicker.class.getSimpleName();

  /**
   * Only one of mFragment and mContext is set, by the constructor used; every method tests
   * mContext != null to pick the Activity path, else falls back to the Fragment.
   */
  private Fragment mFragment;

  private Context mContext;

  /**
   * May be null; each callback site checks it first.
   */
  private ImagePickerListener mListener;

  /**
   * onActivityResult matches these codes to tell the camera, gallery and crop launches apart, so
   * the host must pass results through with the code unchanged.
   */
  public static final int PICK_IMAGE_FROM_CAMERA = 601;
  public static final int PICK_IMAGE_FROM_ALBUM = 602;
  public static final int PICK_IMAGE_CROP_IMAGE = 603;
  
  private Uri outputUri = null;
  /**
   * File the camera app is told to write to; the camera branch of onActivityResult reads it back
   * because the result intent carries no image.
   */
  private File mTempImage;

  /**
   * Source file from the last camera or gallery result; the later crop result reuses it to build
   * the output path, so a crop result with no earlier pick reports an error.
   */
  File image = null;


  /**
   * The context is cast to Activity in pick and onActivityResult, so it must be an Activity.
   */
  public ImagePicker(Context context, ImagePickerListener listener) {
    this.mContext = context;
    this.mListener = listener;
  }

  public ImagePicker(Fragment fragment, ImagePickerListener listener) {
    this.mFragment = fragment;
    this.mListener = listener;
  }

  public void pick() {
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
    // The name comes from the current time in milliseconds, e.g. tmp_123456.jpg, inside the app's
    // external files directory.
    mTempImage = new File(activity.getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
    Uri outputUri = Uri.fromFile(mTempImage);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // EXTRA_OUTPUT makes the camera app write the full picture to mTempImage instead of returning
    // it in the intent.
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
   * 从相册获取图片
   */
  public void pickImageFromAlbum(@NonNull Activity activity) {
    // 图库选取图片
    Intent target = new Intent(Intent.ACTION_PICK);
    target.setType("image/*");
    // The chooser lets the user pick which gallery app answers the ACTION_PICK request.
    Intent chooser = Intent.createChooser(target, activity.getString(R.string.pick_image_title));
    activity.startActivityForResult(chooser, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * 从相册获取图片
   */
  public void pickImageFromAlbum(@NonNull Fragment fragment) {
    // 图库选取图片
    Intent target = new Intent(Intent.ACTION_PICK);
    target.setType("image/*");
    Intent chooser = Intent.createChooser(target, fragment.getActivity().getString(R.string.pick_image_title));

    fragment.startActivityForResult(chooser, PICK_IMAGE_FROM_ALBUM);
  }

  /**
   * Android原来自带的系统裁剪功能(Intent)
   */
  private void startPhotoZoom(Activity activity, Uri uri, int size) {
    if (uri != null) {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      intent.putExtra("crop", "true");//可裁剪

      // 裁剪框的比例，1：1
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      // 裁剪后输出图片的尺寸大小
      intent.putExtra("outputX", size);
      intent.putExtra("outputY", size);
      intent.putExtra("return-data", true);
      activity.startActivityForResult(intent, PICK_IMAGE_CROP_IMAGE);
    }
  }
  
  /**
   * Same crop launch, started from the Fragment so the result is delivered to it.
   */
  private void startPhotoZoom(Fragment fragment, Uri uri, int size) {
    if (uri != null) {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      intent.putExtra("crop", "true");//可裁剪

      // 裁剪框的比例，1：1
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      // 裁剪后输出图片的尺寸大小
      intent.putExtra("outputX", size);
      intent.putExtra("outputY", size);
      intent.putExtra("return-data", true);
      fragment.startActivityForResult(intent, PICK_IMAGE_CROP_IMAGE);
    }
  }

  /**
   * onActivityResult。图片选取的返回
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PICK_IMAGE_FROM_CAMERA || requestCode == PICK_IMAGE_FROM_ALBUM) {
      if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
          case PICK_IMAGE_FROM_CAMERA:
            image = mTempImage;
            break;
          case PICK_IMAGE_FROM_ALBUM:
            // Turns the gallery content URI into a file path through the media store.
            image = getImageFileFromMediaStore((mContext != null ? mContext : mFragment.getActivity()), data.getData());
            break;
        }

        if (image != null && image.exists()) {
          // The crop screen gets the thumbnail copy, not the original file.
          String path = ImageUtils.createThumbnail(mContext != null ? (Activity) mContext : mFragment.getActivity(), image.getAbsolutePath());
          File img = new File(path);
          if (img.exists()) {
            if (mContext != null) {
              Activity activity = (Activity) mContext;
              // 255 is the fixed crop size, so the final image is 255 by 255 pixels.
              startPhotoZoom(activity, Uri.fromFile(img), 255);
            } else {
              startPhotoZoom(mFragment, Uri.fromFile(img), 255);
            }
          } else {
            if (mListener != null) mListener.onPickError(new NullPointerException("文件不存在！！！"));
          }
        } else {
          if (mListener != null) mListener.onPickError(new NullPointerException("文件不存在！！！"));
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        if (mListener != null) mListener.onPickCancel();
      } else {
        if (mListener != null) mListener.onPickError(new Exception("未知错误"));
      }
    } else if (requestCode == PICK_IMAGE_CROP_IMAGE) {
      if (resultCode == Activity.RESULT_OK) {
        // The bitmap arrives in the "data" extra because startPhotoZoom asked for return-data.
        Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (bitmap == null || image == null) {
          if (mListener != null) mListener.onPickError(new NullPointerException("文件不存在！！！"));
          return;
        }
        // The output path comes from calling createThumbnail again on the same source image; the
        // cropped bitmap is then written over that file.
        File sdcardTempFile = new File(ImageUtils.createThumbnail(mContext != null ? (Activity) mContext : mFragment.getActivity(), image.getAbsolutePath()));

        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(sdcardTempFile);
          // Saves as JPEG at quality 100.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          // Clearing the file makes the check below report an error instead of calling onPicked.
          sdcardTempFile = null;
        } finally {
          if (null != fos) {
            try {
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        if (sdcardTempFile != null) {
          Log.e("sda", sdcardTempFile.getAbsolutePath());
          if (null != mListener) {
            mListener.onPicked(sdcardTempFile);
          }
        } else {
          if (null != mListener) mListener.onPickError(new NullPointerException("文件不存在！！！"));
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        if (mListener != null) mListener.onPickCancel();
      } else {
        if (mListener != null) mListener.onPickError(new Exception("未知错误"));
      }
    } else {
      // Any request code this class did not launch also produces onPickError, so every forwarded
      // result gets a callback.
      if (mListener != null) mListener.onPickError(new NullPointerException("文件不存在！！！"));
    }
  }

  /**
   * 从媒体库返回相片文件
   */
  public static File getImageFileFromMediaStore(@NonNull Context context, @Nullable Uri uri) {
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
   * 图片选取结果监听器
   */
  public interface ImagePickerListener {

    void onPickCancel();

    void onPicked(File image);

    void onPickError(Exception e);
  }
}
