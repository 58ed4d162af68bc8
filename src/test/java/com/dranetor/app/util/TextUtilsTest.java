/*
 * Checks that TextUtils.isMobile accepts 11-digit numbers beginning 13 or 19. It must reject a
 * second digit of 2, a first digit other than 1, 10 or 12 digits, a letter, and null.
 */
package com.dranetor.app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
