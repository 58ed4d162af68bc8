/*
 * Holds the fixed table from bracketed emotion names to drawable resource ids, filled once in the
 * static initialiser. StringUtils.getEmotionContent looks names up here to swap text for images.
 * Because the map is a LinkedHashMap, iteration follows insertion order, and the class comment
 * ties that order to the panel pages.
 */
package com.dranetor.app.util;

import com.dranetor.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情: 名称 "[微笑]" 到图片资源 (有序, 表情面板按此顺序每20个一页)
 * 图片为占位图形
 */
public class EmotionUtils {

    /**
     * The map is public and mutable, so entries added or removed at runtime change both lookup and
     * panel order. The 20 entries below fill exactly one 20-item page.
     */
    public static final Map<String, Integer> emojiMap = new LinkedHashMap<>();

    static {
        emojiMap.put("[微笑]", R.drawable.emotion_weixiao);
        emojiMap.put("[撇嘴]", R.drawable.emotion_piezui);
        emojiMap.put("[色]", R.drawable.emotion_se);
        emojiMap.put("[发呆]", R.drawable.emotion_fadai);
        emojiMap.put("[得意]", R.drawable.emotion_deyi);
        emojiMap.put("[流泪]", R.drawable.emotion_liulei);
        emojiMap.put("[害羞]", R.drawable.emotion_haixiu);
        emojiMap.put("[闭嘴]", R.drawable.emotion_bizui);
        emojiMap.put("[睡]", R.drawable.emotion_shui);
        emojiMap.put("[大哭]", R.drawable.emotion_daku);
        emojiMap.put("[尴尬]", R.drawable.emotion_ganga);
        emojiMap.put("[发怒]", R.drawable.emotion_fanu);
        emojiMap.put("[调皮]", R.drawable.emotion_tiaopi);
        emojiMap.put("[呲牙]", R.drawable.emotion_ciya);
        emojiMap.put("[惊讶]", R.drawable.emotion_jingya);
        emojiMap.put("[难过]", R.drawable.emotion_nanguo);
        emojiMap.put("[酷]", R.drawable.emotion_ku);
        emojiMap.put("[冷汗]", R.drawable.emotion_lenghan);
        emojiMap.put("[抓狂]", R.drawable.emotion_zhuakuang);
        emojiMap.put("[吐]", R.drawable.emotion_tu);
    }
}
