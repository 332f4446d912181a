/*
 * Drives the player screen: it owns the player layout, swaps between a portrait and a landscape
 * control layer, and wires the controls to small listener classes that each keep a back-reference
 * to it. Those listeners, ProgramInfoCallback and the static helpers read and write its
 * package-private fields directly, so those fields form a shared contract. setChannel has to run
 * before changeChannel, selectQuality or toggleSharePanel, because they dereference
 * currentChannel. Volume flows from the seek bar to the music stream and
 * MediaActivity.savedVolume, and each layout rebuild restores the bar from that saved value.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.model.EpgProgram;
import galmevel.model.ImageListInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:直播视频播放
 */
public final class ChannelVideoController extends MediaControlBase implements
		SeekBar.OnSeekBarChangeListener
{
    /**
     * Public ids of landscape-layer views, for code outside this class that receives those views,
     * such as clickListener through StopClickListener and toggleSharePanel.
     */
    public static final int ID_STOP_BUTTON = galmevel.player.society.R.id.tv_stop;
    public static final int ID_SHARE_BUTTON = galmevel.player.society.R.id.tv_share;
    public static final int ID_SIGN_BUTTON = galmevel.player.society.R.id.tv_sign;
    public static final int ID_ONLY_CHAT_BUTTON = galmevel.player.society.R.id.btn_only_chat;
    public static final int ID_EXIT_BUTTON = galmevel.player.society.R.id.btn_done;
    
	RelativeLayout rootLayout;
	
	/**
	 * codeStreamLayout is non-null only while a landscape layer is shown. setLayout(1) sets it to
	 * null, which makes showStreamLevels do nothing in portrait.
	 */
	private RelativeLayout 
	playerLayout,  
	codeStreamLayout = null;
	
	/**
	 * Re-bound from each new landscape layer in setLayout(2), so they always point into the layer
	 * inflated last.
	 */
	ImageView 
	streamDmlIcon = null, 
	streamChaoqingIcon = null,
	streamGaoqingIcon = null, 
	streamBiaoqingIcon = null;
	
	
	/**
	 * Re-bound by every setLayout call; refreshTitle skips its update while this is null.
	 */
	private TextView titleText; // 播放的节目标题
	
	
	TextView shareText;
	
	private ImageView zoomButton;
	
	private Button onlyChatButton;

	private SeekBar volumeBar;// 音量

	Context context;

	/**
	 * Filled by loadFavorites, so it must be non-null before that runs.
	 */
	VideoChannelListAdapter favoriteAdapter;

	/**
	 * Created on the first setChannel call and afterwards only updated in place through copyFrom,
	 * so holders of this reference see each change.
	 */
	galmevel.model.ChannelInfo currentChannel;
	
	private galmevel.player.society.EpgCallback infoListener;
	
	private AdapterView.OnItemClickListener
	listItemClickListener;

	AdapterView.OnItemClickListener
	loginItemClickListener;

	/**
	 * Handed to every PlayerControlPanel, including the one rebuilt when the channel type changes.
	 */
	StreamSource streamSource;
	
	private View.OnClickListener
	onlyChatClickListener, 
	zoomClickListener, 
	shareClickListener, 
	dmlClickListener, 
	chaoqingClickListener, 
	gaoqingClickListener, 
	biaoqingClickListener;

	/**
	 * @fields levelIconsClosed: true while the three quality icons are closed
	 */
	boolean isLandscape, levelIconsClosed = true;
	
	/**
	 * Shared by all instances. -1 means no level has been chosen yet, so the first selectQuality
	 * call with any other level goes through.
	 */
	public static int currentQuality = -1;

	/**
	 * Created lazily by toggleSharePanel, which also adds its view to rootLayout at that point.
	 */
	SharePanel sharePanel;

	/**
	 * Built on the first showChannelList call and reused after that; showControls and
	 * changeChannel dismiss it.
	 */
	PopupWindow popupWindow;
	galmevel.viewController.PanelLifecycle loginListener;

	View favView;

	ProgressBar progressBar;

	galmevel.player.society.RefreshCallback refreshCallback;

	TextView titleLabel;

	Button titleButton;

	private TextView allChannelText, signText, favText, stopText;

	ListView channelList;

	BaseAdapter adapter;

	/**
	 * ChannelVideoHandler bound to this controller and handed to SharePanel.
	 */
	Handler handler;

	VideoChannelListAdapter allChannelAdapter;

	private View.OnClickListener
	favClickListener, 
	allChannelClickListener, 
	stopClickListener, 
	signClickListener;

	/**
	 * May be null; the click listeners check it before tracking.
	 */
	GoogleAnalyticsTracker analyticsTracker;

	/**
	 * EPG JSON written by ProgramInfoCallback and read by refreshTitle and toggleSharePanel. It
	 * may be null until the first data arrives.
	 */
	JSONObject programInfo = null;
	/**
	 * URL config from the application, used for the level lookups in showStreamLevels,
	 * checkStreamAvailable and selectQuality.
	 */
	JSONObject appConfig = null;
	ShareCallback shareCallback;

	/**
	 * Must equal the value checkStreamAvailable returns on success, or BiaoqingClickListener never
	 * switches quality.
	 */
	static int STREAM_AVAILABLE = 1;

	/**
	 * Login dialog opened by SignClickListener; its exit and cancel listeners dismiss it through
	 * this field.
	 */
	galmevel.dialog.CustomDialog actionDialog = null;

	/**
	 * Part of currentChannel.url before '?', used as the analytics label. It stays null until a
	 * url containing '?' is seen.
	 */
	String channelId = null;

	/**
	 * Current inflated control layer, replaced on each setLayout. Listeners hide and show it
	 * around dialogs, the popup and the share panel.
	 */
	RelativeLayout controlLayer;

	/**
	 * Replaced by setChannel when the channel type changes; the old panel is released first.
	 */
	public PlayerControlPanel controller;

	/**
	 * Set by onPause; ProgramInfoCallback skips title refreshes while it is true.
	 */
	boolean isPaused;

	/**
	 * While true, PlayerViewListener.onEnter starts the sign task and does not show the share panel.
	 */
	boolean loginPending = true;

	/**
	 * Stops EPG delivery to this controller and releases the player panel. onResume only restarts
	 * the controller.
	 */
	public final void onPause()
	{
		isPaused = true;
		GalmevelApplication application = (GalmevelApplication) ((MediaActivity) context).getApplication();
		application.getEpgManager().removeListener(infoListener);
		if (controller != null)
			controller.release();
	}
	
	/**
	 * The context has to be a MediaActivity, since it is cast to one to reach GalmevelApplication.
	 */
	public ChannelVideoController(Context activityContext,
			RelativeLayout layout,
			GoogleAnalyticsTracker googleAnalyticsTracker)
	{
        infoListener = new ProgramInfoCallback(this);

        listItemClickListener =  new VideoChannelItemClickListener(this);
        onlyChatClickListener = new OverlayClickListener(this);
		
		zoomClickListener = new ZoomClickListener(this);

		shareClickListener = new ShareClickListener(this);
		
		shareCallback = new ShareCallbackListener(this);
		
		dmlClickListener = new LevelIconsToggleListener(this);
		chaoqingClickListener = new ChaoqingClickListener(this);
		gaoqingClickListener = new GaoqingClickListener(this);
		biaoqingClickListener = new BiaoqingClickListener(this);
		
		signClickListener = new SignClickListener(this);
		
		loginItemClickListener = new LoginItemClickListener(this);

		loginListener = new PlayerViewListener(this);


		stopClickListener = new StopClickListener(this);

		favClickListener = new FavTabClickListener(this);

		allChannelClickListener = new VideoAllChannelClickListener(this);
		
		refreshCallback = new RefreshCallbackListener(this);
		
		handler = new ChannelVideoHandler(this);

		analyticsTracker = googleAnalyticsTracker;
		rootLayout = layout;
		programInfo = null;
		isPaused = false;
		context = activityContext;
		appConfig = ((GalmevelApplication) ((MediaActivity) context).getApplication())
				.getAllUrls();
		GalmevelApplication application = (GalmevelApplication) ((MediaActivity) context).getApplication();
		// Returns the program info held so far. It may be null until ProgramInfoCallback delivers
		// data, then each EPG update until onPause.
		programInfo = application.getEpgManager()
				.registerEpgCallback(infoListener);

		playerLayout = new RelativeLayout(context);
		// The controller must exist before setLayout(1), which may hand it the seek bar and time
		// views. currentChannel is still null here, so the mode comes from getModeFor(null).
		controller = new PlayerControlPanel(this,
				PlayerController.getModeFor(currentChannel));
		controller.setControlView(playerLayout);
		setLayout(1); // 初始为小屏幕模式,后期控制全屏与小屏,可用

		// favView is the content of the channel-list popup that showChannelList opens.
		favView = LayoutInflater.from(context).inflate(
				R.layout.view_cycleplay, null);
		titleLabel = (TextView) favView.findViewById(R.id.title_text);
		titleLabel.setText(R.string.myfav);
		titleLabel.setGravity(Gravity.CENTER);
		titleLabel.setTextAppearance(context, android.R.style.TextAppearance_Large);
		titleButton = (Button) favView.findViewById(R.id.title_bt);

		titleButton.setText(R.string.add_to_fav);
		titleButton.setTextColor(Color.WHITE);
		titleButton.setTextSize(13.0F);

		channelList = (ListView) favView
				.findViewById(R.id.listview_video);
		channelList.setOnItemClickListener(listItemClickListener);
		channelList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		Button button = (Button) favView
				.findViewById(R.id.button_exit);
		
		button.setOnClickListener(new ControllerClickListener(this));
		progressBar = (ProgressBar) favView.findViewById(R.id.progress);
		
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
		
		// The player layout fills the root; the share panel view is added on top of it later.
		rootLayout.addView(playerLayout, params);
		rootLayout.setBackgroundColor(Color.BLACK);
		// Returns without change here, because currentChannel is still null.
		refreshTitle();
	}
	
	
	
	/**
	 * Also passed to any controller that setChannel creates later.
	 */
	public final void setStreamSource(StreamSource streamSource)
	{
		this.streamSource = streamSource;
		controller.setStreamSource(this.streamSource);
	}

	public final void onResume()
	{
		controller.start();
	}
	
	/**
	 * Starts ShareInfoTask only once while GalmevelApplication.shareInProgress stays set. The check
	 * and the set are not synchronized, so call this from the UI thread only.
	 */
	public final void startSignTask()
	{
        if(!GalmevelApplication.shareInProgress)
        {
            GalmevelApplication.shareInProgress = true;
            new Thread(new ShareInfoTask(this)).start();
    	}
	}
	 
	
	/**
	 * Does nothing when the id equals the current one. A type change rebuilds the controller for
	 * the new mode and re-inflates the layer in the current orientation; otherwise only the
	 * channel data is copied.
	 */
	public final void setChannel(galmevel.model.ChannelInfo channelInfo)
	{
		if (currentChannel == null)
			currentChannel = new galmevel.model.ChannelInfo();
		
		
		if (currentChannel.id != channelInfo.id)
		{
			if (currentChannel.type != channelInfo.type)
			{
				controller.release();
				controller = new PlayerControlPanel(this,
						PlayerController.getModeFor(channelInfo));
				controller.setStreamSource(streamSource);
				controller.setControlView(playerLayout);
				// Copied before setLayout, which reads currentChannel for the mode and the name.
				currentChannel.copyFrom(channelInfo);
				if (isLandscape)
					setLayout(2);
				else
					setLayout(1);
			} else
			{
				currentChannel.copyFrom(channelInfo);
			}

			
			if(currentChannel.url != null)
			{
				// Example: the url "live/ch5?t=1" gives channelId "live/ch5". With no '?',
				// channelId keeps its previous value.
				int index = currentChannel.url.indexOf('?');
				if(-1 != index)
				{
					channelId = 
						currentChannel.url.substring(0, index);
				}
			}
			
			if (currentChannel != null)
			{
				// Only live audio or video channels that are not favourites yet get the add
				// button, and each such call installs a fresh AddFavoriteButtonListener.
				if (((currentChannel.type == ChannelInfo.TYPE_LIVE_AUDIO) 
						|| (currentChannel.type == ChannelInfo.TYPE_LIVE_VIDEO))
						&& !galmevel.util.ChannelAdapter.isFavorite(currentChannel))
				{
					titleButton.setOnClickListener(new AddFavoriteButtonListener(this));
					titleButton.setVisibility(View.VISIBLE);
				} else
				{
					titleButton.setVisibility(View.GONE);
				}
				
				if (currentChannel.type != ChannelInfo.TYPE_VOD_VIDEO)
				{
					if (currentChannel.name != null)
					{
						titleText.setText(currentChannel.name);
					} else
					{
						titleText.setText(R.string.app_name);
					}
					// The programmes of the EPG held so far replace the name.
					refreshTitle();
				}

				// Does nothing in portrait, where codeStreamLayout is null.
				showStreamLevels();
			}
		}
	}
	
	/**
	 * Puts the icons of the channel's quality levels into the landscape layer's stream area.
	 */
	private void showStreamLevels()
	{
		if (codeStreamLayout != null)
		{
			codeStreamLayout.removeAllViews();
			try
			{
				int[] urlLevels = 
						galmevel.util.UserUtils.getUrlLevels(currentChannel.id, appConfig);

				// A null array leaves the area empty. Any non-null array shows streamDmlIcon.
				// Three levels add the other three icons with their layout positions; two levels
				// place streamGaoqingIcon top right plus one icon chosen by urlLevels[1]. Any
				// other length shows streamDmlIcon alone.
				if (urlLevels != null)
				{
					codeStreamLayout.addView(streamDmlIcon);
					if (urlLevels.length == 3)
					{
						codeStreamLayout.addView(streamChaoqingIcon);
						codeStreamLayout.addView(streamGaoqingIcon);
						codeStreamLayout.addView(streamBiaoqingIcon);
					} else if (urlLevels.length == 2)
					{
						RelativeLayout.LayoutParams params = 
								new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, 
										RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // -1 is RelativeLayout.TRUE. Removing the view before adding it
                                // keeps addView from meeting a view that already has a parent.
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.setMargins(
                                                  streamGaoqingIcon.getPaddingLeft(),
                                                  20,
                                                  streamGaoqingIcon.getPaddingRight(),
                                                  streamGaoqingIcon.getPaddingBottom());
                                codeStreamLayout.removeView(streamGaoqingIcon);
                                codeStreamLayout.addView(streamGaoqingIcon, params);
						// BIAO anchors streamBiaoqingIcon to the parent bottom, and CHAO anchors
						// streamChaoqingIcon to the bottom of ID_DMLBG. Any other value adds no
						// second icon.
						if (urlLevels[1] == galmevel.util.UserUtils.PREFER_URL_LEVEL_BIAO)
						{
							params = 
									new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT, 
											RelativeLayout.LayoutParams.WRAP_CONTENT);

							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
							params.setMargins(
									streamBiaoqingIcon.getPaddingLeft(), 
									streamBiaoqingIcon.getPaddingTop(), 
									streamBiaoqingIcon.getPaddingRight(), 
									20);
							codeStreamLayout.removeView(streamBiaoqingIcon);
							codeStreamLayout.addView(streamBiaoqingIcon, params);
						} 
						else if (urlLevels[1] == galmevel.util.UserUtils.PREFER_URL_LEVEL_CHAO)
						{
							params = 
									new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT, 
											RelativeLayout.LayoutParams.WRAP_CONTENT);

							params.addRule(RelativeLayout.ALIGN_BOTTOM, galmevel.player.society.R.id.ID_DMLBG);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							 params.setMargins(
								streamChaoqingIcon.getPaddingLeft(), 
								streamChaoqingIcon.getPaddingTop(), 
								streamChaoqingIcon.getPaddingRight(), 
								20);
							codeStreamLayout.removeView(streamChaoqingIcon);
							codeStreamLayout.addView(streamChaoqingIcon, params);
						} 
					}
					streamDmlIcon.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e)
			{
				// A config error leaves the stream area empty.
				e.printStackTrace();
			}
		}
	}

	/**
	 * isLandscape guards both branches, so repeating the current mode does not rebuild the layer.
	 * MODE_MINI returns to layout 1 and MODE_FULL goes to layout 2.
	 */
	@Override
	public final void onModeChanged(int newMode)
	{
		if (newMode == MODE_MINI)
		{
			if (isLandscape)
			{
				setLayout(1);
				isLandscape = !isLandscape;
			}
		} else if ((newMode == MODE_FULL) && (!isLandscape))
		{
			setLayout(2);
			isLandscape = !isLandscape;
		}
	}
	


	/**
	 * setProgress fires onProgressChanged, which writes the same value back to the music stream
	 * and to MediaActivity.savedVolume. The panel is then shown and its hide timer restarted.
	 */
	public final void onVolumeChanged()
	{
        int volume = 
        		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE))
        		.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(volume);
		playerLayout.bringToFront();
		refreshTitle();
		controller.showPanel();
		controller.resetHideTimer();
	}

	/**
	 * Returns unless both programInfo and currentChannel are set. It also notifies the list
	 * adapter so rows pick up new EPG data. Slots 0 and 1 of the EPG array are read, so the array
	 * needs at least two entries.
	 */
	final void refreshTitle()
	{
		if (programInfo != null && currentChannel != null)
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			if (titleText != null)
			{
				EpgProgram epgPrograms[] = 
						galmevel.util.UserUtils.getEpgPrograms(currentChannel.id,
								programInfo);

				if (epgPrograms != null)
				{
					String title = "";
					if (epgPrograms[0] != null)
					{
						if ((epgPrograms[0].title != null)
								&& ((epgPrograms[0].title.length() > 0)))
						{
							// Example: with current "News" and next "Sport" the text is
							// "<playing>:News <next_programme>:Sport". With only a next title, the
							// text starts with a space.
							title += context.getString(R.string.playing) + ":" 	+ epgPrograms[0].title;
						}
						
					}

					if (epgPrograms[1] != null)
					{
						if ((epgPrograms[1].title != null)
								&& ((epgPrograms[1].title.length() > 0)))
						{
							title = title + " "	+ context.getString(R.string.next_programme) + ":" + epgPrograms[1].title;
						}

					}

					// With no EPG titles the text falls back to the channel name, then to
					// app_name. A null EPG array leaves the text unchanged.
					if (title.length() > 0)
					{
						titleText.setText(title);
					}
					else if (currentChannel.name != null)
					{
						titleText.setText(currentChannel.name);
					} else
					{
						titleText.setText(R.string.app_name);
					}
				}
			}
		}
	}
	
	
	

	/**
	 * Raises the player layer above the other root children, such as the share panel view, before
	 * the controller handles the touch.
	 */
	public final void onTouch(MotionEvent motionEvent)
	{
		playerLayout.bringToFront();
		controller.onTouch(motionEvent);
	}

	
	/**
	 * Runs for user drags and for setProgress calls alike. The stored savedVolume is what
	 * setLayout restores after a rebuild.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		
		MediaActivity.savedVolume = progress;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}


	/**
	 * Layout 2 builds the landscape layer and layout 1 the portrait one; other values do nothing.
	 * Each call drops the old layer and re-binds the view fields from the new one, so references
	 * taken earlier point into a detached layer.
	 */
	final void setLayout(int layout)
	{
		int mode = 
				PlayerController.getModeFor(currentChannel);
		if (layout == 2)
		{
			Log.d("ChannelVideoController", " landscape ");
			playerLayout.removeView(controlLayer);
			controlLayer = 
					(RelativeLayout) View.inflate(context,
							galmevel.player.society.R.layout.videocontrol_h,
							null);
			RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
			playerLayout.addView(controlLayer, layoutParams);

			int volume = MediaActivity.savedVolume;

			this.volumeBar = 
					(SeekBar) controlLayer
					.findViewById(galmevel.player.society.R.id.seekbar_volume);
			this.titleText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_title);
			this.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置跑马灯效果
			this.titleText.setMarqueeRepeatLimit(-1);
			this.titleText.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
			this.titleText.setSingleLine();
			// Marquee scrolling runs only while the view has focus, hence the focus calls.
			this.titleText.setFocusableInTouchMode(true);
			this.titleText.setFocusable(true);
			this.titleText.requestFocus();
			this.zoomButton = 
					(ImageView) controlLayer
					.findViewById(galmevel.player.society.R.id.btn_zoom);
			this.zoomButton.setOnClickListener(zoomClickListener);

			this.signText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_sign);
			
			
			this.shareText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_share);
			this.stopText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_stop);
			this.favText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_fav);
			this.allChannelText = (TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_allchannel);
			this.onlyChatButton = (Button) controlLayer
					.findViewById(galmevel.player.society.R.id.btn_only_chat);
			// Modes 3 and 4 show the progressbar_vod_layout row and hand its seek bar and time
			// views to the controller, and they hide the title and the action texts. Every other
			// mode shows the title.
			if (mode != 3 && mode != 4)
			{
				this.titleText.setVisibility(View.VISIBLE);
				if (currentChannel != null
						&& currentChannel.name != null)
				{
					this.titleText.setText(currentChannel.name);
				} else
				{
					this.titleText.setText(R.string.app_name);
				}
			} else
			{
				controlLayer.findViewById(
						galmevel.player.society.R.id.progressbar_vod_layout)
						.setVisibility(View.VISIBLE);
				SeekBar seekBar = 
						(SeekBar) controlLayer
						.findViewById(galmevel.player.society.R.id.seekbar_vod);
				controller.setSeekBar(seekBar);
				TextView textView1 = 
						(TextView) controlLayer
						.findViewById(galmevel.player.society.R.id.tv_vodCurrentTime);
				controller.setSubtitleView(textView1);
				TextView textView2 = 
						(TextView) controlLayer
						.findViewById(galmevel.player.society.R.id.tv_vodEndTime);
				controller.setTitleView(textView2);
				this.titleText.setVisibility(View.GONE);
				this.signText.setVisibility(View.INVISIBLE);
				this.shareText.setVisibility(View.INVISIBLE);
				this.stopText.setVisibility(View.INVISIBLE);
				this.favText.setVisibility(View.INVISIBLE);
				this.allChannelText.setVisibility(View.INVISIBLE);

			}
			// Re-bound here, so showStreamLevels works again until the next portrait switch.
			this.codeStreamLayout = 
					(RelativeLayout) controlLayer
					.findViewById(galmevel.player.society.R.id.layout_codestream);
			this.streamDmlIcon = 
					(ImageView) controlLayer
					.findViewById(galmevel.player.society.R.id.ID_DMLBG);
			this.streamChaoqingIcon = 
					(ImageView) controlLayer
					.findViewById(galmevel.player.society.R.id.ID_CHAOQING);
			this.streamGaoqingIcon = 
					(ImageView) controlLayer
					.findViewById(galmevel.player.society.R.id.ID_GAOQING);
			this.streamBiaoqingIcon = 
					(ImageView) controlLayer
					.findViewById(galmevel.player.society.R.id.ID_BIAOQING);
			this.streamDmlIcon.setOnClickListener(dmlClickListener);
			this.streamBiaoqingIcon.setOnClickListener(biaoqingClickListener);
			this.streamChaoqingIcon.setOnClickListener(chaoqingClickListener);
			this.streamGaoqingIcon.setOnClickListener(gaoqingClickListener);
			// The stream area starts empty, then holds the icons of the current channel's levels.
			this.codeStreamLayout.removeAllViews();
			if (currentChannel != null)
				showStreamLevels();
			this.signText.setOnClickListener(signClickListener);
			this.shareText.setOnClickListener(shareClickListener);
			this.stopText.setOnClickListener(stopClickListener);
			this.favText.setOnClickListener(favClickListener);
			this.allChannelText.setOnClickListener(allChannelClickListener);
			this.onlyChatButton.setOnClickListener(onlyChatClickListener);
			this.volumeBar.setOnSeekBarChangeListener(this);
			// 声音控制
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			this.volumeBar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));// 把设备音频的最大音量设置为进度条的最大值
			// Set after setMax so the value falls in range. It also fires onProgressChanged, which
			// applies the saved volume to the music stream.
			this.volumeBar.setProgress(volume); // 初始设置进度条的进度为当前音量值
			refreshTitle();
			
		} else if (layout == 1)
		{
			playerLayout.removeView(controlLayer);
			controlLayer = 
					(RelativeLayout) View.inflate(context,
							galmevel.player.society.R.layout.videocontrol_v,
							null);
			RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
			playerLayout.addView(controlLayer, layoutParams);

			int volume = MediaActivity.savedVolume;

			this.volumeBar = (SeekBar) controlLayer
					.findViewById(galmevel.player.society.R.id.seekbar_volume);
			this.titleText = 
					(TextView) controlLayer
					.findViewById(galmevel.player.society.R.id.tv_title);
			this.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置跑马灯效果
			this.titleText.setMarqueeRepeatLimit(-1);
			this.titleText.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
			this.titleText.setSingleLine();
			this.titleText.setFocusableInTouchMode(true);
			this.titleText.setFocusable(true);
			this.titleText.requestFocus();
			// Portrait binds only the title, the volume bar and, in modes 3 and 4, the progress
			// views; it attaches no click listeners.
			if (mode != 3 && mode != 4)
			{
				this.titleText.setVisibility(View.VISIBLE);
				if (currentChannel != null
						&& currentChannel.name != null)
				{
					this.titleText.setText(currentChannel.name);
				} else
				{
					this.titleText.setText(R.string.app_name);
				}
			} else
			{
				controlLayer.findViewById(
						galmevel.player.society.R.id.progressbar_vod_layout)
						.setVisibility(View.VISIBLE);
				SeekBar seekBar = 
						(SeekBar) controlLayer
						.findViewById(galmevel.player.society.R.id.seekbar_vod);
				controller.setSeekBar(seekBar);
				TextView textView1 = 
						(TextView) controlLayer
						.findViewById(galmevel.player.society.R.id.tv_vodCurrentTime);
				controller.setSubtitleView(textView1);
				TextView textView2 = 
						(TextView) controlLayer
						.findViewById(galmevel.player.society.R.id.tv_vodEndTime);
				controller.setTitleView(textView2);
				this.titleText.setVisibility(View.GONE);

			}
			// While this is null, showStreamLevels does nothing, until the next landscape layer is
			// built.
			this.codeStreamLayout = null;
			this.volumeBar.setOnSeekBarChangeListener(this);
			// 声音控制
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			this.volumeBar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));// 把设备音频的最大音量设置为进度条的最大值
			this.volumeBar.setProgress(volume); // 初始设置进度条的进度为当前音量值
			refreshTitle();
		}
	}

	/**
	 * 加载收藏频道的播放地址并刷新收藏列表
	 */
	static void loadFavorites(ChannelVideoController owner)
	{
		ArrayList list = DbOperator.getInstance().getFavChannels();
		if (list == null)
		{
			list = new ArrayList<>();
		}
		JSONObject config = ((GalmevelApplication) ((MediaActivity) owner.context).getApplication())
				.getAllUrls();
		try
		{
			for (int index = 0; index < list.size(); index++)
			{
				galmevel.model.ChannelInfo channel = (galmevel.model.ChannelInfo) list.get(index);
				// Index 0 goes to shareImageUrl and index 1 to url.
				String[] playUrls = galmevel.util.UserUtils.getPlayUrls(channel.id,
						galmevel.util.UserUtils.AUTO_SELECT_LEVEL, config);
				channel.shareImageUrl = playUrls[0];
				channel.url = playUrls[1];
			}
		} catch (Exception e)
		{
			// stops filling in URLs at the first failure
		}
		if (owner.progressBar != null)
		{
			owner.progressBar.setVisibility(View.GONE);
		}
		owner.favoriteAdapter.setItems(list);
		owner.favoriteAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Dismisses the channel-list popup, then shows the control layer on top.
	 */
	final void showControls()
	{
		if (popupWindow != null)
			popupWindow.dismiss();
		controlLayer.setVisibility(View.VISIBLE);
		controlLayer.invalidate();
		controlLayer.bringToFront();
	}

	/**
	 * 以弹出窗口显示频道列表
	 */
	static void showChannelList(ChannelVideoController owner, View anchor)
	{
		// Nothing happens while adapter is null. The adapter is set only when it differs, so the
		// list is not reset on every call.
		if (owner.adapter != null)
		{
			if (owner.channelList.getAdapter() != owner.adapter)
			{
				owner.channelList.setAdapter(owner.adapter);
			}
			owner.controlLayer.setVisibility(View.INVISIBLE);
			if (owner.popupWindow == null)
			{
				// The width is 250 dp in pixels, e.g. 500 px at density 2.0. The height follows
				// rootLayout and is refreshed on later calls in case the root has resized.
				owner.popupWindow = new PopupWindow(owner.favView,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F,
								owner.context.getResources().getDisplayMetrics()),
						owner.rootLayout.getHeight(), true);
			} else
			{
				owner.popupWindow.setHeight(owner.rootLayout.getHeight());
			}
			if (!owner.popupWindow.isShowing())
			{
				owner.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
			}
		}
	}
	
	
	
	/**
	 * Returns STREAM_AVAILABLE when the lookup yields a non-null url in slot 1. It returns 0
	 * otherwise, including for a null channel or an exception.
	 */
	final int checkStreamAvailable(int quality)
	{
		if (currentChannel != null)
		{
			try
			{
				String[] playUrls = 
						galmevel.util.UserUtils.getPlayUrlsIfChanged(
								currentChannel.id,
								quality, appConfig);
				if ((playUrls != null) && (playUrls[1] != null))
				{
					return STREAM_AVAILABLE;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 切换码流并重新播放当前频道
	 */
	static void selectQuality(ChannelVideoController owner, int quality)
	{
		// A request for the level already recorded does nothing. The level is recorded before the
		// url lookup.
		if (currentQuality != quality)
		{
			currentQuality = quality;
			if (owner.currentChannel != null)
			{
				try
				{
					String[] 
					channelPaths = 
							galmevel.util.UserUtils.getPlayUrls(
							owner.currentChannel.id, 
							quality,
							owner.appConfig);
					
					if ((channelPaths != null) && (channelPaths[1] != null))
					{
						owner.currentChannel.url = channelPaths[1];
						// The player plays the channel again, now on this level's url.
						if (owner.itemSelectListener != null)
							owner.itemSelectListener.onItemSelected(owner.currentChannel);
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The share panel shows loading when the channel has a non-empty share image url.
			if ((owner.sharePanel != null))
			{
				owner.sharePanel.setLoading(
						owner.currentChannel.shareImageUrl != null
	    						&& owner.currentChannel.shareImageUrl.length() != 0);
			}
			owner.refreshTitle();
			owner.controller.start();
			// Removes the cached HomeScreenshot.jpg and SignPic.png files, as changeChannel does
			// on a real switch.
			ImageFileUtils.deleteFile(owner.context,
					"HomeScreenshot.jpg");
			
			ImageFileUtils.deleteFile(owner.context,
					"SignPic.png");
			
			// Passing the current channel makes changeChannel take its equal branch, which only
			// re-shows the controls; the player has the new url already.
			owner.changeChannel(owner.currentChannel);
		}
	}

	/**
	 * 显示或隐藏播放器上层视图
	 */
	static void toggleSharePanel(ChannelVideoController owner, boolean show)
	{
        // The share panel is created once. The -1, -1 sizes are MATCH_PARENT. UserUtils.appConfig
        // must be set first.
        if (owner.sharePanel == null)
        {
            owner.sharePanel = new SharePanel(
                    owner.context, owner.currentChannel.shareImageUrl != null && owner.currentChannel.shareImageUrl.length() != 0, 
                    galmevel.util.UserUtils.appConfig.shareTimespan,
                    owner.handler);
            owner.sharePanel.setCallback(owner.shareCallback);
            owner.rootLayout.addView(owner.sharePanel.getView(), -1, -1);
        }
		if (show)
		{
			// With a non-empty shareImageUrl, the share image is cleared and the click is forwarded as
			// if the share text had been tapped.
			if (owner.currentChannel.shareImageUrl != null && owner.currentChannel.shareImageUrl.length() != 0)
			{
				owner.sharePanel.setShareImage(null, null);
				if (owner.clickListener != null)
				{
					owner.clickListener.onClick(owner.shareText);
				}
			}
	        // The control layer stays hidden while the share panel is shown, and hiding the share
	        // panel restores it.
	        owner.controlLayer.setVisibility(View.INVISIBLE);
			if (owner.programInfo != null)
			{
				EpgProgram[] updatePrograms = 
						galmevel.util.UserUtils.getEpgPrograms(
						owner.currentChannel.id, owner.programInfo);
				// Only the first EPG entry, the current programme, supplies the share messages.
				EpgProgram updatedProgram = updatePrograms != null ? updatePrograms[0] : null; 
				if (updatedProgram != null)
				{
					owner.sharePanel.setAppendText(updatedProgram.shareMsg, updatedProgram.shareMsgQq);
				}
			}
			owner.sharePanel.show();
		} else
		{
			owner.sharePanel.hide();
			owner.controlLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 改变频道
	 * 
	 * @param channel
	 *            ChannelInfo
	 */
	public final void changeChannel(galmevel.model.ChannelInfo channel)
	{
		if (currentChannel.equals(channel))
		{
			showControls();
		} else
		{
			if (popupWindow != null)
			{
				popupWindow.dismiss();
			}
			currentChannel.copyFrom(channel); // set 需要播放的 channel
			controlLayer.setVisibility(View.VISIBLE);
			if ((sharePanel != null))
			{
				sharePanel.setLoading(currentChannel.shareImageUrl != null
						&& currentChannel.shareImageUrl.length() != 0);
			}
			refreshTitle();
			controller.start();
			ImageFileUtils.deleteFile(context,
					"HomeScreenshot.jpg");
			
			ImageFileUtils.deleteFile(context,
					"SignPic.png");
		}
	}

	/**
	 * 设置音量
	 * 
	 * @param volume
	 *            int 实时音量
	 */
	public final void setVolume(int volume)
	{
		// Clamps the value to 0 through the music stream's maximum. With a maximum of 15, 20
		// becomes 15 and -3 becomes 0. setProgress then applies it through onProgressChanged.
		if (volume < 0)
		{
			volume = 0;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (volume > maxVolume)
		{
			volume = maxVolume;
		}
		this.volumeBar.setProgress(volume);
	}
	

	
	public final void showScreenshot(Bitmap bitmap, ImageListInfo imageListInfo)
	{
		
		// Posting to rootLayout runs BitmapResultRunnable on the UI thread, so callers on other
		// threads may use this.
		rootLayout.post(new BitmapResultRunnable(this, bitmap, imageListInfo));
	}

}
