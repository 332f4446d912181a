/*
 * Favorites panel made of a FrameLayout that wraps a FavLayout, which is given the panel's channel
 * list. The constructor registers an EPG listener with the application's EPG manager and routes
 * list changes to the panel's observers. refresh posts a FavRefresher, which reloads favorites and
 * their play URLs from the database and then informs the observers. Hiding the panel posts a
 * DataNotifier instead. Both are posted to the layout, so they run on its UI thread.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.EpgCallback;
import galmevel.player.society.MainActivity;
import galmevel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FavPanel extends BaseController implements MoreView
{

	MainActivity activity;
	JSONObject epgData;
	private EpgCallback epgListener;
	private ChannelListListener callback;
	private FrameLayout container;
	private Context context;
	FavLayout favLayout;
	private OnSelectListener selectListener;
	ArrayList channelList;
	ArrayList observers;

	public FavPanel(MainActivity activity, Context context, OnSelectListener listener)
	{
		super();
		this.epgListener = new FavJsonListener(this);
		this.callback = new FavListCallback(this);
		this.channelList = null;
		this.observers = null;
		this.context = context;
		this.activity = activity;
		this.selectListener = listener;
		this.observers = new ArrayList();
		GalmevelApplication application = (GalmevelApplication)this.activity.getApplication();
		// From here on, EPG updates from the application's manager reach FavJsonListener.
		application.getEpgManager().addListener(this.epgListener);
		this.container = new FrameLayout(this.context);
		this.favLayout = new FavLayout(this.context, this.selectListener);
		this.favLayout.setListener(this.callback);
		this.container.addView(this.favLayout);
		// channelList was set to null just above, so a fresh empty list is always handed to the
		// layout.
		if(this.channelList == null)
			this.channelList = new ArrayList();
		this.favLayout.setListData(this.channelList);
		this.favLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Static so that the posted FavRefresher can call it. Favorites are updated first and then
	 * copied into the panel's existing list object.
	 */
	static void reloadFavorites(FavPanel panel)
	{
		ArrayList favorites = DbOperator.getInstance().getFavChannels();
		// When the database returns null, the list keeps its old contents, but editing is still
		// cancelled and the layout redrawn.
		if(favorites != null)
		{
			if(panel.channelList == null)
				panel.channelList = new ArrayList();
			GalmevelApplication application = (GalmevelApplication)panel.activity.getApplication();
	        JSONObject appConfig = application.getAllUrls();
			// A failed lookup leaves that channel with its old URLs; the channels after it still get
			// theirs, and the whole list is copied in.
			for(int i = 0; i < favorites.size(); ++i)
            {
	            try
	            {
	            	ChannelInfo channel;
	                String[] urls;
	                channel = (ChannelInfo)favorites.get(i);
	                // The returned array supplies the share image URL at index 0 and the play URL
	                // at index 1.
	                urls = UserUtils.getPlayUrls(channel.id, -1, appConfig);
					channel.shareImageUrl = urls[0];
					channel.url = urls[1];
	            }
            catch(Exception e)
            {
            	// a failed lookup leaves this channel as it is
            }
            }
			// Clearing and then adding keeps the same list object, so anyone holding that
			// reference sees the new contents.
			panel.channelList.clear();
			panel.channelList.addAll(favorites);
		}
		panel.favLayout.cancelEdit();
		panel.favLayout.invalidate();
	}

	public final View getView()
	{
		return this.container;
	}

	public final ArrayList getChannelList()
	{
		return this.channelList;
	}

	public final ListView getListView()
	{
		return this.favLayout.getListView();
	}

	public final int getFavoriteCount()
	{
		return this.channelList.size();
	}

	@Override
	public final void refresh()
	{
		// Posted so the reload runs on the layout's UI thread after the current work finishes.
		this.favLayout.post(new FavRefresher(this));
	}

	public final void scheduleRefresh()
	{
		this.favLayout.post(new DataNotifier(this));
	}

	public final void setMode(int mode)
	{
		this.favLayout.setStatus(mode);
	}

	/**
	 * Static so FavJsonListener can call it; it does nothing until both EPG data and the layout
	 * exist.
	 */
	static void applyEpg(FavPanel panel)
	{
		if(panel.epgData != null && panel.favLayout != null)
		{
			panel.favLayout.setEpgData(panel.epgData);
			// Because applying an EPG update cancels edit mode, any delete session in progress
			// ends.
			panel.favLayout.cancelEdit();
		}
	}

	@Override
	public final void setVisible(boolean visible)
	{
		if(visible)
		{
			this.container.setVisibility(View.VISIBLE);
			this.container.requestFocus();
		}
		else
		{
			this.container.setVisibility(View.GONE);
			// Hiding the panel posts a data notification rather than a full reload.
			this.scheduleRefresh();
		}
	}
}
