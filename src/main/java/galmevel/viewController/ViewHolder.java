package galmevel.viewController;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for the widgets of one list row, tied to its WeiboHomeViewController. It has no behaviour of
 * its own.
 */
final class ViewHolder {

	public ImageView avatar;
	public TextView upCountView;
	public TextView nameView;
	public TextView contentView;
	public TextView timeView;
	public TextView downCountView;
	public ImageView playButton;
	final WeiboHomeViewController owner;

	private ViewHolder(WeiboHomeViewController home, byte byte0) {
		super();
		owner = home;
	}

	ViewHolder(WeiboHomeViewController home) {
		this(home, (byte) 0);
	}
}
