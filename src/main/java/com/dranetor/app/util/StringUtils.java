/*
 * Builds a SpannableString in which bracketed emotion names become inline images sized to a
 * TextView's text, and an optional leading prefix is coloured.
 */
package com.dranetor.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dranetor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches a bracketed run with no bracket inside. In "[[微笑]" the match is "[微笑]", and unclosed
     * or nested brackets stay as text.
     */
    private static final Pattern EMOTION = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 把文本中的 "[微笑]" 等表情名换成与 tv 字号同大的表情图片; prefix (如 "回复 xx: ") 不为空时高亮
     */
    public static SpannableString getEmotionContent(Context context, TextView tv, String prefix, String source) {
        if (source == null) {
            source = "";
        }
        SpannableString spannable = new SpannableString(source);
        // The prefix is coloured only when the source really starts with it; otherwise it is
        // ignored.
        if (!TextUtils.isEmpty(prefix) && source.startsWith(prefix)) {
            int color = context.getResources().getColor(R.color.primaryMainYellow);
            spannable.setSpan(new ForegroundColorSpan(color), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Images are square at the TextView's current text size in pixels, so that size must
        // already be set when this runs.
        int size = (int) tv.getTextSize();
        Matcher matcher = EMOTION.matcher(source);
        while (matcher.find()) {
            Integer resId = EmotionUtils.emojiMap.get(matcher.group());
            // Bracketed names missing from EmotionUtils.emojiMap are left as plain text.
            if (resId == null) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
