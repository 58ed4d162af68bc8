// Stand-in for the Qiniu upload SDK: the options of one upload (the app sets only the MIME type).
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final String mimeType;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // Only the MIME type is kept. Qiniu's class also uses the other four arguments.
        this.mimeType = mimeType;
    }
}
