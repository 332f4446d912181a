/*
 * Builds and runs the home screen: a gallery of channels, and below it either the recently played
 * list or the favorites panel, chosen by two tab buttons. The constructor inflates the layout,
 * registers HomeListListener on the FavPanel, requests EPG data, loads recent channels from the
 * database and wires the listeners. Those listeners call back into loadRecent, switchEditMode,
 * openItem and play. play launches the player at once. openItem first runs a ConnectCheckTask on
 * the channel.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.EpgCallback;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面
 */
public final class HomeController extends BaseController implements OnSelectListener, MoreView {
	public static final int RECENTLY_PLAY_CNANNEL_DISPLAY_NUM = 10;
	
	/**
	 * loadRecent creates this list once and afterwards refills it in place, so the adapter given
	 * it in the constructor keeps seeing current data.
	 */
	ArrayList recentlyPlayed;

	ChannelListAdapter recentAdapter;

	Handler handler;

	/**
	 * Holds FavLayout.LIST_STATUS_NORMAL or LIST_STATUS_EDIT. After construction, only
	 * switchEditMode changes it.
	 */
	int editMode;

	Button favButton;

	Button recentButton;

	MainActivity mainActivity;

	ListView recentList;

	LinearLayout rootLayout;

	ImageView welcomeImage;

	private ChannelGalleryAdapter galleryAdapter;

	Gallery gallery;

	FavPanel favView;

	RelativeLayout favContainer;

	JSONObject epgData;

	/**
	 * Shared with the gallery adapter. setChannels refills it in place, so the adapter keeps the
	 * same list.
	 */
	ArrayList galleryChannels = new ArrayList();

	/**
	 * The screen size in pixels is read once in the constructor.
	 */
	int screenWidth;

	int screenHeight;

	Context context;

	private EpgCallback epgCallback = new HomeEpgListener(this);

	private View.OnClickListener clickListener = new HomeClickListener(this);

	GalmevelApplication app;

	ListDataListener dataListener = new HomeListListener(this);

	TextView recentEmptyText;

	TextView favEditText;

	/**
	 * Holds the last value passed to setVisible.
	 */
	boolean shown = false;

	@SuppressWarnings("deprecation")
	public HomeController(MainActivity mainActivity, Context context) {
		this.mainActivity = mainActivity;
		this.context = context;
		app = (GalmevelApplication) mainActivity.getApplication();
		handler = new HomeHandler(this);
		// 取屏幕尺寸
		DisplayMetrics metrics = new DisplayMetrics();
		this.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		favView = new FavPanel(this.mainActivity,this.context, this);
		// Registering dataListener lets the panel report loads and changes, and these drive the
		// edit toggle.
		if (favView.observers != null) {
			favView.observers.add(dataListener);
		}

		// Favorite rows share the recent list's listener, which picks the source list by whether
		// the recent tab is selected.
		favView.getListView().setOnItemClickListener(recentItemListener);
		// epgData is set from stored data now and replaced when epgCallback fires.
		epgData = app.getEpgManager().requestEpg(epgCallback);

		rootLayout = (LinearLayout) View.inflate(this.context, R.layout.view_home_main, null);
		gallery = (Gallery) rootLayout.findViewById(R.id.gallery_home);
		gallery.setSpacing(30);
		recentButton = (Button) rootLayout.findViewById(R.id.textview_home_recently);
		recentEmptyText = (TextView) rootLayout.findViewById(R.id.textview_home_recently_empty);
		favButton = (Button) rootLayout.findViewById(R.id.textview_home_myfavirite);
		favEditText = (TextView) rootLayout.findViewById(R.id.textview_home_myfavirite_edit);
		favEditText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		favEditText.setPadding(0, 0, 10, 0);
		
		favEditText.setOnClickListener(clickListener);
		// Edit mode starts as normal, matching FavLayout's initial status.
		editMode = FavLayout.LIST_STATUS_NORMAL;
		recentList = (ListView) rootLayout.findViewById(R.id.listview_home_recently);
		favContainer = (RelativeLayout) rootLayout.findViewById(R.id.listview_hime_myfavirite);
		welcomeImage = (ImageView) rootLayout.findViewById(R.id.iv_welcome);
		recentButton.setSelected(true);
		recentButton.setOnClickListener(clickListener);
		favButton.setOnClickListener(clickListener);
		recentEmptyText.setOnClickListener(clickListener);

		galleryAdapter = new ChannelGalleryAdapter(this,this.context, galleryChannels);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(galleryItemListener);

		LinearLayout footer = (LinearLayout) View.inflate(this.context, R.layout.list_footer, null);
		// Must run before the adapter is built, because it is what creates recentlyPlayed.
		loadRecent();

		recentAdapter = new ChannelListAdapter(this,this.context, recentlyPlayed);

		// With no history, the layout's initial visibility is left unchanged.
		if (recentlyPlayed.size() > 0) {
			welcomeImage.setVisibility(View.GONE);
			recentList.setVisibility(View.VISIBLE);
			recentEmptyText.setVisibility(View.VISIBLE);
		}
		// The footer is added before setAdapter and is not selectable, so positions from item
		// clicks index recentlyPlayed directly.
		recentList.addFooterView(footer, null, false);
		recentList.setAdapter(recentAdapter);

		recentList.setOnItemClickListener(recentItemListener);
		favContainer.addView(favView.getView());
	}

