/*
 * Drives a two-list screen: tapping a category row in the right list loads that category's
 * channels into the left list, and tapping a channel row plays or opens it. The click listeners
 * and the handler read and write this controller's package fields directly. So selectedCpIndex,
 * clickedCpId, currentCpId and the two adapters are shared state across those classes. The EPG
 * callback is registered once in the constructor, and message 13 on refreshHandler redraws both
 * lists when the screen is shown. currentCpId is written in the category listener and read in
 * getCurrentCpId, both under lock.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.EpgCallback;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * cpList categories appear in rightList through rightAdapter, and channels in leftList through
 * leftAdapter.
 */
public final class ChannelListController extends BaseController implements MoreView
{
	String logTag = "CnlListController";
	boolean debugEnabled = false;

	boolean visibleFlag = false;
	/**
	 * Index of the highlighted category row. It starts at 0, so a first tap on row 0 is ignored by
	 * the category listener.
	 */
	int selectedCpIndex = 0;

	/**
	 * The categories come from the main activity's channel adapter. The category click listener
	 * casts each element to CategoryInfo.
	 */
	ArrayList cpList;
	ArrayList channelList;

	GalmevelApplication app;
	JSONObject epgData;

	LinearLayout rootLayout;

	RelativeLayout leftLayout;

	ListView leftList;
	private ListView rightList;
	MainActivity mainActivity;
	private AdapterView.OnItemClickListener cpClickListener = new ChannelCategoryClickListener(
			this);
	private AdapterView.OnItemClickListener channelClickListener = new ChannelItemClickListener(
			this);
	CpChannelListAdapter leftAdapter;
	CpRightAdapter rightAdapter;

	Handler refreshHandler = new ChannelListHandler(this);

	private EpgCallback epgCallback = new EpgListener(this);

	private Context context;

	Object lock = new Object();

	int currentCpId;

	int clickedCpId;

	public ChannelListController(Context context, MainActivity mainActivity) {
		this.context = context;
		this.mainActivity = mainActivity;
		cpList = this.mainActivity.channelAdapter.getCategories();

		app = (GalmevelApplication) mainActivity.getApplication();
		// Message 13 redraws the lists only once epgData is non-null.
		epgData = app.getEpgManager().registerEpgCallback(this.epgCallback);
		rootLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.view_cp, null);
		leftLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.cp_leftrlyout);
		leftList = (ListView) rootLayout.findViewById(R.id.cp_list);
		this.leftList.setDividerHeight(10);
		rightList = (ListView) rootLayout.findViewById(R.id.cp_rightlist);
		this.rightList.setDividerHeight(5);
		this.rightList.setOnItemClickListener(this.cpClickListener);
		this.leftList.setOnItemClickListener(this.channelClickListener);
		this.rightAdapter = new CpRightAdapter(this, this.context, cpList);
		this.leftAdapter = new CpChannelListAdapter(this, this.context);
		leftAdapter.registerDataSetObserver(new ChannelAdapterObserver(this));
		rightAdapter.registerDataSetObserver(new CpAdapterObserver(this));
		if (this.leftAdapter != null)
			this.leftList.setAdapter(this.leftAdapter);
		else if (this.debugEnabled)
			Log.i(this.logTag, "mcplistAdapter is null");
		if (this.rightAdapter != null)
			this.rightList.setAdapter(this.rightAdapter);
		else if (debugEnabled) {
			Log.i(logTag, "mrightadapter is null");
		}
	}

	public final View getView() {
		return rootLayout;
	}

	@Override
	public final void setVisible(boolean visible) {
		visibleFlag = visible;
		// Hiding returns at once. Showing turns on the activity placeholder and queues message 13,
		// which redraws only if EPG data has arrived.
		if (!visibleFlag) {
			rootLayout.setVisibility(View.GONE);
			return;
		}
		mainActivity.setPlaceholderVisible(true);
		rootLayout.setVisibility(View.VISIBLE);
		refreshHandler.sendEmptyMessage(13);
	}

	@Override
	public final void refresh() {

		if (debugEnabled) {
			Log.i("TAG", "onViewStart");
		}
		// Posting queues ChannelListUpdater to run later on the view's UI thread instead of inside
		// this call.
		rootLayout.post(new ChannelListUpdater(this));
	}

	/**
	 * The adapter's channels of the loaded cp are used when available; otherwise the previous list
	 * is kept. If its
	 * first channel belongs to a different cp id, that same list object is emptied before the
	 * adapter gets it, so a previous category's channels are not shown.
	 */
	public final void reload() {
		if (mainActivity.channelAdapter.getChannels() != null) {
			channelList = mainActivity.channelAdapter.getChannels();
		}
		if ((channelList != null) && (channelList.size() > 0)
				&& (((ChannelInfo) this.channelList.get(0)).cpId != this.mainActivity.channelAdapter
						.getCpId())) {
			channelList.clear();
		}
		leftAdapter.setChannels(channelList);
		leftAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the id of the most recently tapped category, read under lock.
	 */
	final int getCurrentCpId() {
		synchronized (lock) {
			return currentCpId;
		}

	}
}
