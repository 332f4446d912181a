/*
 * Records a socket channel whose selector key was cancelled for a blocking read or write;
 * HttpDownloader registers it for reads again on its next selector poll, then discards the record.
 */
package galmevel.download;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * A pending or outstanding connection channel registration.
 */
public final class PendingRegistration {
    final HttpDownloader owner;
    public SocketChannel channel;
    public int interestOps;

	/**
     * Construct a new channel registration.
     * @param chan channel to be registered
     */
    public PendingRegistration(HttpDownloader owner, SocketChannel chan) {
        super();
        this.owner = owner;
        this.channel = chan;
        // Always reads only, since the channel is re-registered just to receive the reply.
        this.interestOps = SelectionKey.OP_READ;
    }
}
