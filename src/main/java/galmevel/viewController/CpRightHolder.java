/*
 * Caches the three image views of one cp row so that recycled rows skip view lookups. The
 * package-level constructor delegates to a private one whose byte argument is ignored.
 */
package galmevel.viewController;

import android.widget.ImageView;

final class CpRightHolder
{

	ImageView cpImage;
	ImageView backImage;
	ImageView indexImage;
	final ChannelListController owner;

	CpRightHolder(ChannelListController controller)
	{
		this(controller, (byte)0);
	}

	private CpRightHolder(ChannelListController controller, byte unused)
	{
		super();
		this.owner = controller;
		this.cpImage = null;
		this.backImage = null;
		this.indexImage = null;
	}
}
