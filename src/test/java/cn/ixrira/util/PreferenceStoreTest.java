/*
 * Checks that AppConfig, Config and PreferenceUtils share one store. A username set through
 * AppConfig is read from Config under "username", and a string put through Config is read by
 * AppConfig. After PreferenceUtils removes the key, contains reports it gone and Config returns
 * its default.
 */
package cn.ixrira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranetor.app.AppConfig;

import org.ixrira.util.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppConfig (cn.ixrira PreferenceUtils) 与 org.ixrira Config 是同一个存储 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void bothNamesSeeOneValue() {
        AppConfig.setUsername("13800138000");
        assertEquals("13800138000", Config.getString("username", null));

        Config.putString("current_user", "{\"id\":7}");
        assertEquals("{\"id\":7}", AppConfig.getString("current_user", null));

        PreferenceUtils.remove("current_user");
        assertFalse(PreferenceUtils.contains("current_user"));
        assertEquals("none", Config.getString("current_user", "none"));
    }
}
