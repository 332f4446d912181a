/*
 * Holds one queued URL and the caller's id; HttpDownloader copies url, id and flags into its
 * current-request fields when it takes the request off the queue.
 */
package galmevel.download;

/**
 * A queued request
 */
final class DownloadRequest {
    final HttpDownloader owner;
    public String url;
    public int id;
    public int flags;

	/**
     * Construct a DownloadRequest.
     * @param theUrl URL to be downloaded
     */
    public DownloadRequest(HttpDownloader owner, String theUrl, int reqId) {
        super();
        this.owner = owner;
        this.url = null;
        this.id = -1;
        this.flags = -1;
        this.id = reqId;
        this.flags = 0;
        this.url = theUrl;
    }

    /**
     * DownloadRequest
     * @param theUrl URL to be downloaded
     * @param reqId request id
     * @param someFlags unused; only selects this constructor
     */
    public DownloadRequest(HttpDownloader owner, String theUrl, int reqId, byte someFlags) {
        super();
        this.owner = owner;
        this.url = null;
        this.id = -1;
        this.flags = -1;
        this.url = theUrl;
        // flags is left at -1 here, so requests built this way start with a retry count of -1,
        // while the other constructor gives 0.
        this.id = reqId;
    }
}
