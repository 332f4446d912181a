/*
 * Chains two NetworkTask objects with setNext and calls doInBackground on each directly, with
 * sendWeibo overridden to record the task's name in send order.
 */
package galmevel.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post linked to its micro-video lookup is sent once both have loaded, by whichever loads last. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {
    private final List<String> sent = new ArrayList<String>();

    private NetworkTask task(final String name) {
        return new NetworkTask() {
            @Override
            public void sendWeibo() {
                sent.add(name);
            }
        };
    }

    @Test
    public void lastTaskToLoadSendsBoth() {
        NetworkTask loader = task("video");
        NetworkTask post = task("post");
        loader.setNext(post);
        // The linked post loads first and must send nothing; the loader, loading last, must send
        // the post and then itself.
        post.doInBackground();
        assertEquals(0, sent.size());
        loader.doInBackground();
        assertEquals("[post, video]", sent.toString());
    }
}
