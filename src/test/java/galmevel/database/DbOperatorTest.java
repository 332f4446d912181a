/*
 * Runs the DbOperator singleton against the Robolectric application context. Providers and
 * channels are compared by version, inserted and updated. Favourites, recent plays and cache
 * records keyed by vid and uid are saved, read and removed. Channels of provider 999999 are saved
 * as recommended ones, and a favourite among them can be cached and restored after a clear. The
 * list getters return null, not an empty list, when nothing matches.
 */
package galmevel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galmevel.model.CacheRecord;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store behind providers, channels, favourites, recent and signs. */
@RunWith(RobolectricTestRunner.class)
public class DbOperatorTest {
    private final DbOperator db = DbOperator.getInstance();

    @Before
    public void open() {
        db.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Gives every channel bVersion 1, sVersion 2 and loadingVersion 3, so reading them back shows
     * that each is stored in its own column.
     */
    private static ChannelInfo channel(int id, int cpId, long version, String urlStates) {
        ChannelInfo channel = new ChannelInfo();
        channel.id = id;
        channel.cpId = cpId;
        channel.name = "c" + id;
        channel.version = version;
        channel.bVersion = 1;
        channel.sVersion = 2;
        channel.loadingVersion = 3;
        channel.urlStates = urlStates;
        return channel;
    }

    @Test
    public void providerIsComparedInsertedAndUpdated() {
        CategoryInfo cp = new CategoryInfo();
        cp.id = 4;
        cp.name = "cp";
        cp.version = 2;
        // compareProvider gives -1 for a provider not stored; otherwise it gives the new version
        // minus the stored one, 5 - 2 = 3, and 0 once the update has stored 5.
        assertEquals(-1L, db.compareProvider(cp));
        db.insertProvider(cp);
        cp.version = 5;
        assertEquals(3L, db.compareProvider(cp));
        assertTrue(db.updateProvider(cp));
        assertEquals(0L, db.compareProvider(cp));
        assertEquals(1, db.getProviders().size());
    }

    @Test
    public void channelIsComparedInsertedAndUpdatedInItsColumns() {
        ChannelInfo channel = channel(7, 1, 3, "1");
        assertEquals(-1L, db.compareChannel(channel)[0]);
        // Updating a channel that has no row reports false.
        assertFalse(db.updateChannel(channel));
        assertTrue(db.insertChannel(channel) != -1);
        // Insert refuses a channel with empty urlStates, and one with status 1, returning -1 for
        // each.
        assertEquals(-1L, db.insertChannel(channel(8, 1, 1, "")));
        ChannelInfo excluded = channel(9, 1, 1, "1");
        excluded.status = 1;
        assertEquals(-1L, db.insertChannel(excluded));

        ChannelInfo stored = (ChannelInfo) db.getChannels(1).get(0);
        assertEquals(1L, stored.bVersion);
        assertEquals(2L, stored.sVersion);
        assertEquals(3L, stored.loadingVersion);
        // channelDelta is 0 right after insert, when the stored version equals the channel's.
        assertEquals(0L, db.channelDelta(channel));

        channel.version = 1;
        channel.name = "renamed";
        // The first element of compareChannel is a case value, not a difference. -1 means not
        // stored. An older version, 1 against a stored 3, gives 1. After the update stores 1, a
        // newer version 4 gives 2, not 3.
        assertEquals(1L, db.compareChannel(channel)[0]);
        assertTrue(db.updateChannel(channel));
        assertEquals("renamed", ((ChannelInfo) db.getChannels(1).get(0)).name);
        channel.version = 4;
        assertEquals(2L, db.compareChannel(channel)[0]);
        // The update rewrote the row for id 7 in place; no second row appeared.
        assertEquals(1, db.getChannels(1).size());
    }

    @Test
    public void favouritesRecentAndSigns() {
        ChannelInfo a = channel(1, 1, 1, "1");
        ChannelInfo b = channel(2, 1, 1, "1");
        assertTrue(db.saveChannel(b));
        assertTrue(db.saveChannel(a));
        assertTrue(db.isFavorite(a));
        assertEquals(2, ((ChannelInfo) db.getFavChannels().get(0)).id);
        assertTrue(db.removeFav(b));
        assertEquals(1, db.getFavChannels().size());

        db.updatePlayTime(a, 10);
        db.updatePlayTime(b, 20);
        // b, given play time 20 against a's 10, heads the recent list.
        assertEquals(2, ((ChannelInfo) db.getRecentChannels().get(0)).id);
        assertTrue(db.clearHistory());
        // After clearHistory the recent list is null, not empty.
        assertNull(db.getRecentChannels());

        CacheRecord record = new CacheRecord();
        record.vid = 1;
        record.uid = 9;
        record.expireTime = 1000;
        record.token = "t";
        assertTrue(db.saveRecord(record) != -1);
        // A record is found only by the pair of vid and uid, so uid 8 misses the record saved for
        // uid 9.
        assertNull(db.getRecord(1, 8));
        assertEquals("t", db.getRecord(1, 9).token);
        assertEquals(1000L, db.getRecord(1, 9).expireTime);
        assertTrue(db.deleteRecord(1, 9));
        assertNull(db.getRecord(1, 9));
    }

    @Test
    public void recommendedChannelsAreClearedAndTheirFavouritesRestored() {
        // Id 1 is used under two providers, 999999 and 5, so the rows are told apart by provider
        // as well as by id.
        ChannelInfo plain = channel(1, 999999, 1, "1");
        ChannelInfo favourite = channel(2, 999999, 1, "1");
        ChannelInfo other = channel(1, 5, 1, "1");
        db.insertChannel(plain);
        db.insertChannel(other);
        db.saveChannel(favourite);
        // The no-argument getChannels shows only rows written by saveRecommendedChannel. The row
        // that insertChannel wrote for provider 999999 is not among them.
        assertNull(db.getChannels());
        assertTrue(db.saveRecommendedChannel(plain));
        assertTrue(db.saveRecommendedChannel(favourite));
        assertEquals(2, db.getChannels().size());

        db.clearChannels();
        assertNull(db.getChannels());
        // Of the cleared recommended channels only the favourite comes back from
        // getCachedChannels. It is read before clearCachedChannels empties that cache.
        ArrayList cached = db.getCachedChannels();
        db.clearCachedChannels();
        assertEquals(1, cached.size());
        assertTrue(db.restoreChannel((ChannelInfo) cached.get(0)));
        assertTrue(db.isFavorite(favourite));
        // clearChannels left provider 5's row alone, and restoreChannel put the favourite back
        // under 999999.
        assertEquals(1, db.getChannels(5).size());
        assertEquals(1, db.getChannels(999999).size());

        // deleteChannel takes only an id, and afterwards provider 5 has nothing left.
        assertTrue(db.deleteChannel(1));
        assertNull(db.getChannels(5));
    }
}
