/*
 * Callback that receives the whole channel list each time that list changes.
 */
package galmevel.viewController;

import java.util.ArrayList;

public abstract class ChannelListListener
{

	public abstract void onListChanged(ArrayList channels);
}
