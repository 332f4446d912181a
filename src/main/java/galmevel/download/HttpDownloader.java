/*
 * Runs one background thread that takes queued URLs one at a time, opens or reuses a socket
 * channel to the host, sends a GET, collects the reply in one fixed buffer and hands the body to
 * every DataListener. step is a state machine advanced once per loop; each pass first polls the
 * selector, which finishes connects, wraps secure sockets in SSL and appends incoming bytes to
 * responseBuffer. Blocking writes and secure reads cancel the channel's key and queue a
 * PendingRegistration that the next poll registers again. startDownload must run before requests
 * are processed, and stopAll discards all state for good.
 */
package galmevel.download;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Single-threaded HTTP/HTTPS downloader driven by a non-blocking selector.
 * Supports gzip encoded responses (decoded through a GZIPInputStream).
 */
public final class HttpDownloader extends Thread {
    /**
     * Created by the first addDataListener; null before that and after stopAll.
     */
    private ArrayList<DataListener> listeners;
    private final int listInitialCapacity = 2;
    private final int listCapacityIncrement = 2;

    private final int queueInitialCapacity = 16;
    private final int queueCapacityIncrement = 8;

    /**
     * Byte patterns that parseHeaders searches for in the raw reply; headerEnd marks where the
     * headers stop and the body begins.
     */
    private final byte[] statusLineMarker = { 50, 48, 48, 32, 79, 75 };
    private final byte[] encodingHeaderMarker = { 67, 111, 110, 116, 101,
            110, 116, 45, 69, 110, 99, 111, 100, 105, 110, 103 };
    private final byte[] gzipEncodingValue = { 103, 122, 105, 112 };
    private final byte[] contentLengthHeaderMarker = { 67, 111, 110, 116,
            101, 110, 116, 45, 76, 101, 110, 103, 116, 104, 58, 32 };
    private final byte[] lineEnd = { 13, 10 };
    private final byte[] headerEnd = { 13, 10, 13, 10 };

    /**
     * Size of responseBuffer. Headers plus body larger than this are never delivered, because
     * decodeBody ends the request without notifying once bytesReceived exceeds the capacity.
     */
    private int bufferCapacity = 512 * 1024;
    private ByteBuffer responseBuffer = null;
    /**
     * Scratch buffer for one read; its bytes are copied into responseBuffer right after.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(32 * 1024);
    /**
     * The idle timeout closes kept-alive connections when no step has worked on a request for this
     * long; the request timeout requeues the current URL when it has been in progress longer than
     * requestTimeoutMs.
     */
    private long idleTimeoutMs = 30 * 1000;
    private long lastActivityTime = 0;
    private long requestTimeoutMs = 40 * 1000;
    private long requestStartTime = 0;
    private Selector selector = null;
    /**
     * connections holds Connection objects searched by address and by channel; requestQueue holds
     * DownloadRequest objects in arrival order and is changed only under queueLock.
     */
    private Vector connections = null;
    private volatile Vector requestQueue = null;
    private Object queueLock = new Object();
    /**
     * State of the request in progress; a null currentUrl tells step to take the next queued
     * request.
     */
    private String currentUrl = null;
    private int currentRequestId = -1;

    private int currentRetryCount = -1;
    private SocketChannel currentChannel = null;
    /**
     * Set by parseHeaders: the parsed length, 1 when the encoding marker and gzipEncodingValue are
     * found, and the index where the body starts. bytesReceived counts every byte read since
     * sendRequest cleared the buffer.
     */
    private int contentLength = 0;
    private int gzipEncoded = 0;
    private int bodyOffset = 0;
    private int bytesReceived = 0;
    /**
     * Channels waiting to be registered for reads again; guarded by synchronizing on the list
     * itself.
     */
    private List pendingRegistrations = new LinkedList();
    /**
     * Volatile because callers set it from their own threads while run reads it.
     */
    private volatile boolean running = false;

    private volatile boolean paused = false;
    /**
     * A request moves from stateStart through opening, waiting for the connect, sending, header
     * parsing and body reading; any failure returns it to stateStart with currentUrl cleared.
     */
    private final int stateStart = 0;
    private final int stateOpenConnection = 1;
    private final int stateAwaitConnect = 2;
    private final int stateSendRequest = 3;
    private final int stateParseHeaders = 4;
    private final int stateReadBody = 5;
    private int state = stateStart;

