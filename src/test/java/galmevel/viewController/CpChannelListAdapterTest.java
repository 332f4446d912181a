/*
 * Feeds CpChannelListAdapter five channels that differ only in url and status. It checks that
 * setChannels keeps just the playable ones, in input order, and that a second call replaces the
 * rows instead of appending to them.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;

import galmevel.model.ChannelInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A provider's channel list shows only playable channels: a non-empty url and a status other than 1. */
@RunWith(RobolectricTestRunner.class)
public class CpChannelListAdapterTest {

    /**
     * Builds a ChannelInfo with only id, url and status set; every other field keeps its default,
     * so these three alone decide the outcome.
     */
    private static ChannelInfo channel(int id, String url, int status) {
        ChannelInfo c = new ChannelInfo();
        c.id = id;
        c.url = url;
        c.status = status;
        return c;
    }

    @Test
    public void listKeepsOnlyChannelsWithUrlAndNotBlocked() {
        ArrayList list = new ArrayList();
        list.add(channel(1, "http://galmevel.example/live/a", 0));
        list.add(channel(2, "", 0));
        list.add(channel(3, null, 0));
        list.add(channel(4, "http://galmevel.example/live/d", 1));
        list.add(channel(5, "http://galmevel.example/live/e", -1));
        // The adapter is given null as its first argument; the test calls only setChannels,
        // getCount and getItem on it.
        CpChannelListAdapter adapter = new CpChannelListAdapter(null, RuntimeEnvironment.getApplication());
        adapter.setChannels(list);
        // Two of the five rows remain. Id 2 has an empty url, id 3 a null url, and id 4 status 1.
        // Id 5, with status -1, counts as playable.
        assertEquals(2, adapter.getCount());
        assertEquals(1, ((ChannelInfo) adapter.getItem(0)).id);
        assertEquals(5, ((ChannelInfo) adapter.getItem(1)).id);

        // The same list object is refilled: a new provider's list replaces the old rows.
        ArrayList other = new ArrayList();
        other.add(channel(9, "http://galmevel.example/live/i", 0));
        adapter.setChannels(other);
        assertEquals(1, adapter.getCount());
        assertEquals(9, ((ChannelInfo) adapter.getItem(0)).id);
    }
}
