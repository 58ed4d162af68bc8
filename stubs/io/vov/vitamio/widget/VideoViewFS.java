// Stand-in for the app's customised Vitamio fork: the full-screen VideoView. Its controller's zoom button asks
// for onZoomOut (leaving full screen).
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoViewFS extends VideoView {
    public VideoViewFS(Context context) {
        super(context);
    }

    public VideoViewFS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewFS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
