// Stand-in for the Qiniu upload SDK: asked whether an upload is to be cancelled.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
