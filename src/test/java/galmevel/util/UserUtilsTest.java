/*
 * Builds a table in the getAllUrls shape for channel 7, with a share image and URLs at levels 0
 * and 2, and checks the arrays the player reads: slot 0 is always the share image and slot 1 the
 * URL chosen by level.
 */
package galmevel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play-URL table of getAllUrls as the player reads it. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void levelChoosesTheUrlAndSlotZeroIsTheShareImage() throws Exception {
        JSONObject table = new JSONObject("{\"7\":{\"SHAREIMG\":\"img\",\"URLS\":["
                + "{\"URLLEVEL\":\"0\",\"URL\":\"sd\"},{\"URLLEVEL\":\"2\",\"URL\":\"hd\"}]}}");
        // AUTO_SELECT_LEVEL must pick level 0, "sd"; level 1 has no entry, which gives null in
        // slot 1 while the image stays in slot 0.
        assertArrayEquals(new String[] { "img", "sd" }, UserUtils.getPlayUrls(7, UserUtils.AUTO_SELECT_LEVEL, table));
        assertArrayEquals(new String[] { "img", null }, UserUtils.getPlayUrls(7, 1, table));
        assertArrayEquals(new int[] { 0, 2 }, UserUtils.getUrlLevels(7, table));
        assertArrayEquals(new String[] { "img", "hd" }, UserUtils.getPlayUrlsIfChanged(7, 2, table));
        // Asking for level 2 twice in a row must give the URLs the first time and null the second.
        assertNull(UserUtils.getPlayUrlsIfChanged(7, 2, table));
    }
}
