/*
 * Supplies the image cells of a channel Gallery from a list of ChannelInfo held by HomeController.
 * Each cell shows the channel logo, or a bundled placeholder when the logo is missing, enlarged
 * into a new bitmap and fitted into a fixed-size cell.
 */
package galmevel.viewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;

import java.util.ArrayList;

final class ChannelGalleryAdapter extends BaseAdapter {

	final HomeController owner; // 外部类引用
	private Context context;
	/**
	 * Raw list expected to hold only ChannelInfo; getView casts each element, and a null list
	 * counts as empty in getCount.
	 */
	private ArrayList channels;

	ChannelGalleryAdapter(HomeController instance, Context context, ArrayList channels) {
		this.owner = instance;
		this.channels = channels;
		this.context = context;
	}

	public final int getCount() {
		if (this.channels != null) {
			return this.channels.size();
		} else {
			return 0;
		}
	}

	public final Object getItem(int position) {
		return this.channels.get(position);
	}

	public final long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ChannelInfo channelinfo = (ChannelInfo) this.channels.get(position);
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(this.context);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each cell is 200 by 150 pixels; FIT_CENTER then scales the bitmap to fit inside it while
		// keeping its aspect ratio.
		imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
		if (channelinfo.logo != null) {
			// The logo must be a BitmapDrawable, otherwise this cast throws ClassCastException.
			Bitmap logoBitmap = ((BitmapDrawable) channelinfo.logo).getBitmap();
			int logoWidth = logoBitmap.getWidth();
			int logoHeight = logoBitmap.getHeight();
			Matrix matrix = new Matrix();
			// A 100 by 80 logo becomes a 120 by 96 bitmap here, which FIT_CENTER then fits into
			// the 200 by 150 cell.
			matrix.postScale(1.2F, 1.2F);
			Bitmap logoBitmap2 = Bitmap.createBitmap(logoBitmap, 0, 0, logoWidth, logoHeight, matrix, true);
			imageView.setImageBitmap(logoBitmap2);
		} else {
			// With no logo the placeholder drawable is loaded through owner.mainActivity, so that
			// activity must be set before the gallery is shown.
			Bitmap logoBitmap = ((BitmapDrawable) this.owner.mainActivity.getResources().getDrawable(R.drawable.loading_cnl)).getBitmap();
			int logoWidth = logoBitmap.getWidth();
			int logoHeight = logoBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(1.2F, 1.2F);
			Bitmap logoBitmap2 = Bitmap.createBitmap(logoBitmap, 0, 0, logoWidth, logoHeight, matrix, true);
			imageView.setImageBitmap(logoBitmap2);
		}

		// Adds 10 pixels to the padding already on the view, above and below.
		imageView.setPadding(imageView.getPaddingLeft(), 10 + imageView.getPaddingTop(), imageView.getPaddingRight(), 10
				+ imageView.getPaddingBottom());
		return imageView;
	}
}
