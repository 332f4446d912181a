/*
 * Callback interface that is handed a ChannelInfo through onSelect.
 */
package galmevel.viewController;

import galmevel.model.ChannelInfo;

public interface OnSelectListener
{
	void onSelect(ChannelInfo channel);
}