	public final View getView() {
		return rootLayout;
	}

	/**
	 * A null argument leaves the gallery unchanged; an empty list clears it.
	 */
	public final void setChannels(ArrayList data) {
		if (data != null) {
			galleryChannels.clear();
			galleryChannels.addAll(data);
			galleryAdapter.notifyDataSetChanged();
		}
	}

	public final ArrayList<ChannelInfo> getChannels() {
		return galleryChannels;
	}

	/**
	 * 切换收藏列表的编辑状态，仅在收藏列表非空且显示时生效
	 */
	final void switchEditMode(int mode) {
		// The toggle is shown whenever favorites exist and the favorites tab is selected, even if
		// mode equals editMode. Example: editMode NORMAL, mode EDIT, three favorites on the
		// favorites tab: the confirm background is set and favView.setMode(EDIT) is called.
		if (favView.getFavoriteCount() > 0 && !recentButton.isSelected()) {
			favEditText.setVisibility(View.VISIBLE);
			if (mode != editMode) {
				if (mode == FavLayout.LIST_STATUS_NORMAL) {
					editMode = mode;
					favEditText.setBackgroundResource(R.drawable.selector_weibo_edit);
					editMode = FavLayout.LIST_STATUS_NORMAL;
				} else if (mode == FavLayout.LIST_STATUS_EDIT) {
					editMode = mode;
					favEditText.setBackgroundResource(R.drawable.selector_weibo_edit_sure);
					editMode = FavLayout.LIST_STATUS_EDIT;
				}
				// The panel is told only when the mode actually changes.
				favView.setMode(editMode);
			}
		}
	}

	@Override
	public final void refresh() {
		// Posting to the root view runs the refresh later on the UI thread.
		rootLayout.post(new ListRefresher(this));
	}

	/**
	 * Reloads history from the database and updates the recent views only while the recent tab is
	 * selected. Both adapters are notified in either case.
	 */
	public final void reload() {
		loadRecent();
		if (recentButton.isSelected()) {
			if (recentlyPlayed.size() > 0) {
				welcomeImage.setVisibility(View.GONE);
				recentList.setVisibility(View.VISIBLE);
				recentAdapter.setChannels(recentlyPlayed);
				recentAdapter.notifyDataSetChanged();
				recentEmptyText.setVisibility(View.VISIBLE);
			} else {
				welcomeImage.setVisibility(View.VISIBLE);
				recentList.setVisibility(View.GONE);
				recentEmptyText.setVisibility(View.GONE);
			}
		}
		recentAdapter.notifyDataSetChanged();
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * The list is cleared and refilled in place so adapters holding it stay in step. A null result
	 * from the database leaves it empty.
	 */
	final void loadRecent() {
		ArrayList rcChannelCache = app.getDbOperator().getRecentChannels();
		if (recentlyPlayed == null) {
			this.recentlyPlayed = new ArrayList();
		}
		recentlyPlayed.clear();
		if (rcChannelCache != null) {
			recentlyPlayed.addAll(rcChannelCache);
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		shown = visible;
		if (visible) {
			mainActivity.setPlaceholderVisible(true);
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			rootLayout.setVisibility(View.GONE);
			// Hiding schedules a favorites refresh only when the favorites tab is selected.
			if (favButton.isSelected()) {
				favView.scheduleRefresh();
			}
		}
	}

	@Override
	public final void onSelect(ChannelInfo ci) {
		play(ci);
	}

	/**
	 * For type other than 0, shareImageUrl and url become the two entries from
	 * getPlayUrls. On JSONException the old URLs stay and playback still launches.
	 */
	public final void play(ChannelInfo ci) {
		try {
			if(ci.type!=0){
				String[] ls = UserUtils.getPlayUrls(ci.id,-1,app.getAllUrls());
				ci.shareImageUrl = ls[0];
				ci.url = ls[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Turns off the loading indicator that the item click listeners turn on before they call
		// here.
		mainActivity.setLoadingVisible(false);
		PlaybackLauncher.launchPlayerActivity(ci, mainActivity);
	}

	/**
	 * Resolves URLs the same way as play, then runs a ConnectCheckTask on the channel instead of
	 * launching it. GalleryItemClickListener and RecentItemClickListener send non-direct items
	 * here.
	 */
	public final void openItem(ChannelInfo ci) {
		try {
			if (ci.type != 0) {
				String[] ls = UserUtils.getPlayUrls(ci.id, -1, app.getAllUrls());
				ci.shareImageUrl = ls[0];
				ci.url = ls[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ConnectCheckTask(this).execute(new ChannelInfo[] { ci });
	}

	/**
	 * 响应点击事件
	 */
	private AdapterView.OnItemClickListener recentItemListener = new RecentItemClickListener(this);

	/**
	 * 响应点击事件
	 */
	private AdapterView.OnItemClickListener galleryItemListener = new GalleryItemClickListener(this);
}
