/*
 * Callback that receives the channel picked by the user, as WeiboController.onChannelSelected
 * forwards it.
 */
package galmevel.viewController;

import galmevel.model.ChannelInfo;

public abstract interface ChannelChosenListener {

	public abstract void onChannelChosen(ChannelInfo channel);
}
