/*
 * Holds the per-host state HttpDownloader keeps for one socket channel: the address used to find
 * the channel again for reuse, whether traffic is encrypted, and for secure hosts the SSLSocket
 * layered over the channel after it connects. The downloader creates it when it opens a channel,
 * sets sslSocket once the connect finishes, calls completeHandshake before each blocking secure
 * write or read, and calls close when the channel fails, times out or is dropped.
 */
package galmevel.download;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * A connection to a host; for https an SSL socket is layered over the
 * non-blocking socket channel.
 */
final class Connection {
    final HttpDownloader owner;
    public SocketChannel channel;
    public InetSocketAddress address;
    boolean secure;
    /**
     * Set only by completeHandshake once the session has a non-empty id; close resets it.
     */
    boolean handshakeComplete;
    /**
     * Only set for secure connections, so completeHandshake must not be called on a plain one.
     */
    SSLSocket sslSocket;

	/**
     * Construct a connection
     * @param channel socketchannel
     * @param address network address that the channel connects to
     * @param isSecure set true if communication using this connection should be TLS/SSL encrypted
     */
    public Connection(HttpDownloader owner, SocketChannel channel, InetSocketAddress address, boolean isSecure) {
        super();
        this.owner = owner;
        this.channel = null;
        this.address = null;
        this.secure = false;
        this.handshakeComplete = false;
        this.sslSocket = null;
        this.channel = channel;
        this.address = address;
        this.secure = isSecure;
    }

    /**
     * Completes the SSL/TLS handshake if not done yet, then sets a short read timeout.
     * @throws java.net.SocketException
     * @throws javax.net.ssl.SSLException
     */
    public final void completeHandshake() throws java.net.SocketException, javax.net.ssl.SSLException {
        if (!this.handshakeComplete) {
            // The 5000 ms timeout bounds the handshake that getSession runs when none has happened
            // yet. A null or empty session id is taken to mean it did not succeed.
            this.sslSocket.setSoTimeout(5000);
            SSLSession session = sslSocket.getSession();

            if ((session.getId() == null) || (session.getId().length == 0)) {
                if (this.sslSocket.getUseClientMode()) {
                    throw new javax.net.ssl.SSLException("SSL session handshake failed (is the server SSL enabled?)");
                }
                return;
            }
            this.handshakeComplete = true;
        }
        // After the handshake, a 1 ms timeout makes a blocking read return almost at once with
        // SocketTimeoutException when no data waits; the downloader counts that as zero bytes
        // read.
        this.sslSocket.setSoTimeout(1);
    }

    /**
     * Closes the socket channel represented by this connection.
     */
    public final void close() {
        if (this.channel != null) {
            try {
                // The SSLSocket is created with autoClose true, so closing it also closes the
                // channel beneath it.
                if ((this.secure) && (this.sslSocket != null)) {
                    this.sslSocket.close();
                }
                else {
                    this.channel.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            this.channel = null;
            this.sslSocket = null;
        }
        if (this.address != null) {
            this.address = null;
        }
        this.secure = false;
        this.handshakeComplete = false;
    }
}
