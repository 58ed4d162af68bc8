package com.dranetor.app.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    @Test
    public void isMobile() {
        assertTrue(TextUtils.isMobile("13800138000"));
        assertTrue(TextUtils.isMobile("19912345678"));
        assertFalse(TextUtils.isMobile("12800138000"));
        assertFalse(TextUtils.isMobile("23800138000"));
        assertFalse(TextUtils.isMobile("1380013800"));
        assertFalse(TextUtils.isMobile("138001380001"));
        assertFalse(TextUtils.isMobile("1380013800a"));
        assertFalse(TextUtils.isMobile(null));
    }

    @Test
    public void decimalLengthFilterAllowsTwoDecimals() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.setFilters(new InputFilter[]{TextUtils.decimalLengthFilter});
        text.append("12").append(".").append("3").append("4");
        assertEquals("12.34", text.toString());
        text.append("5");
        assertEquals("12.34", text.toString());
        text.insert(0, "9");
        assertEquals("912.34", text.toString());
        text.replace(4, 6, "5");
        assertEquals("912.5", text.toString());
    }

    @Test
    public void getRandomStaysInRange() {
        boolean min = false, max = false;
        for (int i = 0; i < 500; i++) {
            int r = TextUtils.getRandom(5, 7);
            assertTrue(r >= 5 && r <= 7);
            min |= r == 5;
            max |= r == 7;
        }
        assertTrue(min && max);
        assertEquals(3, TextUtils.getRandom(3, 3));
    }
}
