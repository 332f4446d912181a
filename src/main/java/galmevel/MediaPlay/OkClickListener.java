/*
 * Handles the share panel's OK button. It reads the typed text and rejects an empty entry with a
 * message dialog. Otherwise it picks the window of images that matches the slider's page, then
 * submits and either notifies the panel's callback or hides the panel.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.player.society.R;
import galmevel.util.UserUtils;

import org.json.JSONArray;

final class OkClickListener implements View.OnClickListener

{

	OkClickListener(SharePanel sharePanel) {
		super();
		panel = sharePanel;
	}

	final SharePanel panel;

	@Override
	public final void onClick(View view) {
		boolean hasText = false;

		panel.shareText = SharePanel.inputField.getText().toString();
		// Both texts start equal because submit appends a different suffix to each.
		panel.shareTextOther = panel.shareText;
		// An empty entry leaves hasText false, so nothing is submitted and the panel stays open.
		if (panel.shareText == null || panel.shareText.equals(""))
			UserUtils.showMessageDialog(panel.context,
					panel.context.getString(R.string.null_not_allow));
		else {
			JSONArray images;
			// Example: imageCount 10, maxImageCount 3, page 2 gives start 5 and images 5 to 7. A
			// page above 7 sends no images.
			if (panel.shareInfo == null
					|| panel.shareInfo.images == null
					|| panel.slider.getCurrentPage() > panel.shareInfo.imageCount
							- panel.maxImageCount)
				images = null;
			else {
				int start = -panel.maxImageCount
						+ (panel.shareInfo.imageCount - panel.slider
								.getCurrentPage());
				// The last index, start + maxImageCount - 1, must lie inside images, or no images are
				// sent.
				if (start - 1 + panel.maxImageCount >= panel.shareInfo.images.length)
					images = null;
				else {
					images = new JSONArray();
					for (int j = 0; j < panel.maxImageCount; j++)
						images.put(panel.shareInfo.images[start + j]);
				}
			}
			// A null list makes submit skip the image upload and share text only.
			panel.imageList = images;
			hasText = true;
		}
		if (hasText) {
			panel.submit();
			if (panel.callback != null)
				panel.callback.onFinish();
			else
				panel.hide();
		}
	}
}
