/*
 * Handles a tap on a gallery item. An item with non-empty urlStates and a status other than 1 is
 * tagged, the cached screenshot and sign images are deleted, and the item is passed to
 * HomeController.openItem. Any other item opens its webUrl in an app that handles ACTION_VIEW.
 */
package galmevel.viewController;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import galmevel.model.ChannelInfo;
import galmevel.util.ImageFileUtils;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final HomeController home;

	GalleryItemClickListener(HomeController aThis) {
		super();
		home = aThis;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (home.galleryChannels != null) {
			ChannelInfo ci = (ChannelInfo) home.galleryChannels.get(position);
			// Items with non-empty urlStates and a status other than 1 open as channels; the
			// rest may open their webUrl.
			if ((ci.urlStates != null && ci.urlStates.length() != 0) && ci.status != 1) {
				if (home.mainActivity != null) {
					// The loading indicator stays on until play turns it off.
					home.mainActivity.setLoadingVisible(true);
				}
				if (ci != null) {
					// Gallery taps set referrer 1, recent rows set 5 and favorite rows set 6.
					ci.referrer = 1;
					ImageFileUtils.deleteFile(home.context, "HomeScreenshot.jpg");
					ImageFileUtils.deleteFile(home.context, "SignPic.png");
					ImageFileUtils.deleteFile(home.context, "SignPic_QQ.png");
					home.openItem(ci);
				}
			} else {
				// 非最后一项且带网页地址时用浏览器打开
				if (position != home.gallery.getCount() - 1 && ci.webUrl != null && ci.webUrl.length() > 0) {
					// A missing handler app or a bad URL is caught, and then the tap does nothing.
					try {
						Uri uri = Uri.parse(ci.webUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						home.context.startActivity(intent);
					} catch (ActivityNotFoundException e) {

					} catch (Exception e) {

					}
				}
			}
		}
	}
}
