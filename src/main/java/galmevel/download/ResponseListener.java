/*
 * Receives a finished fetch; data is null unless the status was 200.
 */
package galmevel.download;

public abstract interface ResponseListener
{
	public abstract void onResult(byte[] data, int requestId, int statusCode);
}
