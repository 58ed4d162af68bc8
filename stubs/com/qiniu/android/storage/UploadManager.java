// Stand-in for the Qiniu upload SDK: its served build reaches only Qiniu's cloud, so this one puts the file into
// the app's API server stand-in: POST {api_base_url}qiniu/upload?key=K&token=T with the file's bytes as body
// (setting "api_base_url", default http://127.0.0.1:8080/), off the main thread; then complete(key, info,
// response JSON or null) on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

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

import cn.ixrira.util.PreferenceUtils;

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

    private void upload(String filePath, String key, String token, final UpCompletionHandler handler,
                        UploadOptions options) {
        int status;
        String error = null;
        JSONObject response = null;
        String resultKey = key;
        try {
            if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                throw new Exception("cancelled by user");
            }
            String base = PreferenceUtils.getString("api_base_url", "http://127.0.0.1:8080/");
            if (base == null || base.length() == 0) {
                base = "http://127.0.0.1:8080/";
            }
            if (!base.endsWith("/")) {
                base += "/";
            }
            String url = base + "qiniu/upload?" + (key == null ? "" : "key=" + URLEncoder.encode(key, "UTF-8") + "&")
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
            status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
            }
            conn.disconnect();
            if (status == 200) {
                response = new JSONObject(body.toString("UTF-8"));
                if (options != null && options.progressHandler != null) {
                    options.progressHandler.progress(resultKey, 1.0);
                }
            } else {
                error = body.size() > 0 ? body.toString("UTF-8") : "HTTP " + status;
            }
        } catch (Exception e) {
            status = -1;
            error = e.toString();
            response = null;
        }
        final ResponseInfo info = new ResponseInfo(status, error);
        final String finalKey = resultKey;
        final JSONObject finalResponse = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(finalKey, info, finalResponse);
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
