// Stand-in for the Qiniu upload SDK (its served build reaches only Qiniu's cloud): the outcome of an upload, handed
// to UpCompletionHandler (the app reads nothing of it: success is a non-null response).
package com.qiniu.android.http;

public class ResponseInfo {
}
