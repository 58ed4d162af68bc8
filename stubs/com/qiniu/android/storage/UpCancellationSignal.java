// Stand-in for the Qiniu upload SDK: asked whether an upload is to be cancelled (the app passes none).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
}
