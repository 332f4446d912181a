package galmevel.viewController;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for the widgets of one list row, tied to its WeiboHomeViewController. It has no behaviour of
 * its own.
 */
final class ViewHolder {

	public ImageView avatar;
	public TextView followView;
	public TextView nameView;
	public TextView infoView;
	public TextView addressView;
	public TextView countView;
	public ImageView genderView;
	final WeiboHomeViewController owner;

	private ViewHolder(WeiboHomeViewController streamsource, byte byte0) {
		super();
		owner = streamsource;
	}

	ViewHolder(WeiboHomeViewController streamsource) {
		this(streamsource, (byte) 0);
	}
}
