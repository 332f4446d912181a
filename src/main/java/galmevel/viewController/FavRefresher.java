/*
 * Posted by FavPanel.refresh. It reloads the favorites, hides the activity's loading indicator,
 * then gives every registered observer the reloaded list through onDataLoaded.
 */
package galmevel.viewController;

final class FavRefresher implements Runnable
{

	final FavPanel owner;

	FavRefresher(FavPanel panel)
	{
		super();
		this.owner = panel;
	}

	@Override
	public final void run()
	{
			FavPanel.reloadFavorites(this.owner);
			if(this.owner.activity != null)
            {
	            this.owner.activity.setLoadingVisible(false);
            }
			
			if(this.owner.observers != null)
				for(int i = 0; i < this.owner.observers.size(); ++i)
				{
					((ListDataListener)this.owner.observers.get(i)).onDataLoaded(this.owner.channelList);
				}
		}

	
}
