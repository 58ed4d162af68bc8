package com.dranetor.app.util;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void replacesKnownEmotionTokensAndHighlightsPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        String prefix = "回复 小明: ";
        String source = prefix + "你好[微笑]啊[没有这个]";

        Spanned text = StringUtils.getEmotionContent(context, tv, prefix, source);

        assertEquals(source, text.toString());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        int start = source.indexOf("[微笑]");
        assertEquals(start, text.getSpanStart(images[0]));
        assertEquals(start + "[微笑]".length(), text.getSpanEnd(images[0]));
        assertEquals(30, images[0].getDrawable().getBounds().width());

        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals(prefix.length(), text.getSpanEnd(colors[0]));
        assertEquals(0, StringUtils.getEmotionContent(context, tv, null, source)
                .getSpans(0, source.length(), ForegroundColorSpan.class).length);
    }
}
