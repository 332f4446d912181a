/*
 * Builds and drives the audio playback controls inside a given RelativeLayout: a background image,
 * a control bar in one of two layouts, favourite and all-channel popups, and a share dialog. The
 * small listener classes in this package each keep a reference to the panel and read or change its
 * package-private fields. Through them they share currentItem, adapter, the popup windows and
 * controlLayout. The constructor builds everything, and setChannel must fill currentItem before
 * showView, sendShare or the favourite listeners read it. Volume goes from the seek bar to the
 * system music stream and to MediaActivity.savedVolume, which every layout rebuild reads back.
 * Title text comes from EPG data when there is any, otherwise from the channel name.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import galmevel.database.DbOperator;
import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.model.EpgProgram;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.EpgCallback;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.player.society.RefreshCallback;
import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.QqShareTask;
import galmevel.util.SignShareTask;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.viewController.PanelLifecycle;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the seek-bar listener for the volume bar of both layouts; onModeChanged and
 * MODE_MINI/MODE_FULL come through MediaControlBase.
 */
public final class PlayerPanel extends MediaControlBase implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Public ids of the control buttons, the same R.id values the inflated layouts use.
	 */
	public static final int							ID_EXIT_BUTTON				= R.id.btn_done;
	public static final int							ID_ONLY_CHAT_BUTTON			= R.id.btn_only_chat;
	public static final int							ID_SHARE_BUTTON				= R.id.tv_share;
	public static final int							ID_SIGN_BUTTON				= R.id.tv_sign;
	public static final int							ID_STOP_BUTTON				= R.id.tv_stop;

	/**
	 * May be null; the listeners check it before logging an event.
	 */
	GoogleAnalyticsTracker							tracker;

	/**
	 * Root of the panel inside parentLayout, with id 4001; it holds the background image and the
	 * current controlLayout, and hideView/showView toggle it.
	 */
	RelativeLayout									backgroundLayout;
	private ImageView								backgroundImage;

	private RelativeLayout							parentLayout;
	/**
	 * The inflated control bar; each setLayoutMode call replaces it, and it is hidden while a
	 * popup or the share dialog is up.
	 */
	RelativeLayout									controlLayout;

	private ImageView								pauseIcon;

	/**
	 * Delay in milliseconds before message 1 arrives after showView on VOD audio; 5000 is five
	 * seconds.
	 */
	private static int								hideDelayMs					= 5000;
	private long									lastInteraction				= 0;

	private boolean									controlsVisible				= true;

	/**
	 * Playback position taken in showView: 0 for live audio, the stream source's position for VOD
	 * audio.
	 */
	private int										position					= 0;
	private boolean									dirty						= false;

	/**
	 * Current url up to '?'; DoneClickListener uses it as the event label and skips logging while
	 * it is null.
	 */
	String											channelName					= null;

	private SeekBar									volumeBar;

	private TextView								titleText;
	private ImageView								zoomButton;
	private TextView								signButton;
	private TextView								shareButton;
	private TextView								stopButton;
	private TextView								favButton;
	private TextView								allChannelBt;
	private Button									onlyChatButton;

	/**
	 * Favourite list adapter, created lazily by FavClickListener and filled by refreshFavorites.
	 */
	ChannelListAdapter								listAdapter;
	ChannelListAdapter								allChannelAdapter;
	/**
	 * Adapter of whichever popup is to be shown; both show methods do nothing while it is null,
	 * and VideoItemClickListener reads picked items from it by position.
	 */
	BaseAdapter										adapter;
	boolean											popupShowing;
	/**
	 * True after showFavPopup and false after showAllChannelPopup; VideoItemClickListener uses it
	 * to set the picked channel's referrer.
	 */
	boolean											favoritePopupMode;
	/**
	 * Each show call creates a new PopupWindow; closePopups dismisses whichever of the two exist.
	 */
	PopupWindow										videoPopup;
	PopupWindow										channelPopup;
	/**
	 * Set by setStreamSource and may be null; the chat and done buttons stop it before passing the
	 * click on.
	 */
	StreamSource									streamSource;
	boolean											hidden;

	/**
	 * Must be a MediaActivity for refreshFavorites, which casts it to reach the application.
	 */
	Context											context;
	/**
	 * Length of the share text, kept up to date by ShareTextWatcher for the n/80 counter.
	 */
	int												wordCount					= 0;
	/**
	 * These listeners are created once with the panel and reused by every layout rebuild, so each
	 * new control bar gets the same instances.
	 */
	private AdapterView.OnItemClickListener			videoItemClickListener		= new VideoItemClickListener(this);
	private View.OnClickListener					stopClickListener			= new PanelClickListener(this);
	CustomDialog									loginDialog					= null;
	AdapterView.OnItemClickListener					loginItemClickListener		= new ShareItemClickListener(this);
	int												viewMode					= 1;
	PanelLifecycle									lifecycleListener			= new WeiboStateListener(this);
	private View.OnClickListener					signClickListener			= new ShareButtonListener(this);
	/**
	 * When true, showShareDialog empties the text box and shows the default hint; when false,
	 * earlier text stays.
	 */
	boolean											useDefaultShareText			= true;
	private View.OnClickListener					shareClickListener			= new AudioShareClickListener(this);
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor passes it to requestEpg.
	 */
	private EpgCallback								epgCallback					= new JsonResultCallback(this);
	/**
	 * Gets message 14 from PlayerEventListener, messages 1 and 2 from showView, and is handed to
	 * the share tasks started in sendShare.
	 */
	Handler											handler						= new MessageHandler(this);
	private View.OnClickListener					allChannelClickListener		= new AllChannelClickListener(this);
	RefreshCallback									refreshCallback				= new PlayerEventListener(this);
	public boolean									active						= true;
	private View.OnClickListener					favClickListener			= new FavClickListener(this);
	private View.OnClickListener					chatClickListener			= new ChatButtonListener(this);
	private View.OnClickListener					zoomClickListener			= new AudioZoomClickListener(this);
	private View.OnClickListener					doneClickListener			= new DoneClickListener(this);
	/**
	 * Flipped by onModeChanged after each real switch; setChannel reads it to rebuild the matching
	 * layout on a type change.
	 */
	boolean											zoomed						= false;

	/**
	 * Null until the first setChannel; showView, sendShare and the favourite listeners read it
	 * without a null check.
	 */
	ChannelInfo										currentItem;
	/**
	 * When null, updateTitle leaves the title alone and sendShare sends nothing.
	 */
	JSONObject										epgData;

	RelativeLayout									favList;
	private TextView								title_text;
	/**
	 * Add-to-favourites button in the favourite list; FavClickListener shows it only when the
	 * current channel is not a favourite.
	 */
	Button											title_bt;
	/**
	 * Spinner in the favourite list, shown by FavClickListener and hidden by refreshFavorites once
	 * the adapter is filled.
	 */
	ProgressBar										progress;
	ListView										videoList;
	RelativeLayout									allChannelList;
	private TextView								allChTitleText;
	ListView										allChannelListView;
	ProgressBar										allChannelProgress;
	RelativeLayout									shareDialog;
	TextView										shareCounter;
	EditText										shareEdit;
	private Button									shareOkButton;

	/**
	 * Builds every view once and attaches the background layout and share dialog to playerLayout.
	 * EPG data is loaded here, and epgCallback receives later updates.
	 */
	public PlayerPanel(final Context ctx, final RelativeLayout playerLayout, final GoogleAnalyticsTracker t)
	{
		this.context = ctx;
		this.tracker = t;
		this.parentLayout = playerLayout;
		this.currentItem = null;
		// epgData may come back null, which updateTitle and sendShare both check.
		this.epgData = ((GalmevelApplication) context.getApplicationContext()).getEpgManager().requestEpg(this.epgCallback);
		backgroundLayout = new RelativeLayout(ctx);
		backgroundLayout.setId(4001);
		backgroundImage = new ImageView(context);
		Drawable drawable = null;

		// The background comes from a local file path stored under adsaIconLocalPath; the bundled
		// audio_cache image is used when the path is missing, the load throws, or it yields null.
		SharedPreferences sp = context.getSharedPreferences(MainActivity.packageName, 0);
		String path = sp.getString("adsaIconLocalPath", null);
		if (path != null)
		{
			synchronized (this)
			{
				try
				{
					drawable = ImageFileUtils.loadFileDrawable(context, path);
				}
				catch (Exception e)
				{
					backgroundImage.setBackgroundResource(R.drawable.audio_cache);
				}
				finally
				{
					// finally sets the background for every outcome: the loaded drawable when
					// there is one, otherwise audio_cache, even after the catch has already set
					// it.
					if (drawable != null)
						backgroundImage.setBackgroundDrawable(drawable);
					else
						backgroundImage.setBackgroundResource(R.drawable.audio_cache);
				}
			}
		}
		else
		{
			backgroundImage.setBackgroundResource(R.drawable.audio_cache);
		}
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		backgroundLayout.addView(backgroundImage, bp);

		// Needs backgroundLayout to exist; currentItem is still null here, so the title is
		// app_name and updateTitle returns early.
		setLayoutMode(1);

		// Built once and reused by every favourite popup.
		favList = (RelativeLayout) View.inflate(context, R.layout.view_cycleplay, null);
		title_text = (TextView) favList.findViewById(R.id.title_text);
		title_text.setText(R.string.myfav);
		title_text.setGravity(Gravity.CENTER);
		title_text.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
		title_bt = (Button) favList.findViewById(R.id.title_bt);
		title_bt.setText(R.string.add_to_fav);
		title_bt.setTextColor(Color.WHITE);
		title_bt.setTextSize(13);
		// FavClickListener later replaces this listener with a FavAddListener when it shows the
		// button.
		title_bt.setOnClickListener(new AddFavClickListener(this));

		final Button fexitButton = (Button) favList.findViewById(R.id.button_exit);
		fexitButton.setOnClickListener(new ExitClickListener(this));
		progress = (ProgressBar) favList.findViewById(R.id.progress);
		videoList = (ListView) favList.findViewById(R.id.listview_video);
		// Both lists share this item listener, which tells them apart through favoritePopupMode.
		videoList.setOnItemClickListener(videoItemClickListener);
		videoList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		allChannelList = (RelativeLayout) View.inflate(context, R.layout.view_allchannellist, null);
		allChTitleText = (TextView) allChannelList.findViewById(R.id.allch_title_text);
		allChTitleText.setText(R.string.all_channels);
		allChTitleText.setGravity(Gravity.CENTER);
		allChTitleText.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
		allChannelListView = (ListView) allChannelList.findViewById(R.id.allch_listview_video);
		allChannelListView.setOnItemClickListener(videoItemClickListener);
		allChannelListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		allChannelProgress = (ProgressBar) allChannelList.findViewById(R.id.media_progress);
		final Button allChExitButton = (Button) allChannelList.findViewById(R.id.allch_button_exit);
		allChExitButton.setOnClickListener(new ChannelExitListener(this));

		shareDialog = (RelativeLayout) View.inflate(context, R.layout.sharedialog_update, null);
		// Stays hidden until showShareDialog.
		shareDialog.setVisibility(View.GONE);
		final Button shareexitbutton = (Button) shareDialog.findViewById(R.id.audioshare_exit);
		shareexitbutton.setOnClickListener(new ShareExitListener(this));
		shareCounter = (TextView) shareDialog.findViewById(R.id.audio_Max_length);
		shareEdit = (EditText) shareDialog.findViewById(R.id.share_edit);
		shareEdit.addTextChangedListener(new ShareTextWatcher(this));

		// Its click listener is set in showShareDialog, so it does nothing before the dialog is
		// first shown.
		shareOkButton = (Button) shareDialog.findViewById(R.id.ok);

		RelativeLayout.LayoutParams player_parent_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Placed above the view with id 4002 in parentLayout.
		player_parent_params.addRule(RelativeLayout.ABOVE, 4002);

		parentLayout.addView(backgroundLayout, player_parent_params);

		RelativeLayout.LayoutParams share_card2_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// -1 is RelativeLayout.TRUE, which turns the centering rule on.
		share_card2_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		// Added after backgroundLayout, so it is drawn on top of it.
		parentLayout.addView(shareDialog, share_card2_params);
	}

	public void setHidden()
	{
		hidden = true;
	}

	/**
	 * Copies channel into currentItem only when the id differs. The layout is rebuilt only when the type
	 * changes, and the current zoom state is kept. channelName becomes the url up to '?'. A url
	 * without '?' leaves the previous channelName in place.
	 */
	public void setChannel(final ChannelInfo channel)
	{
		if (currentItem == null)
		{
			currentItem = new ChannelInfo();
		}
		// A matching id counts as the same channel, so nothing is copied even if other fields
		// differ.
		if (currentItem.id != channel.id)
		{
			// Only a type change rebuilds the control bar; zoomed picks layout 2 or layout 1.
			if (currentItem.type != channel.type)
			{
				// The rebuilt layout takes its title from the new channel.
				currentItem.copyFrom(channel);
				if (zoomed)
				{
					this.setLayoutMode(2);
				}
				else
				{
					this.setLayoutMode(1);
				}
			}
			currentItem.copyFrom(channel);
			if (currentItem.url != null)
			{
				int end = currentItem.url.indexOf('?');
				if (-1 != end)
				{
					// Example: a url "a/b?k=1" gives "a/b".
					channelName = currentItem.url.substring(0, end);
				}
			}
		}
	}

	public void setStreamSource(final StreamSource source)
	{
		streamSource = source;
	}

	/**
	 * Clamps the value to 0..max of the music stream; for example, 20 becomes 15 when max is 15.
	 * setProgress passes a changed value to onProgressChanged, which sets the system volume.
	 */
	public void setVolume(int v)
	{
		if (v < 0)
		{
			v = 0;
		}
		final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (v > max)
		{
			v = max;
		}
		volumeBar.setProgress(v);
	}

	/**
	 * Rebuilds the control bar: it removes the old one, inflates videocontrol_h for mode 2 or
	 * videocontrol_v for mode 1, binds listeners and the volume bar, re-adds the bar and refreshes
	 * the title. Any other mode re-adds the current bar unchanged, and the first call removes
	 * nothing.
	 */
	void setLayoutMode(final int mode)
	{
		backgroundLayout.removeView(controlLayout);
		if (mode == 2)
		{
			// Layout 2 carries sign, share, stop, favourite, all-channel, chat and zoom buttons.
			controlLayout = (RelativeLayout) View.inflate(context, R.layout.videocontrol_h, null);
			volumeBar = (SeekBar) controlLayout.findViewById(R.id.seekbar_volume);

			titleText = (TextView) controlLayout.findViewById(R.id.tv_title);
			// A marquee needs a single line and focus; a repeat limit of -1 scrolls forever.
			titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			titleText.setMarqueeRepeatLimit(-1);
			titleText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			titleText.setSingleLine();
			titleText.setFocusableInTouchMode(true);
			titleText.setFocusable(true);
			titleText.requestFocus();

			zoomButton = (ImageView) controlLayout.findViewById(R.id.btn_zoom);
			signButton = (TextView) controlLayout.findViewById(R.id.tv_sign);
			shareButton = (TextView) controlLayout.findViewById(R.id.tv_share);
			stopButton = (TextView) controlLayout.findViewById(R.id.tv_stop);
			favButton = (TextView) controlLayout.findViewById(R.id.tv_fav);
			allChannelBt = (TextView) controlLayout.findViewById(R.id.tv_allchannel);
			onlyChatButton = (Button) controlLayout.findViewById(R.id.btn_only_chat);

			titleText.setVisibility(View.VISIBLE);
			if (currentItem != null && currentItem.name != null)
				titleText.setText(currentItem.name);
			else
				titleText.setText(R.string.app_name);
			signButton.setOnClickListener(signClickListener);
			shareButton.setOnClickListener(shareClickListener);
			stopButton.setOnClickListener(stopClickListener);
			favButton.setOnClickListener(favClickListener);
			allChannelBt.setOnClickListener(allChannelClickListener);
			onlyChatButton.setOnClickListener(chatClickListener);
			zoomButton.setOnClickListener(zoomClickListener);

			// savedVolume carries the level across rebuilds, and onProgressChanged keeps it
			// current.
			int curVolume = MediaActivity.savedVolume;
			volumeBar.setOnSeekBarChangeListener(this);
			final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Setting max before progress lets setProgress clamp the saved level to the stream's
			// range.
			volumeBar.setMax(max);
			volumeBar.setProgress(curVolume);
		}
		else if (mode == 1)
		{
			controlLayout = (RelativeLayout) View.inflate(context, R.layout.videocontrol_v, null);
			// In layout 1 the done button is stored in onlyChatButton and gets doneClickListener,
			// not chatClickListener.
			onlyChatButton = (Button) controlLayout.findViewById(R.id.btn_done);
			titleText = (TextView) controlLayout.findViewById(R.id.tv_title);
			titleText.setVisibility(View.VISIBLE);
			titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			titleText.setMarqueeRepeatLimit(-1);
			titleText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			titleText.setSingleLine();
			titleText.setFocusableInTouchMode(true);
			titleText.setFocusable(true);
			titleText.requestFocus();
			if (currentItem != null && currentItem.name != null)
				titleText.setText(currentItem.name);
			else
				titleText.setText(R.string.app_name);
			// A local variable: layout 1's zoom button is hidden, while the zoomButton field keeps
			// its earlier value.
			ImageView zoomButton = (ImageView) controlLayout.findViewById(R.id.btn_zoom);
			zoomButton.setVisibility(View.INVISIBLE);

			int curVolume = MediaActivity.savedVolume;
			volumeBar = (SeekBar) controlLayout.findViewById(R.id.seekbar_volume);
			onlyChatButton.setOnClickListener(doneClickListener);
			volumeBar.setOnSeekBarChangeListener(this);
			final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setMax(max);
			volumeBar.setProgress(curVolume);
		}
		RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		backgroundLayout.addView(controlLayout, fp);
		// Replaces the name or app_name set above with EPG text when epgData and currentItem
		// exist.
		updateTitle();
	}

	public void showShareDialog()
	{
		// The control bar stays hidden until ShareExitListener shows it again; a new
		// ShareSubmitListener is set on each show.
		shareDialog.setVisibility(View.VISIBLE);
		shareDialog.bringToFront();
		if (this.useDefaultShareText)
		{
			shareEdit.setText("");
			shareEdit.setHint(context.getString(R.string.sharedefaultText));
		}
		controlLayout.setVisibility(View.GONE);
		shareOkButton.setOnClickListener(new ShareSubmitListener(this));
	}

	/**
	 * Starts a share thread for every bound account, appending the current
	 * programme info to the text.
	 */
	void sendShare(String text)
	{
		// Without EPG data nothing is shared.
		if (epgData != null)
		{
			// Slot 0 is read as the current programme; when it is null, each suffix is a single
			// space.
			EpgProgram program = UserUtils.getEpgPrograms(currentItem.id, epgData)[0];
			String secondSuffix;
			String firstSuffix;
			if (program != null)
			{
				firstSuffix = " " + program.shareMsg;
				secondSuffix = " " + program.shareMsgQq;
			}
			else
			{
				secondSuffix = " ";
				firstSuffix = " ";
			}
			if (WeiboSession.isLoggedIn())
			{
				// Each logged-in account gets its own thread and its own suffix, and handler is
				// passed to both tasks.
				new Thread(new SignShareTask(context, text + firstSuffix, null, "0", true, 0, handler)).start();
			}
			if (QqSession.isLoggedIn())
			{
				new Thread(new QqShareTask(context, text + secondSuffix, true, null, "0", 0, handler)).start();
			}
		}
	}

	/**
	 * Reloads the favourite channels into the favourite list adapter.
	 */
	void refreshFavorites()
	{
		ArrayList<ChannelInfo> list = DbOperator.getInstance().getFavChannels();
		// A null result becomes an empty list, so the adapter is still filled.
		if (list == null)
		{
			list = new ArrayList<ChannelInfo>();
		}
		// Casts context to MediaActivity, so any other context type fails here, outside the try.
		JSONObject config = (((GalmevelApplication) ((MediaActivity) context).getApplication()).getAllUrls());
		// An exception on one channel ends the loop: earlier channels keep their new urls, later
		// ones keep the database values, and the list is still shown.
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				ChannelInfo channel = list.get(i);
				// Slot 0 is the share image and slot 1 is the url.
				String playUrls[] = UserUtils.getPlayUrls(channel.id, UserUtils.AUTO_SELECT_LEVEL, config);
				channel.shareImageUrl = playUrls[0];
				channel.url = playUrls[1];
			}
		}
		catch (Exception e)
		{
		}
		// Without an adapter the loaded list is dropped and the spinner stays visible.
		if (listAdapter != null)
		{
			listAdapter.setItems(list);
			listAdapter.notifyDataSetChanged();
			if (progress != null)
			{
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dismisses the channel popups and shows the controls again.
	 */
	void closePopups()
	{
		// bringToFront below raises the bar above the background image inside backgroundLayout.
		popupShowing = false;
		if (videoPopup != null)
		{
			videoPopup.dismiss();
		}
		if (channelPopup != null)
		{
			channelPopup.dismiss();
		}
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.invalidate();
		controlLayout.bringToFront();
	}

	public void hideView()
	{
		backgroundLayout.setVisibility(View.GONE);
	}

	/**
	 * currentItem must be set. Live audio resets position and shows the bar with the channel name.
	 * VOD audio saves the stream position, sends message 2 at once and message 1 after
	 * hideDelayMs. Other types are only made visible.
	 */
	public void showView()
	{
		backgroundLayout.bringToFront();
		backgroundLayout.setVisibility(View.VISIBLE);
		if (currentItem.type == ChannelInfo.TYPE_LIVE_AUDIO)
		{
			position = 0;
			controlLayout.setVisibility(View.VISIBLE);
			titleText.setText(currentItem.name);
		}
		else if (currentItem.type == ChannelInfo.TYPE_VOD_AUDIO)
		{
			if (streamSource != null)
			{
				position = streamSource.getPosition();
			}
			if (pauseIcon != null)
			{
				pauseIcon.setVisibility(View.VISIBLE);
				pauseIcon.setImageResource(R.drawable.audio_pause);
			}
			handler.sendEmptyMessage(2);
			// Removing pending message 1 first leaves just one delayed message, so each call
			// restarts the 5000 ms wait.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, hideDelayMs);
		}
	}

	/**
	 * Returns early when epgData or currentItem is null, keeping the current title. Otherwise it
	 * builds text from EPG slots 0 and 1 and skips slots with no title: titles News and Film give
	 * "<playing>:News <next_programme>:Film". With no titles it falls back to the channel name,
	 * then app_name.
	 */
	void updateTitle()
	{
		if (this.epgData == null)
		{
			return;
		}
		if (currentItem == null)
		{
			return;
		}
		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
		}
		if (titleText != null)
		{
			EpgProgram[] programs = UserUtils.getEpgPrograms(currentItem.id, this.epgData);
			if (programs != null)
			{
				String text = "";
				if (programs[0] != null && programs[0].title != null && programs[0].title.length() > 0)
				{
					text += "" + context.getString(R.string.playing) + ":" + programs[0].title;
				}
				if (programs[1] != null && programs[1].title != null && programs[1].title.length() > 0)
				{
					text += " " + context.getString(R.string.next_programme) + ":" + programs[1].title;
				}
				if (text.length() > 0)
				{
					titleText.setText(text);
				}
				else if (currentItem.name != null)
				{
					titleText.setText(currentItem.name);
				}
				else
				{
					titleText.setText(R.string.app_name);
				}
			}
		}
	}

	/**
	 * Shows the favourite channel list in a popup anchored at the given view.
	 */
	void showFavPopup(View anchor)
	{
		if (adapter != null)
		{
			popupShowing = true;
			if (videoList.getAdapter() != adapter)
			{
				videoList.setAdapter(adapter);
			}
			favoritePopupMode = true;
			final Resources res = context.getResources();
			final DisplayMetrics dm = res.getDisplayMetrics();
			// 250 dp in pixels; at density 1.5 this gives 375 px.
			int px250 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, dm);
			// The popup is focusable, as tall as backgroundLayout is at this moment, and created
			// anew on each call.
			videoPopup = new PopupWindow(favList, px250, backgroundLayout.getHeight(), true);
			videoPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
			// INVISIBLE keeps the bar's space in the layout; closePopups makes it visible again.
			controlLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the sign task only once per application run.
	 */
	public void startSignTask()
	{
		// The flag is a static on GalmevelApplication and is set before the thread starts, so
		// later calls from any panel skip while it stays true.
		if (!GalmevelApplication.shareInProgress)
		{
			GalmevelApplication.shareInProgress = true;
			new Thread(new ShareSignTask(this)).start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for user drags and for setProgress alike, so a layout rebuild also reapplies
		// savedVolume to the music stream.
		AudioManager am;
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		MediaActivity.savedVolume = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	/**
	 * Shows the all-channel list in a popup anchored at the given view.
	 */
	void showAllChannelPopup(View anchor)
	{
		// Works like showFavPopup but on the all-channel list, and clears favoritePopupMode; the
		// caller must set adapter first.
		if (adapter != null)
		{
			popupShowing = true;
			if (allChannelListView.getAdapter() != adapter)
			{
				allChannelListView.setAdapter(adapter);
			}
			favoritePopupMode = false;
			final Resources res = context.getResources();
			final DisplayMetrics dm = res.getDisplayMetrics();
			int px250 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, dm);
			channelPopup = new PopupWindow(allChannelList, px250, backgroundLayout.getHeight(), true);
			channelPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
			controlLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Switches between the two control layouts (1 and 2) if needed.
	 * 
	 * @param mode
	 */
	@Override
	public void onModeChanged(int mode)
	{
		// zoomed flips only after a real rebuild, so repeated calls with the same mode do nothing,
		// and other modes are ignored.
		if (mode == MODE_MINI)
		{
			if (zoomed)
			{
				this.setLayoutMode(1);
				zoomed = !zoomed;
			}
		}
		else if (mode == MODE_FULL)
		{
			if (!zoomed)
			{
				this.setLayoutMode(2);
				zoomed = !zoomed;
			}
		}
	}

}
