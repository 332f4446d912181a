package galmevel.MediaPlay;

import android.util.Log;

import galmevel.player.society.GalmevelApplication;
import galmevel.util.ImageFileUtils;

import java.io.File;

/**
 * Downloads the channel's loading image to a per-channel file on a background thread.
 */
final class LoadingIconThread extends Thread {

	LoadingIconThread(ShareController shareController) {
		super();
		controller = shareController;

	}

	final ShareController controller;

	@Override
	public final void run() {
		super.run();
		boolean downloaded = false;
		int channelId = this.controller.channel.id;
		String url = this.controller.channel.loadingUrl;
		// Example: channelId 42 gives dataDir + "/cnl_loading_42.png".
		String filePath = new StringBuilder(
				String.valueOf(GalmevelApplication.dataDir)).append(File.separator).append("cnl_loading_")
				.append(channelId).append(".png").toString();
		File directory = new File(GalmevelApplication.dataDir);
		// mkdir creates only the last path level, so a missing parent means no download.
		directory.mkdir();
		if (directory.exists())
			downloaded = ImageFileUtils.downloadUrlToFile(url, filePath);
		else {
			Log.e("drawableResolver", "no diretory "
					+ GalmevelApplication.dataDir + " in SD card.");
		}
		// If settings do not record the loading image, deleteFile gets the name without ".png".
		if (downloaded) {
			if (!((GalmevelApplication) controller.activity
					.getApplication()).getDbOperator()
					.recordLoadingImage(controller.channel,
							controller.channel.loadingImgName))
				ImageFileUtils.deleteFile(controller.activity,
						"cnl_loading_" + controller.channel.id);
		}
	}

}
