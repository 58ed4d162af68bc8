/*
 * Uploads a local file to Qiniu storage under the given key with an upload token, then reports
 * success or failure through a callback.
 */
package com.dranetor.app.logic;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Locale;

import org.json.JSONObject;

public class UploadQiniuLogic {

    public interface UploadQiniuCallback {
        void onUploadQiniuSuccess(String key);
        void onUploadQiniuFailure();
    }

    public static void upLoadQiniu(String filePath, String cKey, String token, final UploadQiniuCallback callback) {
        // Each call builds a new UploadManager.
        UploadManager uploadManager = new UploadManager();
        UploadOptions uploadOptions = null;
        // Only paths ending in .mp3, matched case-insensitively, get options that set the MIME
        // type audio/mpeg; other files upload with null options.
        if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
            uploadOptions = new UploadOptions(null, "audio/mpeg", false, null, null);
        }
        uploadManager.put(filePath, cKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success depends only on a non-null JSON response; ResponseInfo is not checked,
                // and the key passed on is the one the handler receives.
                if (response != null) {
                    callback.onUploadQiniuSuccess(key);
                } else {
                    callback.onUploadQiniuFailure();
                }
            }
        }, uploadOptions);
    }
}
