/*
 * Downloads a URL by HTTP GET, asking for gzip, and collects the response as text into a
 * StringBuilder. fetch stores the request id and starts a FetchTask, which calls download in the
 * background and then reads statusCode, body and requestId to call the listener. setListener must
 * therefore be called before a fetch finishes. These results live in package-private fields that
 * each new fetch overwrites.
 */
package galmevel.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpFetcher
{
	public static final int BASICHTTPDOWNLOADRESPONSE = 13107;

	/**
	 * -1 before any request and after any failure, otherwise the HTTP status of the last response.
	 */
	int statusCode = -1;
	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	private final int timeoutMs = 30000;
	StringBuilder body;
	ResponseListener listener;
	int requestId;
	private Context context;

	public String userAgent = "unknown";

	public HttpFetcher(Context context) {
		this.context = context;
	}

	public final void fetch(String url, int requestId) {
		this.requestId = requestId;
		new FetchTask(this).execute(new String[] { url });
	}

	public final void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public final void download(String url)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParams = httpclient.getParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

		// Sends the request without waiting for a 100-continue reply.
		httpclient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader("Accept-Encoding", "gzip");

		// A new builder on each call; it stays empty unless the status is 200 and an entity is
		// present.
		this.body = new StringBuilder();
		String line = "";

		GZIPInputStream zipStream = null;
		InputStreamReader isReader = null;
        BufferedReader bufreader = null;

		try {
			HttpResponse response = httpclient.execute(httpget);

			this.statusCode = response.getStatusLine().getStatusCode();

			if (this.statusCode == 200)
			{
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null)
				{
					Header[] headers = response.getHeaders("Content-Encoding");
					// Only the first Content-Encoding header is checked, and only an exact,
					// case-sensitive "gzip" selects decompression.
					if ((headers != null) && (headers.length > 0) && headers[0].getValue().equals("gzip"))
					{
						zipStream = new GZIPInputStream(httpEntity.getContent());
						isReader = new InputStreamReader(zipStream, "UTF-8");
						bufreader = new BufferedReader(isReader, 8192);
					}
					else
					{
						// Text is decoded as UTF-8 whatever charset the response declares.
						isReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
		                bufreader = new BufferedReader(isReader, 8192);
					}

					// readLine drops line breaks, so each line is stored with a '\n' after it.
					while ((line = bufreader.readLine()) != null)
					{
						// readLine splits on \n, \r or \r\n, so "a\r\nb" is stored as "a\nb\n".
						this.body.append(line).append('\n');
					}
				}
			}

			if (zipStream != null) {
				zipStream.close();
				zipStream = null;
			}
			if (isReader != null) {
				isReader.close();
				isReader = null;
			}
			if (bufreader != null) {
				bufreader.close();
				bufreader = null;
			}
			// Each download makes its own client, so shutting down its connection manager releases
			// the connection.
			httpclient.getConnectionManager().shutdown();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			// Any failure, even while reading after a 200, resets the status, so FetchTask reports
			// null data instead of a partial body.
			this.statusCode = -1;
			try {
				if (zipStream != null)
					zipStream.close();
				if (isReader != null)
					isReader.close();
				if (bufreader != null)
					bufreader.close();
				httpclient.getConnectionManager().shutdown();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.statusCode = -1;
			try
			{
				if (zipStream != null)
					zipStream.close();
				if (isReader != null)
					isReader.close();
				if (bufreader != null)
					bufreader.close();
				httpclient.getConnectionManager().shutdown();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.statusCode = -1;
			try
			{
				if (zipStream != null)
					zipStream.close();
				if (isReader != null)
					isReader.close();
				if (bufreader != null)
					bufreader.close();
				httpclient.getConnectionManager().shutdown();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
}
