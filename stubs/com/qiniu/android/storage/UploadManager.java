// Stand-in for the Qiniu upload SDK: its served build reaches only Qiniu's cloud, so this one puts the file into
// the app's API server stand-in: POST {the app's API base URL, ApiClient.getBaseUrl()}qiniu/upload?key=K&token=T
// with the file's bytes as body, off the main thread; then complete(key, info, response JSON or null) on the main
// looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.dranetor.app.api.ApiClient;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, completionHandler, options);
            }
        }, "qiniu-upload").start();
    }

    private void upload(String filePath, final String key, String token, final UpCompletionHandler handler,
                        UploadOptions options) {
        JSONObject response = null;
        try {
            String url = ApiClient.getBaseUrl() + "qiniu/upload?" + (key == null ? "" : "key=" + URLEncoder.encode(key, "UTF-8") + "&")
                    + "token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            File file = new File(filePath);
            conn.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                copy(in, out);
            }
            if (conn.getResponseCode() == 200) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, body);
                }
                response = new JSONObject(body.toString("UTF-8"));
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();    // the upload failed: the response stays null
        }
        final ResponseInfo info = new ResponseInfo();
        final JSONObject finalResponse = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, finalResponse);
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