    public HttpDownloader() {
        try {
            // This property is process-wide, not limited to this downloader.
            System.setProperty("java.net.preferIPv6Addresses", "false");
            this.selector = Selector.open();
        } catch (Exception e) {
            e.printStackTrace();
            // If the selector can't be opened, the queue stays null, so requestData and download
            // return -1.
            return;
        }
        this.connections = new Vector(listInitialCapacity, listCapacityIncrement);
        this.requestQueue = new Vector(queueInitialCapacity, queueCapacityIncrement);
        this.responseBuffer = ByteBuffer.allocate(this.bufferCapacity);
    }

    /**
     * running is set before start so that run's loop doesn't exit at once. Always returns 0.
     */
    public final int startDownload() {
        running = true;
        start();
        return 0;
    }

    /**
     * Pausing also discards every queued request. A request already in progress keeps moving
     * through step, but decodeBody then ends it without notifying listeners.
     */
    public final void setPaused(boolean value) {
        this.paused = value;
        if (value) {
            if (this.requestQueue == null)
                this.requestQueue = new Vector(queueInitialCapacity, queueCapacityIncrement);
            synchronized (queueLock) {
                this.requestQueue.clear();
            }
        }
    }

    /**
     * After this the object can't be used again: requestQueue becomes null, so requestData and
     * download return -1. interrupt wakes run if it is sleeping between steps.
     */
    public final void stopAll() {
        running = false;
        interrupt();
        try {
            selector.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        selector = null;
        this.closeConnections();
        this.connections = null;
        this.requestQueue.clear();
        this.requestQueue = null;
        this.currentUrl = null;
        this.currentChannel = null;
        responseBuffer = null;
        clearListeners();
    }

    /**
     * Queues url unless an equal URL, ignoring case, is still waiting, and returns the new queue
     * size, or -1 for a duplicate or after stopAll. With queue [a, b], requesting B returns -1 and
     * requesting c returns 3. The request in progress isn't compared. Also unpauses.
     */
    public final int requestData(String url, int requestId) {
        int i = -1;
        if (this.requestQueue == null)
            return -1;
        this.setPaused(false);
        synchronized (queueLock) {
            for (i = 0; i < this.requestQueue.size(); i++) {
                if (((DownloadRequest) this.requestQueue.get(i)).url
                        .equalsIgnoreCase(url)) {
                    break;
                }
            }
            if (i < this.requestQueue.size())
                return -1;
            this.requestQueue.add(new DownloadRequest(this, url, requestId));
            return this.requestQueue.size();
        }
    }

    /**
     * Queues url with no duplicate check and flags left at -1, then returns the queue size, or -1
     * after stopAll.
     */
    public final int download(String url, int requestId) {
        int i = -1;
        if (this.requestQueue == null)
            return -1;
        this.setPaused(false);
        synchronized (queueLock) {
            this.requestQueue.add(new DownloadRequest(this, url, requestId,(byte)0));
            i = this.requestQueue.size();
        }
        return i;
    }

    /**
     * A step that reports no progress is followed by a 50 ms sleep; exceptions are swallowed so
     * that one failure doesn't end the thread.
     */
    public final void run() {
        while (running) {
            try {
                boolean result = step();
                if (!result) {
                    Thread.sleep(50);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Advances the current request by at most one state. Returns true when run should call again
     * at once, false to back off.
     */
    private boolean step() {
        boolean result = true;

        // A request older than requestTimeoutMs is abandoned: all connections close and the URL
        // goes to the back of the queue with the same id, so a request that never completes keeps
        // being retried.
        if (requestStartTime > 0 && currentUrl != null && (System.currentTimeMillis() - requestStartTime) > requestTimeoutMs) {
            this.closeConnections();
            synchronized (queueLock) {
                this.requestQueue.add(new DownloadRequest(this, currentUrl, currentRequestId,(byte)0));
            }
            requestStartTime = 0;
            currentUrl = null;
            currentRequestId = -1;
            currentRetryCount = -1;
        }

        // Fires once no step has reached a current request for idleTimeoutMs, closing connections
        // that were kept alive between requests.
        if (lastActivityTime > 0
                && (System.currentTimeMillis() - lastActivityTime) > idleTimeoutMs) {
            closeConnections();
            lastActivityTime = 0;
            currentUrl = null;
            currentRequestId = -1;
            currentRetryCount = -1;
        }

        if (paused && currentUrl == null)
            return false;

        if (currentUrl == null) {
            synchronized (queueLock) {
                if (requestQueue.size() > 0) {
                    // The oldest request is taken, and state is reset so that the switch below
                    // starts by opening a connection.
                    currentUrl = ((DownloadRequest) requestQueue.get(0)).url;
                    currentRequestId = ((DownloadRequest) requestQueue.get(0)).id;
                    currentRetryCount = ((DownloadRequest) requestQueue.get(0)).flags;
                    requestQueue.remove(0);
                    state = stateStart;
                    requestStartTime = System.currentTimeMillis();
                }
            }
        }
        // check for activity on our channels
        int pollReturn = this.pollChannels(50);
        // abandon this attempt if there was an error
        if (pollReturn < 0)
            return false;
        // if we don't have a URL then there is no work to do
        if (currentUrl == null)
            return false;

        // Refreshed whenever a current request is worked on, which holds off the idle timeout.
        lastActivityTime = System.currentTimeMillis();
        switch (state) {
            case stateStart: {
                state = stateOpenConnection;
                break;
            }
            case stateOpenConnection: {
                // openConnection returns 0 for a new channel that is still connecting, 1 for a
                // reused one, and a negative value on failure. While connecting, stateAwaitConnect
                // waits until pollChannels sees the connect finish and sets stateSendRequest.
                int openConn = openConnection();
                if (openConn == 0) {
                    state = stateAwaitConnect;
                    result = false;
                    break;
                }
                if (openConn == 1) {
                    state = stateSendRequest;
                } else {
                    currentChannel = null;
                    state = stateStart;
                    currentUrl = null;
                    result = false;
                }
                break;
            }
            case stateAwaitConnect: {
                // pollChannels changes state when the connect completes; nothing else is done
                // here.
                result = false;
                break;
            }
            case stateSendRequest: {
                int sendReq = sendRequest();
                if (sendReq == 0) {
                    state = stateParseHeaders;
                } else {
                    state = stateStart;
                    currentUrl = null;
                    currentRequestId = -1;
                    currentRetryCount = -1;
                }
                break;
            }
            case stateParseHeaders: {
                // parseHeaders returns 0 when the headers are complete, a positive value while
                // more bytes are needed, and a negative value when the reply is rejected; a
                // rejected request is dropped without any listener call.
                int parser = parseHeaders();
                if (parser == 0) {
                    state = stateReadBody;
                    break;
                }
                if (parser > 0) {
                    result = false;
                    break;
                } else {
                    state = stateStart;
                    currentUrl = null;
                    currentRequestId = -1;
                    currentRetryCount = -1;
                    break;
                }
            }
            case stateReadBody: {
                // decodeBody returns 0 once the body is delivered or given up. Clearing
                // requestStartTime keeps the request timeout from firing for a finished request.
                int body = decodeBody();
                if (body == 0) {
                    state = stateStart;
                    currentUrl = null;
                    currentRequestId = -1;
                    currentRetryCount = -1;
                    requestStartTime = 0;
                }
                // If no channel had activity this step, report no progress so that run sleeps.
                if (pollReturn <= 0)
                    return false;
                break;
            }
            default:
                state = stateStart;
                return false;
        }
        return result;
    }

    /**
     * Used by both timeouts and by stopAll; afterwards findConnection finds nothing, so the next
     * request opens a fresh channel.
     */
    private void closeConnections() {
        if (connections != null) {
            for (int i = 0; i < connections.size(); i++) {
                ((Connection) connections.get(i)).close();
            }
            connections.clear();
        }
    }

    /**
     * Returns the first index at or after startBound where pattern occurs in the buffer's backing
     * array, or -1. Position and limit are ignored. With endBound 10 and a 4-byte pattern, starts
     * 0 to 5 are tried.
     */
    private static int indexOfBytes(ByteBuffer byteBuffer, int endBound, int startBound, byte[] pattern) {
        int patternLength = pattern.length;
        byte[] buf = byteBuffer.array();
        int i = 0;
        int ret = -1;
        for (; startBound < endBound - patternLength; startBound++) {
            i = 1;
            for (int j = 0; j < patternLength; j++) {
                if (buf[startBound + j] != pattern[j]) {
                    i = 0;
                    break;
                }
            }
            if (i != 0) {
                ret = startBound;
                break;
            }
        }
        return ret;
    }

    /**
     * Searches all bytes received so far from index 0 on each call. Returns 1 to wait for more
     * data, 0 once contentLength, bodyOffset and gzipEncoded are set, and a negative code when a
     * marker is missing, the length can't be parsed or it isn't positive.
     */
    private int parseHeaders() {
        int ret = 1;
        // statusLineMarker has 6 bytes, so nothing is searched until at least 17 bytes have
        // arrived.
        if (bytesReceived <= statusLineMarker.length + 10)
            return 1;
        if (indexOfBytes(responseBuffer, bytesReceived, 0, statusLineMarker) < 0)
            return -2;

        int contentIndex = indexOfBytes(responseBuffer, bytesReceived, 0, contentLengthHeaderMarker);
        if (contentIndex < 0)
            return -3;
        contentIndex += contentLengthHeaderMarker.length;

        int indexOfEOL = indexOfBytes(responseBuffer, bytesReceived, contentIndex, lineEnd);
        if (indexOfEOL < 0)
            return -4;

        // The value between the marker and lineEnd is copied into a buffer rounded up to a
        // multiple of 4; a 5-byte value gets allocSize 8. The zero bytes left at the end are
        // removed by trim, which strips characters up to U+0020.
        int lengthToRead = indexOfEOL - contentIndex;
        int allocSize = ((lengthToRead / 4) + 1) * 4;
        ByteBuffer contentLengthBytes = ByteBuffer.allocate(allocSize);

        while (contentIndex < indexOfEOL) {
            contentLengthBytes.put(responseBuffer.get(contentIndex));
            contentIndex++;
        }
        contentLengthBytes.flip();

        contentLength = 0;
        bodyOffset = 0;
        try {
            String intStr = new String(contentLengthBytes.array(), "US-ASCII");
            intStr = intStr.trim();
            contentLength = Integer.parseInt(intStr);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -5;
            return ret;
        }

        // Zero or negative lengths end the request, so such replies are never delivered.
        if (contentLength <= 0)
            return -7;

        // The search for headerEnd starts at the end of the length line; returning 1 retries after
        // more reads, and contentLength is parsed again then.
        int endIndex = indexOfBytes(responseBuffer, bytesReceived, indexOfEOL, headerEnd);
        if (endIndex < 0)
            return 1;
        // For example, if headerEnd starts at index 200, the body starts at 204.
        bodyOffset = endIndex + headerEnd.length;
        ret = 0;

        gzipEncoded = 0;
        // gzip is chosen only when the encoding marker is found past index 0 and gzipEncodingValue
        // appears anywhere after it in the received bytes.
        int contentEncodingIndex = indexOfBytes(responseBuffer,
                bytesReceived, 0, encodingHeaderMarker);
        if (contentEncodingIndex > 0
                && indexOfBytes(responseBuffer, bytesReceived,
                contentEncodingIndex, gzipEncodingValue) > 0)
            gzipEncoded = 1;

        return ret;
    }

    /**
     * Returns 1 until the headers plus contentLength bytes have arrived; with bodyOffset 204 and
     * contentLength 1000 that is 1204 bytes. Otherwise returns 0 after copying the body out,
     * gunzipping it when gzipEncoded is 1, and passing it to every listener.
     */
    private int decodeBody() {
        int ret = 0;
        if (bytesReceived < contentLength + bodyOffset)
            return 1;
        // Oversized replies, and replies that finish while paused or stopping, end here with no
        // listener call.
        if (bytesReceived > responseBuffer.capacity() || paused || !running)
            return 0;

        byte[] primedBytes = new byte[contentLength];
        byte[] responseBytes = responseBuffer.array();
        for (int i = 0; i < contentLength; i++) {
            primedBytes[i] = responseBytes[bodyOffset + i];
        }
        byte[] decodedBytes = null;
        try {
            if (gzipEncoded == 1) {
                // Decoded data is read in 512 KiB chunks, and each chunk grows the result by
                // copying everything read so far into a new array.
                byte[] buf = new byte[524288];
                int sofar = 0;
                int read = 0;
                ByteArrayInputStream bais = new ByteArrayInputStream(primedBytes);
                GZIPInputStream zis = new GZIPInputStream(bais);
                read = zis.read(buf);
                while (read > 0) {
                    byte[] newDecodedBytes = new byte[sofar + read];

                    for (int i = 0; i < sofar; i++) {
                        newDecodedBytes[i] = decodedBytes[i];
                    }
                    for (int i = 0; i < read; i++) {
                        newDecodedBytes[sofar + i] = buf[i];
                    }
                    sofar += read;
                    decodedBytes = newDecodedBytes;
                    read = zis.read(buf);
                }
            } else {
                decodedBytes = primedBytes;
            }
            // Listeners run on the download thread while it holds this object's lock, and still
            // see currentUrl and currentRequestId of this request.
            notifyListeners(decodedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // A decoding or listener failure still returns 0, so the request counts as finished
            // and isn't retried.
            ret = 0;
        }
        return ret;
    }

    /**
     * Reuses a tracked channel to the same address and returns 1, or starts a non-blocking
     * connect, records a new Connection and returns 0. Negative results are: -1 for no URL, -2 for
     * an unknown scheme, -3 for no path part, -4 for a bad host:port and -9 for a socket failure.
     */
    private int openConnection() {
        int ret = 1;
        boolean sslFlag = false;

        if (currentUrl == null)
            return -1;

        if (currentUrl.indexOf("https://") == 0)
            sslFlag = true;
        else if (currentUrl.indexOf("http://") == 0)
            sslFlag = false;
        else {
            return -2;
        }
        String[] bits = currentUrl.split("/");
        if (bits.length < 4) {
            ret = -3;
            return ret;
        }
        String host = bits[2];
        int port = 80;
        if (sslFlag)
            port = 443;
        // For host:8443 the port becomes 8443 and the host keeps only the part before the colon.
        if (host.indexOf(":") > 0) {
            String[] hostBits = host.split(":");
            if (hostBits.length != 2)
                return -4;
            port = Integer.parseInt(hostBits[1]);
            host = hostBits[0];
        }

        // Creating the InetSocketAddress resolves the host name, so the lookup blocks the download
        // thread.
        InetSocketAddress currentAddress = new InetSocketAddress(host, port);
        SocketChannel oldSc = findConnection(currentAddress);

        if (oldSc != null) {
            this.currentChannel = oldSc;
            return ret;
        } else {
            SocketChannel sc = null;
            try {
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                sc.connect(currentAddress);
                // OP_CONNECT lets pollChannels finish the connect and move step on; OP_READ stays
                // registered for the reply.
                sc.register(selector, SelectionKey.OP_CONNECT
                        | SelectionKey.OP_READ);
            } catch (Exception e) {
                e.printStackTrace();
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (IOException e1) {
                    }
                }
                return -9;
            }

            currentChannel = sc;
            this.connections.add(new Connection(this, sc, currentAddress, sslFlag));
            ret = 0;
        }
        return ret;
    }

    /**
     * Matches by address equality and returns the first matching channel, or null.
     */
    private SocketChannel findConnection(InetSocketAddress currentAddress) {
        for (int i = 0; i < this.connections.size(); i++) {
            Connection thisConnection = (Connection) this.connections.get(i);
            if (!thisConnection.address.equals(currentAddress))
                continue;
            return thisConnection.channel;
        }
        return null;
    }

    /**
     * Returns null for a channel no longer tracked, such as one that closeChannel removed.
     */
    private Connection findConnectionFor(SocketChannel sc) {
        for (int i = 0; i < this.connections.size(); i++) {
            Connection thisConnection = (Connection) this.connections.get(i);
            if (!thisConnection.channel.equals(sc))
                continue;
            return thisConnection;
        }
        return null;
    }

    /**
     * Clears responseBuffer and bytesReceived so that the reply starts at index 0, then writes a
     * keep-alive GET for the path. Returns 0 on success and a negative value when the URL can't be
     * parsed or the write fails; a failed write also closes the channel and forgets it.
     */
    private int sendRequest() {
        int ret = 0;

        if (currentUrl == null)
            return -1;
        responseBuffer.clear();
        bytesReceived = 0;

        boolean sslFlag = false;
        if (currentUrl.indexOf("https://") == 0)
            sslFlag = true;
        else if (currentUrl.indexOf("http://") == 0)
            sslFlag = false;
        else
            return -2;

        String[] bits = currentUrl.split("/");
        if (bits.length < 4)
            return -3;
        String host = bits[2];
        int hostIndex = 7;
        if (sslFlag)
            hostIndex = 8;
        int postHostSlashIndex = currentUrl.indexOf("/", hostIndex);
        String path = currentUrl.substring(postHostSlashIndex);
        String requestString = "GET " + path + " HTTP/1.1\r\nHost: " + host
                + "\r\nConnection: keep-alive\r\nUser-Agent: Example HTTP Downloader(Android Version)/1.0" +
                "\r\nAccept: */*\r\nAccept-Language: en-US,en\r\nAccept-Charset: ISO-8559-1,*,utf-8\r\n\r\n";
        try {
            ByteBuffer buf = ByteBuffer.allocate(requestString.length());
            buf.put(requestString.getBytes("US-ASCII"));
            buf.flip();

            if (sslFlag) {
                Connection thisConnection = findConnectionFor(currentChannel);
                SSLSocket sslSocket = thisConnection.sslSocket;
                // A channel with a registered key can't be made blocking, so the key is cancelled
                // and pollChannels(1) runs a select that deregisters it before
                // configureBlocking(true).
                SelectionKey key = currentChannel.keyFor(selector);
                key.cancel();
                this.pollChannels(1);
                currentChannel.configureBlocking(true);
                // The first request on a secure channel runs the handshake here; later calls only
                // reset the read timeout.
                thisConnection.completeHandshake();
                sslSocket.getOutputStream().write(buf.array());

                currentChannel.configureBlocking(false);
                // Back in non-blocking mode, the channel is queued so that the next poll registers
                // it for reads again.
                synchronized (pendingRegistrations) {
                    PendingRegistration toRegister = new PendingRegistration(this, currentChannel);
                    pendingRegistrations.add(toRegister);
                }
            }
            else {
                SelectionKey key = currentChannel.keyFor(selector);
                key.cancel();
                this.pollChannels(1);

                currentChannel.configureBlocking(true);
                currentChannel.write(buf);

                currentChannel.configureBlocking(false);
                synchronized (pendingRegistrations) {
                    PendingRegistration toRegister = new PendingRegistration(this, currentChannel);
                    pendingRegistrations.add(toRegister);
                }
            }
        } catch (Exception e) {
            // Any failure here, including a failed handshake, closes the channel and removes its
            // Connection.
            e.printStackTrace();
            closeChannel(currentChannel);
            currentChannel = null;
            ret = -4;
        }
        return ret;
    }

    /**
     * Adds listener only once, comparing by identity, so adding the same object again is ignored.
     */
    public final void addDataListener(DataListener listener) {
        if (listeners == null)
            listeners = new ArrayList<DataListener>();

        int i = 0;
        for (; i < listeners.size(); i++) {
            if (listeners.get(i) == listener)
                break;
        }
        if (i >= listeners.size())
            listeners.add(listener);
    }

    public final void removeDataListener(DataListener listener) {
        if (listeners == null) return;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Returns the list itself, which is null before the first add and after stopAll.
     */
    public final ArrayList getListeners() {
        return listeners;
    }

    private synchronized void clearListeners() {
        if (listeners == null) return;
        listeners.clear();
        listeners = null;
    }

    private synchronized void notifyListeners(byte[] body) {
        if (listeners == null)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DataListener dataListener = listeners.get(i);
            dataListener.onData(body, contentLength, currentUrl, currentRequestId);
        }
    }

    /**
     * Waits up to timeoutMs, registers queued channels again, then handles each ready key by
     * finishing connects, wrapping secure sockets and appending incoming bytes to responseBuffer.
     * Returns the ready count, 0 for none, or -1 if select failed. sendRequest and the secure read
     * path call it with 1 ms only to flush cancelled keys.
     */
    private int pollChannels(int timeoutMs) {
        int numReadyChannels;
        try {
            numReadyChannels = this.selector.select(timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // register channels queued for re-registration
        synchronized (pendingRegistrations) {
            // Registration happens after select returns, so the restored keys take part in the
            // next select.
            for (Iterator iter = this.pendingRegistrations.iterator(); iter.hasNext();) {
                PendingRegistration reg = (PendingRegistration) iter.next();
                try {
                    reg.channel.register(this.selector, reg.interestOps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.pendingRegistrations.clear();
        }

        if (numReadyChannels > 0) {
            Iterator iterator = this.selector.selectedKeys().iterator();
            while (iterator.hasNext()) {
                SelectionKey key = (SelectionKey) iterator.next();
                // Removing the key from the selected set keeps it from being handled again after
                // the next select.
                iterator.remove();
                try {
                    if (!key.isValid())
                        continue;

                    if (key.isConnectable()) {
                        SocketChannel sc = (SocketChannel) key.channel();
                        if (!sc.finishConnect()) {
                            currentChannel = null;
                            this.closeChannel(sc);
                            key.cancel();
                            continue;
                        }

                        Connection connection = findConnectionFor(sc);
                        // For https, the SSLSocket wraps the connected socket in client mode with
                        // autoClose true; the handshake waits until completeHandshake runs in
                        // sendRequest.
                        if (connection.secure) {
                            javax.net.ssl.SSLSocketFactory sslSocketFactory = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory
                                    .getDefault();
                            String host = connection.address.getHostName();
                            int port = connection.address.getPort();
                            connection.sslSocket = (javax.net.ssl.SSLSocket) sslSocketFactory
                                    .createSocket(connection.channel.socket(), host, port, true);
                            connection.sslSocket.setUseClientMode(true);
                            // don't complete handshake, just establish
                            // socket at this point
                        }
                        // The connect is done, so the next step sends the request.
                        state = stateSendRequest;
                        continue;
                    }

                    if (key.isReadable()) {
                        int bytes = 0;
                        SocketChannel sc = (SocketChannel) key.channel();
                        Connection connection = findConnectionFor(sc);
                        // Secure data is read through the SSLSocket in blocking mode, which needs
                        // the key cancelled and flushed first, as in sendRequest. The 1 ms timeout
                        // makes the read return quickly, and a timeout counts as zero bytes.
                        if (connection != null && connection.secure) {
                            SSLSocket sslSocket = connection.sslSocket;
                            key.cancel();
                            this.pollChannels(1);

                            sc.configureBlocking(true);
                            connection.completeHandshake();
                            InputStream sslIn = sslSocket.getInputStream();
                            bytes = 0;
                            readBuffer.clear();
                            byte[] readBytes = readBuffer.array();
                            try {
                                bytes = sslIn.read(readBytes, 0, readBuffer.capacity());
                            } catch (SocketTimeoutException timeout) {
                                bytes = 0;
                            } catch (IOException io) {
                                closeChannel(sc);
                                continue;
                            }

                            // End of stream closes the channel and forgets its Connection.
                            if (bytes < 0) {
                                closeChannel(sc);
                                continue;
                            }

                            try {
                                responseBuffer.put(readBytes, 0, bytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bytesReceived += bytes;
                            sc.configureBlocking(false);
                            synchronized (pendingRegistrations) {
                                PendingRegistration toRegister = new PendingRegistration(this, currentChannel);
                                pendingRegistrations.add(toRegister);
                            }
                            continue;
                        }

                        try {
                            readBuffer.clear();
                            // A failed plain read leaves bytes at 0, so it is handled like end of
                            // stream below.
                            bytes = sc.read(readBuffer);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }

                        // Zero or negative bytes, whether from end of stream or a failed read,
                        // close the channel and cancel its key.
                        if (bytes <= 0) {
                            closeChannel(sc);
                            key.cancel();
                            continue;
                        }

                        // Counted also when the response buffer is full, so decodeBody ends an
                        // oversized response instead of waiting for bytes that were dropped.
                        bytesReceived += bytes;
                        try {
                            // flip limits the copy to the bytes just read; if they don't fit, put
                            // throws and the whole chunk is dropped.
                            readBuffer.flip();
                            responseBuffer.put(readBuffer);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    // Any other failure on a key closes that channel and cancels the key, and the
                    // loop goes on with the remaining keys.
                    e.printStackTrace();
                    closeChannel((SocketChannel) key.channel());
                    key.cancel();
                }
            } // while
            return numReadyChannels;
        }
        else {
            return 0;
        }
    }

    /**
     * Closes and removes the Connection that owns sc; a channel not found in connections is left
     * as it is.
     */
    private void closeChannel(SocketChannel sc) {
        for (int i = 0; i < this.connections.size(); i++) {
            Connection conn = (Connection) this.connections.get(i);
            if (conn.channel.equals(sc)) {
                conn.close();
                this.connections.remove(i);
                break;
            }
        }
    }
}
