/*
 * Defines the callback that HttpDownloader calls once per registered listener, on its own download
 * thread, when a response body has been fully received.
 */
package galmevel.download;

public interface DataListener {
	/**
	 * Callback invoked with the body of a completed response.
     *
	 * @param responseBytes  the response body (gzip decoded if it was gzip encoded)
	 * @param contentLength 	 the Content-Length value sent by the server (the length
	 * 	                        of the body as received, before any gzip decoding)
	 * @param requestUrl  the URL that formed this response
	 * @param requestId  the id given with the request
	 */
	public void onData(byte[] responseBytes, int contentLength, String requestUrl, int requestId);
}
