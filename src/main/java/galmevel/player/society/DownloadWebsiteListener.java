/*
 * Sends the user to the download website by opening the download_website_url string with
 * ACTION_VIEW, then closes the prompt and finishes the activity.
 */
package galmevel.player.society;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class DownloadWebsiteListener implements View.OnClickListener {
	
	final UpdatePromptTask host;
	
	private final CustomDialog dialog;
	
	DownloadWebsiteListener(UpdatePromptTask host, CustomDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// If starting the activity throws, the exception is swallowed before dismiss runs, so the
		// prompt stays open.
		try {
            Uri u = Uri.parse(host.activity.getString(R.string.download_website_url));
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            host.activity.startActivity(i);
            dialog.dismiss();
            host.activity.finish();
		} catch (Exception e) {}
	}

}
