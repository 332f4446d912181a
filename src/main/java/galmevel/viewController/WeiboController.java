/*
 * Hosts the Weibo side panel, where four panels share one content area under a button bar whose
 * look depends on mode. switchTab makes one panel current and pushes the previous tab on tabStack.
 * goBack and goHome set restoringTab so their switch does not push again. onClick handles button
 * taps in one of three ways: it drives navigation, sends integer messages to the handler given at
 * construction, or starts login or signing. Helper listener classes read and write package fields
 * such as signDialog, signDialogShowing, writePanel and epgData.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.MediaPlay.MediaActivity;
import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.EpgCallback;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboPost;

import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public final class WeiboController implements View.OnClickListener, MoreView {
	/**
	 * Tab ids accepted by switchTab. Any other id still becomes currentTab but keeps the current
	 * panel.
	 */
	public static final int VIEWID_WEIBOLIST = 9;
	public static final int VIEWID_WEIBOCONTENT = 16;
	public static final int VIEWID_USERINFO = 17;
	public static final int VIEWID_WRITEWEIBO = 18;

	/**
	 * Mode values used by updateControls, updateSignButton and the chat button in onClick.
	 */
	public static final int CHANNEL_ONLYCHAT = 1;
	public static final int CHANNEL_WATCHANDCHAT = 2;
	public static final int ONLYWATCH = 3;
	public static final int NOCHANNEL_ONLYCHAT = 4;

	public static final int MYWEIBO_ONLYCHAT = 5;
	public static final int MYWEIBO_WATCHANDCHAT = 6;

	/**
	 * Menu item ids added by buildCommentMenu and dispatched by onCommentMenuItem.
	 */
	public static final int ITEMID_USERINFO = 1;
	public static final int ITEMID_REPLYTOCOMMENT = 2;
	public static final int ITEMID_CANCEL = 3;

	/**
	 * currentTab starts at 0, which matches no tab id. goHome replaces it without pushing it.
	 */
	private int lastTab;
	private int currentTab;

	/**
	 * currentPanel receives button actions. lastPanel is the panel hidden on the next switch.
	 */
	PanelView currentPanel;
	private PanelView lastPanel;

	Context context;

	private RelativeLayout rootLayout;
	private LinearLayout controlLayout;
	private RelativeLayout contentLayout;

	WeiboHomeViewController channelPanel;
	WeiboContentController weiboContentPanel;
	WeiboUserView userInfoPanel;
	WeiboWriteController writePanel;

	/**
	 * Set while the sign dialog is open, so repeated sign taps do not open more dialogs.
	 * DialogCancelListener clears it.
	 */
	boolean signDialogShowing = false;
	private Stack tabStack;
	/**
	 * When true, the next switchTab skips pushing the current tab and resets the flag.
	 */
	boolean restoringTab = false;

	ChannelInfo currentChannel;

	private Button leftButton, rightButton;
	private Button chatButton;
	private Button fullscreenButton;
	private Button signButton;

	private TextView myWeiboText;

	CustomDialog signDialog = null;

	/**
	 * Replaced by WeiboInfoListener on each EPG update, and read by SignTaskRunnable on its own
	 * thread.
	 */
	JSONObject epgData = null;

	private int mode;
	Handler handler;

	private ChannelChosenListener channelListener;
	private ProgressBar progressBar;

	private EpgCallback epgCallback = new WeiboInfoListener(this);
	private AdapterView.OnItemClickListener shareItemListener = new ShareItemClickListener(
			this);

	private PanelRegistry mediaHost = null;
	private PanelLifecycle loginListener = new WeiboLoginListener(this);

	/**
	 * Combined with mode 2 in updateSignButton to decide whether the sign button shows.
	 */
	private boolean signEnabled = true;

	/**
	 * Unregisters the home panel's listener and drops the thumbnail of every post in the
	 * application's list. The posts themselves stay in the list.
	 */
	public void resetChannelState() {
		if (channelPanel != null) {
			channelPanel.unregisterListener();
		}

		List list = ((GalmevelApplication) context.getApplicationContext())
				.getList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				((WeiboPost) list.get(i)).setThumbnail(null);
			}
		}
	}

	public void setChannelListener(ChannelChosenListener listener) {
		channelListener = listener;
	}

	@Override
	public void refresh() {
		if (currentPanel != null) {
			currentPanel.onShow();
		}

	}

	/**
	 * Returns true whenever a panel is current, whatever the panel's own handleAction does.
	 */
	public boolean handleAction(int actionId) {
		if (currentPanel != null) {
			currentPanel.handleAction(actionId);
			return true;
		}
		return false;
	}

	@Override
	public void setVisible(boolean flag) {
		if (flag) {
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			rootLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * bringToFront keeps the spinner drawn above the panels added to the same content layout.
	 */
	public void setProgressVisible(boolean flag) {
		if (progressBar != null) {
			if (flag) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	
	public RelativeLayout getRootView() {
		return rootLayout;
	}

	public WeiboWriteController getWritePanel() {
		return writePanel;
	}

	

	/**
	 * Panels are added to contentLayout in this order: home, content, then user info, with the
	 * progress bar last. The home panel is the only one not hidden. updateControls must follow
	 * channelPanel's creation, because mode 5 calls into it. The context must be a MediaActivity,
	 * since the EPG registration casts it.
	 */
	public WeiboController(Context context, int mode, Handler handler,
			PanelRegistry mediaHost) {
		this.context = context;
		this.mode = mode;
		this.handler = handler;
		this.mediaHost = mediaHost;
		tabStack = new Stack();

		rootLayout = (RelativeLayout) View.inflate(this.context,
				R.layout.view_weibocontrol, null);
		controlLayout = (LinearLayout) rootLayout
				.findViewById(R.id.weibo_controllayout);
		contentLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.weibocontroller_content);

		leftButton = (Button) controlLayout.findViewById(R.id.btn_left);
		rightButton = (Button) controlLayout.findViewById(R.id.btn_right);
		chatButton = (Button) controlLayout.findViewById(R.id.btn_onlychat);
		fullscreenButton = (Button) controlLayout
				.findViewById(R.id.btn_fullscreen);
		signButton = (Button) controlLayout.findViewById(R.id.btn_sign);

		myWeiboText = (TextView) controlLayout.findViewById(R.id.text_myweibo);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		signButton.setOnClickListener(this);

		channelPanel = new WeiboHomeViewController(this.context, this);
		channelPanel.setListener(postChosenListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(channelPanel.getView(), params);

		weiboContentPanel = new WeiboContentController(this.context, this);
		weiboContentPanel.setListener(weiboListCallback);
		weiboContentPanel.setRepostListener(weiboDataCallback);
		weiboContentPanel.setVisible(false);
		contentLayout.addView(weiboContentPanel.getRootLayout(), params);

		userInfoPanel = new WeiboUserView(this.context, this);
		userInfoPanel.setListener(weiboDataCallback);
		userInfoPanel.setVisible(false);
		contentLayout.addView(userInfoPanel.getView(), params);

		writePanel = new WeiboWriteController(this.context, this);
		writePanel.setSentListener(controllerCallback);
		writePanel.setCommentListener(postChosenListener);
		writePanel.setVisible(false);
		// progress bar
		progressBar = new ProgressBar(this.context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				-2, -2);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentLayout.addView(progressBar, params1);

		updateControls();

		// epgData starts with what registration returns. WeiboInfoListener replaces it on each
		// update.
		epgData = ((GalmevelApplication) ((MediaActivity) this.context)
				.getApplication()).getEpgManager().registerEpgCallback(
				epgCallback);
	}

	/**
	 * Sets mode 3 and refreshes only the sign button, which mode 3 hides. updateControls is not
	 * called.
	 */
	public final void setOnlyWatchMode() {
		mode = ONLYWATCH;
		updateSignButton();
	}

	/**
	 * A task starts only while GalmevelApplication.shareInProgress is false. Setting the flag first
	 * stops a second tap from starting another.
	 */
	public final void startSignTask() {
		if (!GalmevelApplication.shareInProgress) {
			GalmevelApplication.shareInProgress = true;
			new Thread(new SignTaskRunnable(this)).start();
		}
	}

	public final void refreshChannelPanel() {
		if (channelPanel != null) {
			channelPanel.refresh();
		}
	}

	/**
	 * Unless restoringTab is set, the current tab is pushed before switching. Example: home 9,
	 * then 16, then 18 leaves the stack as [9, 16]. goBack then pops 16 and shows it without
	 * pushing. While the write panel is current, the right button keeps its previous background.
	 */
	public final void switchTab(int nextTab) {
		if (!restoringTab) {
			// we pushed the current tab
			tabStack.push(Integer.valueOf(currentTab));
		} else
			restoringTab = false;
		currentTab = nextTab;
		switch (currentTab) {
		case VIEWID_WEIBOLIST:
			currentPanel = channelPanel;
			break;
		case VIEWID_WEIBOCONTENT:
			currentPanel = weiboContentPanel;
			break;
		case VIEWID_USERINFO:
			currentPanel = userInfoPanel;
			break;
		case VIEWID_WRITEWEIBO:
			currentPanel = writePanel;
			break;
		}
		controlLayout.setVisibility(View.VISIBLE);
		if (currentPanel != writePanel) {
			if (currentPanel == channelPanel) {
				rightButton
						.setBackgroundResource(R.drawable.selector_weibo_refresh);
			} else
				rightButton
						.setBackgroundResource(R.drawable.selector_weibo_homepage);
		}
		updateControls();

		// The previous panel stays visible under the write panel. Because lastPanel then becomes
		// the write panel, the next switch hides the write panel instead.
		if (lastPanel != null && currentPanel != writePanel) {
			lastPanel.setVisible(false);
		}
		if (currentPanel != null) {
			currentPanel.onShow();
			currentPanel.setVisible(true);
		}
		lastPanel = currentPanel;

	}

	/**
	 * Modes follow the constants: 1 chat only, 2 watch and chat, 4 no channel, 5 and 6 my posts.
	 * Mode 3 changes nothing here.
	 */
	private void updateControls() {
		if (mode == CHANNEL_ONLYCHAT) {
			chatButton
					.setBackgroundResource(R.drawable.selector_weibo_chatandtv);
			fullscreenButton.setVisibility(View.INVISIBLE);
			signButton.setVisibility(View.INVISIBLE);
		} else if (mode == CHANNEL_WATCHANDCHAT) {
			chatButton.setBackgroundResource(R.drawable.selector_weibo_chat);
			fullscreenButton.setVisibility(View.VISIBLE);

			// This branch can show the sign button but never hides it. setMode follows with
			// updateSignButton, which hides it when signing is disabled.
			if (signEnabled)
				signButton.setVisibility(View.VISIBLE);
		} else if (mode == MYWEIBO_ONLYCHAT) {
			fullscreenButton.setVisibility(View.INVISIBLE);
			signButton.setVisibility(View.INVISIBLE);
			chatButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);

			myWeiboText.setVisibility(View.VISIBLE);

			channelPanel.clearItemClickListener();

		} else if (mode == MYWEIBO_WATCHANDCHAT) {
			// Mode 6 only reveals the chat button and leaves the other controls as earlier modes
			// set them.
			chatButton.setVisibility(View.VISIBLE);
		} else if (mode == NOCHANNEL_ONLYCHAT) {
			chatButton
					.setBackgroundResource(R.drawable.selector_weibo_chatandtv);
			fullscreenButton.setVisibility(View.INVISIBLE);
			signButton.setVisibility(View.INVISIBLE);
		}
	}

	public final void goBack() {
		// 0 is View.VISIBLE, so going back also reshows the whole view. With an empty stack,
		// nothing switches.
		rootLayout.setVisibility(0);
		if (!tabStack.empty()) {
			lastTab = ((Integer) tabStack.pop()).intValue();
			restoringTab = true;
			switchTab(lastTab);
		}
	}

	/**
	 * Clears the history and shows the home tab without pushing. Afterwards goBack does nothing
	 * until another switch.
	 */
	public final void goHome() {
		restoringTab = true;
		tabStack.clear();
		switchTab(VIEWID_WEIBOLIST);
	}

	/**
	 * Registers loginListener with the media host under type 1 or 2, as ShareItemClickListener
	 * picks from the tapped row.
	 */
	public final void startLogin(int loginType) {
		mediaHost.registerPanel(loginType, loginListener);
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:

			if (currentPanel != null) {
				if (currentPanel == writePanel) {
					goBack();
				} else {
					currentPanel.onBack();
				}
			}

			break;
		case R.id.btn_onlychat:

			// Modes 1, 2 and 6 each send their own message code to the handler. Mode 4 only shows
			// a message, and modes 3 and 5 ignore the tap.
			if (mode == CHANNEL_ONLYCHAT) {
				handler.sendEmptyMessage(112);
			} else if (mode == CHANNEL_WATCHANDCHAT) {
				handler.sendEmptyMessage(111);
			} else if (mode == NOCHANNEL_ONLYCHAT) {
				UserUtils.showMessageDialog(context,
						context.getString(R.string.cp_no_video));
			} else if (mode == MYWEIBO_WATCHANDCHAT) {
				handler.sendEmptyMessage(116);
			}

			break;
		case R.id.btn_fullscreen:
			handler.sendEmptyMessage(113);
			break;
		case R.id.btn_sign:
			// With neither service logged in, the login dialog opens at most once at a time.
			// Otherwise signing starts directly.
			if (!WeiboSession.isLoggedIn() && !QqSession.isLoggedIn()) {
				if (!signDialogShowing) {
					signDialogShowing = true;
					signDialog = new CustomDialog(context);
					signDialog
							.setExitButton(new SignDialogExitListener(this))
							.setLoginItemListener(shareItemListener)
							.setCancelListener(new DialogCancelListener(this))
							.show();

				}

			} else {
				startSignTask();
			}
			break;
		case R.id.btn_right:
			if (currentPanel != null) {
				if (currentPanel == writePanel) {
					// From the write panel, if the tab below is home, this goes back and refreshes
					// the home list. Otherwise it goes back, and then goHome clears the stack and
					// shows home.
					if (!tabStack.empty() && ((Integer) tabStack.peek()).intValue() == VIEWID_WEIBOLIST) {
						goBack();
						channelPanel.refresh();
					} else if (lastPanel != null) {
						goBack();
						goHome();
					}
				} else {
					currentPanel.onRightAction();
				}
			}
			break;
		default:
			break;
		}

	}

	public final void onChannelSelected(ChannelInfo channel) {
		if (channelListener != null) {
			channelListener.onChannelChosen(channel);
			// 4 is View.INVISIBLE. The sign button hides only when a listener receives the
			// channel.
			signButton.setVisibility(4);
		}
	}

	/**
	 * Acts only when the channel id changes or either channel is null. It resets navigation to
	 * home before the home panel gets the new cp id and channel.
	 */
	public final void showChannel(int cpId, ChannelInfo channel) {
		if ((currentChannel == null) || (channel == null)
				|| (currentChannel.id != channel.id)) {
			currentChannel = channel;
			goHome();
			channelPanel.onPlayInfoChanged(cpId, currentChannel);
		}
	}

	public final void setSignEnabled(boolean enabled) {
		signEnabled = enabled;

		updateSignButton();
	}

	/**
	 * 0 is View.VISIBLE and 4 is View.INVISIBLE. Only mode 2 with signing enabled shows the
	 * button.
	 */
	private void updateSignButton() {
		if (signEnabled && mode == CHANNEL_WATCHANDCHAT)
			signButton.setVisibility(0);
		else
			signButton.setVisibility(4);
	}

	/**
	 * Mode 4 hides the sign button inside updateControls, so updateSignButton is not called here.
	 */
	public final void setNoVideoMode() {
		mode = NOCHANNEL_ONLYCHAT;
		updateControls();
	}

	/**
	 * updateSignButton runs after updateControls, so a disabled sign button is hidden even in mode
	 * 2.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		updateControls();
		updateSignButton();
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * The user info item opens the comment author's profile here. The reply item clears the other
	 * write flags so the write panel opens as a comment reply only. Ids not added by
	 * buildCommentMenu return false.
	 */
	public final boolean onCommentMenuItem(MenuItem item) {
		boolean isOK = true;
		switch (item.getItemId()) {
		case ITEMID_USERINFO:
			weiboContentPanel.showUserInfo();
			break;
		case ITEMID_REPLYTOCOMMENT:
			WeiboWriteController.isCommentReply = true;
			WeiboWriteController.isComment = false;
			WeiboWriteController.isSend = false;
			WeiboWriteController.isSendReply = false;
			WeiboWriteController.isRepost = false;
			switchTab(VIEWID_WRITEWEIBO);
			break;
		case ITEMID_CANCEL:

			break;
		default:
			isOK = false;
			break;
		}
		return isOK;

	}

	/**
	 * Items use group 0 and order 0, so they appear in the order added. Their ids are the ITEMID
	 * constants.
	 */
	public static void buildCommentMenu(ContextMenu menu) {
		menu.setHeaderTitle(R.string.weibo_comment_menu_title);
		menu.add(0, ITEMID_USERINFO, 0, R.string.weibo_comment_menu_showuser);
		menu.add(0, ITEMID_REPLYTOCOMMENT, 0,
				R.string.weibo_comment_menu_replay);
		menu.add(0, ITEMID_CANCEL, 0, R.string.cancle);
	}

	/**
	 * Java runs field initializers before the constructor body, so these listeners exist when the
	 * constructor hands them to the panels.
	 */
	private WeiboViewCallback weiboListCallback = new WeiboViewListener(this);
	private WeiboDataCallback weiboDataCallback = new WeiboDataListener(this);
	private OnSentListener controllerCallback = new SentRefreshListener(this);
	private ItemChosenCallback postChosenListener = new PostChosenListener(this);
}
