// Stand-in for the Qiniu upload SDK: told when an upload ends; response is the server's JSON, or null on failure.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
