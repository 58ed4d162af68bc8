// Stand-in for the Umeng social SDK: an image to share, by URL/path or by drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
