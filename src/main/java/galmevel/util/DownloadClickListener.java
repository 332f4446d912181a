package galmevel.util;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import galmevel.player.society.R;

/**
 * Opens the download URL string resource in a viewer; UserUtils.appContext must be set before any
 * click.
 */
final class DownloadClickListener implements View.OnClickListener
{

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The button that was clicked.
	 */
	@Override
	public final void onClick(View v)
	{
		Uri uri = Uri.parse(UserUtils.appContext.getString(R.string.download_website_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		UserUtils.appContext.startActivity(intent);
	}
}
