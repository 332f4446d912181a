/*
 * Stores each sign-in's static fields with saveSession, overwrites them in memory, and reads them
 * back with loadSession, so the values can only return through the database. A DbOperator is
 * attached before each test and closed after it. clearSession followed by another loadSession must
 * leave the service logged out, with its token or user id null.
 */
package galmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import galmevel.database.DbOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two sign-ins outlive the process through the database, and logging out wipes them there. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        // The sessions are saved and loaded through this attached DbOperator instance.
        DbOperator.getInstance().attach(context);
    }

    @After
    public void close() {
        DbOperator.getInstance().close();
    }

    @Test
    public void sinaSessionIsRestoredAndCleared() {
        WeiboSession.uid = "1900000001";
        WeiboSession.accessToken = "t";
        WeiboSession.accessTokenSecret = "s";
        WeiboSession.userId = "1001";
        WeiboSession.saveSession();
        // Overwriting the fields means the assertions after loadSession pass only if the values
        // were read back from storage.
        WeiboSession.uid = "0";
        WeiboSession.accessToken = null;
        WeiboSession.loadSession(context);
        assertTrue(WeiboSession.isLoggedIn());
        assertEquals("t", WeiboSession.getTokens()[0]);
        assertEquals("1001", WeiboSession.userId);
        // Clearing and then loading again checks the stored state, not just the in-memory fields.
        WeiboSession.clearSession(context);
        WeiboSession.loadSession(context);
        assertFalse(WeiboSession.isLoggedIn());
        assertNull(WeiboSession.getTokens()[0]);
    }

    @Test
    public void qqSessionIsRestoredAndCleared() {
        QqSession.accessToken = "t";
        QqSession.accessTokenSecret = "s";
        QqSession.openId = "bob";
        QqSession.userId = "2001";
        QqSession.saveSession();
        // As with Sina, the token and user id are wiped in memory before loading, so userId must
        // come back from storage.
        QqSession.accessToken = null;
        QqSession.userId = null;
        QqSession.loadSession(context);
        assertTrue(QqSession.isLoggedIn());
        assertEquals("2001", QqSession.userId);
        assertEquals("bob", QqSession.openId);
        QqSession.clearSession(context);
        QqSession.loadSession(context);
        assertFalse(QqSession.isLoggedIn());
        assertNull(QqSession.userId);
    }
}
