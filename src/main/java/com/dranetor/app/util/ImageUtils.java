/*
 * Shrinks a photo file into a new JPEG copy in the cache directory, and gets a small first-frame
 * thumbnail for a video file.
 */
package com.dranetor.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * 把图片缩小到长边不超过 1280px, 存为 JPEG 副本, 返回副本路径 (无法解码时返回原路径)
     */
    public static String createThumbnail(Activity activity, String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. An
        // unreadable file leaves them non-positive, so the source path is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return srcPath;
        }
        int sample = 1;
        // The sample size doubles only while the decoded long side would stay at 1280 or more. For
        // a 5000px side, 5000/2 = 2500 keeps going, but 5000/4 = 1250 stops, so sample is 2 and
        // decoding yields 2500px.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Exact scaling finishes the shrink: at 2500px the scale is 0.512, so 2500x1875 becomes
        // 1280x960. An image already within 1280 keeps scale 1 and is only re-encoded.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // Timestamped names keep every earlier copy; nothing in this method deletes them. JPEG
        // quality is 85, and the bitmap is recycled in finally whether or not writing succeeds.
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (IOException e) {
            return srcPath;
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /**
     * 视频第一帧缩略图
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
