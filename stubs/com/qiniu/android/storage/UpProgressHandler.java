// Stand-in for the Qiniu upload SDK: told of an upload's progress (the app passes none).
package com.qiniu.android.storage;

public interface UpProgressHandler {
}
