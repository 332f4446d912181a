/*
 * Runs HttpFetcher.download off the UI thread, then on the UI thread gives the listener the body
 * bytes for status 200, or null with the status otherwise.
 */
package galmevel.download;

import android.os.AsyncTask;

final class FetchTask extends AsyncTask
{
	final HttpFetcher fetcher;

	FetchTask(HttpFetcher fetcher)
	{
		this.fetcher = fetcher;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		String[] urls = (String[])params;
		String url = null;

		// Null or empty params pass a null URL to download.
		if ((urls != null) && (urls.length > 0))
			url = urls[0];
		this.fetcher.download(url);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		if (this.fetcher.statusCode != 200)
			this.fetcher.listener.onResult(null, this.fetcher.requestId, this.fetcher.statusCode);
		else
			this.fetcher.listener.onResult(this.fetcher.body.toString().getBytes(), this.fetcher.requestId, this.fetcher.statusCode);
	}
}
