package galmevel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import galmevel.model.EpgProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play-URL table of getAllUrls and the EPG of getCurrentPlaying, as the player reads them. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void levelChoosesTheUrlAndSlotZeroIsTheShareImage() throws Exception {
        JSONObject table = new JSONObject("{\"7\":{\"SHAREIMG\":\"img\",\"URLS\":["
                + "{\"URLLEVEL\":\"0\",\"URL\":\"sd\"},{\"URLLEVEL\":\"2\",\"URL\":\"hd\"}]}}");
        assertArrayEquals(new String[] { "img", "sd" }, UserUtils.getPlayUrls(7, UserUtils.AUTO_SELECT_LEVEL, table));
        assertArrayEquals(new String[] { "img", null }, UserUtils.getPlayUrls(7, 1, table));
        assertArrayEquals(new int[] { 0, 2 }, UserUtils.getUrlLevels(7, table));
        assertArrayEquals(new String[] { "img", "hd" }, UserUtils.getPlayUrlsIfChanged(7, 2, table));
        assertNull(UserUtils.getPlayUrlsIfChanged(7, 2, table));
    }

    @Test
    public void currentProgrammeEndsWhenTheNextStarts() throws Exception {
        String slot = "\"SHAREMSG\":\"s\",\"SIGNURL\":\"u\",\"SIGNTEXT\":\"t\",\"SHAREMSG_QQ\":\"sq\","
                + "\"SIGNURL_QQ\":\"uq\",\"SIGNTEXT_QQ\":\"tq\"";
        EpgProgram[] epg = UserUtils.getEpgPrograms(7, new JSONObject("{\"7\":{"
                + "\"CURRENT\":{\"STARTTIME\":\"19:00\",\"EPG_NAME\":\"News\"," + slot + "},"
                + "\"NEXT\":{\"STARTTIME\":\"20:00\",\"EPG_NAME\":\"Film\"," + slot + "}}}"));
        assertEquals("News", epg[0].title);
        assertEquals("20:00", epg[0].endTime);
        assertEquals("u", epg[0].sinaImageUrl);
        assertEquals("Film", epg[1].title);
    }
}
