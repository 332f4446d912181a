/*
 * Runs on its own thread, started from PlayerExitListener. It always ends in exactly one
 * showScreenshot call, with either both results or two nulls.
 */
package galmevel.MediaPlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import galmevel.model.ImageListInfo;
import galmevel.util.ServerApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Fetches the picture strip of the share panel from the channel's share image url (SHAREIMG): the
 * picture, then the image list that ServerApi.parseImageList reads, then the list's length in the
 * last ImageListInfo.RAW_DATA_LEN_NUM_OF_BYTES bytes. Without a strip the panel gets none and
 * shares the text alone.
 */
final class ShareImageTask implements Runnable {
	final ShareController owner;
	private final String url;

	ShareImageTask(ShareController owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		ImageListInfo info = null;
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// The whole response is held in memory, because the lengths sit at its end.
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			byte[] data = out.toByteArray();
			// The trailer is read as a big-endian long. Example: 1000 bytes with an 8-byte trailer
			// and a length of 92 give end 992, so the text covers bytes 900 to 991 and the picture
			// bytes 0 to 899.
			int end = data.length - ImageListInfo.RAW_DATA_LEN_NUM_OF_BYTES;
			int length = (int) ByteBuffer.wrap(data, end, ImageListInfo.RAW_DATA_LEN_NUM_OF_BYTES).getLong();
			info = ServerApi.parseImageList(new String(data, end - length, length, "UTF-8"));
			bitmap = BitmapFactory.decodeByteArray(data, 0, end - length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null || bitmap == null)
			owner.videoController.showScreenshot(null, null);
		else
			owner.videoController.showScreenshot(bitmap, info);
	}
}
