/*
 * Feeds ConfigLoader, ChannelDb and ChannelList hand-written XML bytes and checks which attributes
 * become fields of AppConfig, CategoryInfo, ChannelInfo and TabInfo. Each parser returns its main
 * result but keeps some values on itself, namely the soft version, the home icon URLs, the list
 * version and the tabs, so these are read after parse. A malformed number drops the element that
 * holds it; in the config it stops the attributes after it. Unparseable XML gives null.
 */
package galmevel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import galmevel.model.AppConfig;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;
import galmevel.model.TabInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three server documents the start-up reads: config, provider list, channel list. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {

    @Test
    public void configGivesVersionsAndABadNumberStopsTheRest() {
        ConfigLoader loader = new ConfigLoader();
        // softversion lands on the loader, read through getSoftVersion, not on the returned
        // AppConfig.
        AppConfig config = loader.parse("<conf softversion=\"12\" share_timespan=\"30\" version=\"3\" force_update=\"1\"/>".getBytes());
        assertEquals(12L, loader.getSoftVersion());
        assertEquals(30, config.shareTimespan);
        assertEquals(3L, config.version);
        assertEquals(1, config.forceUpdate);

        // Attribute order matters here. version comes before the bad softversion and is kept as 4.
        // force_update comes after it and stays at its default 0 even though the document says 1.
        config = loader.parse("<conf version=\"4\" softversion=\"x\" force_update=\"1\"/>".getBytes());
        assertEquals(4L, config.version);
        assertEquals(0, config.forceUpdate);
        // Truncated XML yields null, not a partly filled config.
        assertNull(loader.parse("<conf".getBytes()));
    }

    @Test
    public void providerListKeepsHomeIconsAndDropsABadProvider() {
        // Built with a null argument; parse works without it in this test.
        ChannelDb db = new ChannelDb(null);
        // Of the three cp elements, id 2 has version "x" and is dropped. Id 999999, with nothing
        // but videoxml, is kept. That leaves 2 entries in document order.
        ArrayList list = db.parse(("<root><home radio=\"http://h/r.png\" loading=\"http://h/l.png\"/>"
                + "<cp id=\"1\" name=\"One\" price=\"2\" imageURL=\"http://h/cp1.png\" version=\"5\" bversion=\"6\" sversion=\"7\" videoxml=\"http://h/1.xml\"/>"
                + "<cp id=\"2\" version=\"x\" videoxml=\"http://h/2.xml\"/>"
                + "<cp id=\"999999\" videoxml=\"http://h/rec.xml\"/></root>").getBytes());
        // The home element's radio and loading URLs are held on the ChannelDb itself, not in the
        // returned list.
        assertEquals("http://h/r.png", db.radioUrl);
        assertEquals("http://h/l.png", db.loadingUrl);
        assertEquals(2, list.size());
        CategoryInfo cp = (CategoryInfo) list.get(0);
        assertEquals(1, cp.id);
        assertEquals("One", cp.name);
        assertEquals(2, cp.price);
        assertEquals("http://h/cp1.png", cp.iconUrl);
        assertEquals(5L, cp.version);
        assertEquals(6L, cp.bVersion);
        assertEquals(7L, cp.sVersion);
        // The attributes are renamed: imageURL goes to iconUrl, bversion to bVersion, sversion to
        // sVersion, videoxml to channelListUrl.
        assertEquals("http://h/1.xml", cp.channelListUrl);
        assertEquals(999999, ((CategoryInfo) list.get(1)).id);
    }

    @Test
    public void channelListFillsChannelsAndTabsAndDropsABadChannel() {
        ChannelList parser = new ChannelList();
        // taglist holds comma-separated id-name pairs. "x-Bad" has no numeric id and is skipped,
        // which leaves tabs 1 News and 2 Sports. Video 102, with tags "1,x", is dropped whole.
        // Video 103 has empty urls and loadingVersion 0.
        ArrayList list = parser.parse(("<videos version=\"5\" taglist=\"1-News,x-Bad,2-Sports\">"
                + "<video id=\"101\" name=\"A\" imageURL=\"http://h/101.png\" version=\"3\" sversion=\"4\" type=\"1\" urlstatus=\"0\""
                + " cpid=\"7\" tags=\"1,2\" firstchar=\"Z\" info_type=\"1\" update_url=\"http://h/detail/101.xml\" urls=\"http://h/101.mp4\""
                + " loadingURL=\"http://h/img/l101.png\" loadingVersion=\"2\"/>"
                + "<video id=\"102\" tags=\"1,x\"/>"
                + "<video id=\"103\" urls=\"\" loadingURL=\"http://h/l103.png\" loadingVersion=\"0\"/></videos>").getBytes());
        assertEquals(5, parser.version);
        ArrayList tabs = parser.getTabs();
        assertEquals(2, tabs.size());
        assertEquals("Sports", ((TabInfo) tabs.get(1)).name);
        assertEquals(2, list.size());
        ChannelInfo channel = (ChannelInfo) list.get(0);
        assertEquals(101, channel.id);
        assertEquals("http://h/101.png", channel.iconUrl);
        assertEquals(3L, channel.version);
        assertEquals(4L, channel.sVersion);
        // urlstatus is kept as the string "0", not parsed as a number.
        assertEquals("0", channel.urlStates);
        assertEquals(7, channel.cpId);
        // tags "1,2" becomes an int array, so index 1 holds 2.
        assertEquals(2, channel.tags[1]);
        assertEquals('Z', channel.firstChar);
        // info_type feeds posterFlag and update_url feeds posterUrl.
        assertEquals(1, channel.posterFlag);
        assertEquals("http://h/detail/101.xml", channel.posterUrl);
        // Only the file name after the last slash of loadingURL is kept.
        assertEquals("l101.png", channel.loadingImgName);
        assertEquals(103, ((ChannelInfo) list.get(1)).id);
        // Channel 103 gives loadingVersion 0 and gets no loading image name, although it has a
        // loadingURL.
        assertNull(((ChannelInfo) list.get(1)).loadingImgName);
        // the play URL an on-demand channel carries; none for an empty one
        assertEquals("http://h/101.mp4", channel.url);
        assertNull(((ChannelInfo) list.get(1)).url);
    }
}
