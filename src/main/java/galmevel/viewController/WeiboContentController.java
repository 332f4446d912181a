/*
 * Detail screen for one microblog post: author, time, source platform, text, vote counts, an
 * optional video button and the post's comments. onShow needs weiboData, which only setWeiboData
 * assigns, and it ends by calling setWeiboData again. That call either shows a sign-in button or
 * starts CommentLoadTask under the host's progress indicator. Button taps go to listener objects
 * built in the field initialisers. Those objects read and write this controller's package-private
 * fields, such as weiboData, prefs and the vote counters. checkLogin is the shared gate: it shows
 * a sign-in dialog and tells callers to stop.
 */
package galmevel.viewController;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import galmevel.MediaPlay.MediaActivity;
import galmevel.custom.linearlayout.CommentAdapter;
import galmevel.custom.linearlayout.ListLayout;
import galmevel.dialog.CustomDialog;
import galmevel.player.society.R;
import galmevel.weibo.Comment;
import galmevel.weibo.WeiboPost;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo.api.WeiboApi;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

import java.util.ArrayList;

public final class WeiboContentController extends BaseController
		implements PanelView {
	public static boolean longPressed = false;
	public static Comment longPressedComment = null;
	Context context;
	WeiboController host;
	RelativeLayout rootLayout;
	private ScrollView scrollView = null;
	/**
	 * Count top-button and down-button presses. Both are reset to 0 when the view is hidden.
	 */
	int topClickCount;
	int downClickCount;
	WeiboPost weiboData;
	private WeiboViewCallback listener;
	WeiboDataCallback repostListener;
	private TextView contentText;
	private ImageView userPhoto;
	private TextView timeText;
	private TextView userNameText;
	private TextView fromText;
	ImageView bottomBgView;
	private Button commentButton;
	private Button forwardButton;
	private Button refreshButton;
	private Button topButton;
	private Button downButton;
	TextView commentCountText;
	TextView topCountText;
	TextView downCountText;
	private ImageView commentBgView;
	private ImageView playButtonView;
	Button noCommentButton;
	ListLayout commentList;
	ArrayList items;
	CommentAdapter commentAdapter;
	RelativeLayout topLayout;
	/**
	 * Copied from the post's getPropUp and getStepOn in onShow.
	 */
	int topCount;
	int downCount;
	/**
	 * Set by ShowDetailClickListener before showUserInfo runs.
	 */
	String userId;
	/**
	 * Stays null until showUserInfo sees a post of source type 1 or 2.
	 */
	WeiboApi request = null;
	/**
	 * Stays null until the first play-button tap loads it.
	 */
	SharedPreferences prefs;
	/**
	 * Preference key for the play prompt. A missing entry counts as true, so the prompt shows
	 * until it is confirmed with the check box ticked.
	 */
	String promptKey = "showPromptPlay";
	/**
	 * While one of these is true, the matching vote button ignores taps; setVisible(false) is the
	 * only place that clears both.
	 */
	boolean topBlocked = false;
	boolean downBlocked = false;
	/**
	 * Field initialisers run before the constructor body, so these listeners exist when the
	 * constructor attaches them; each holds this controller.
	 */
	private OnClickListener refreshClickListener = new EmptyClickListener(
			this);
	private OnClickListener topClickListener = new TopClickListener(this);
	private OnClickListener downClickListener = new DownClickListener(this);
	private OnClickListener repostClickListener = new RepostClickListener(
			this);
	private OnClickListener detailClickListener = new ShowDetailClickListener(
			this);
	private OnClickListener commentClickListener = new CommentClickListener(
			this);
	private OnClickListener noCommentClickListener = new NoCommentClickListener(
			this);
	/**
	 * CountUpdateHandler receives the message that each accepted top or down tap sends.
	 */
	Handler handler = new CountUpdateHandler(this);

	/**
	 * 内容详情
	 */
	public WeiboContentController(Context context, WeiboController host) {
		this.context = context;
		this.host = host;
		// With no parent given, the root's layout_* attributes are not applied here; the host
		// attaches rootLayout through getRootLayout.
		rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(
				R.layout.weibo_contentview, null);
		scrollView = (ScrollView) this.rootLayout
				.findViewById(R.id.scrollview_weibocontentview);
		contentText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_item_content);
		userPhoto = (ImageView) this.rootLayout
				.findViewById(R.id.weibo_user_photo);
		timeText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_item_user_time);
		userNameText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_item_user_name);
		commentCountText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_commment_count);
		topCountText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_top_count);
		downCountText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_down_count);
		fromText = (TextView) this.rootLayout
				.findViewById(R.id.weibo_user_from);
		commentBgView = (ImageView) this.rootLayout
				.findViewById(R.id.weibo_commemt_content_item_bg);
		playButtonView = (ImageView) this.rootLayout
				.findViewById(R.id.weibo_item_content_play);
		topLayout = (RelativeLayout) this.rootLayout
				.findViewById(R.id.weibo_comment_top_layout);
		commentList = (ListLayout) this.rootLayout
				.findViewById(R.id.weibo_content_comment_list);
		bottomBgView = (ImageView) this.rootLayout
				.findViewById(R.id.weibo_comment_bottom_bg);
		noCommentButton = (Button) this.rootLayout
				.findViewById(R.id.weibo_nocomment);

		commentButton = (Button) this.rootLayout
				.findViewById(R.id.weibo_bottom_comment);
		forwardButton = (Button) this.rootLayout
				.findViewById(R.id.weibo_bottom_forward);
		refreshButton = (Button) this.rootLayout
				.findViewById(R.id.weibo_bottom_refresh);
		topButton = (Button) this.rootLayout
				.findViewById(R.id.weibo_bottom_top);
		downButton = (Button) this.rootLayout.findViewById(R.id.weibo_bottom_bt_down);
		// context is cast to MediaActivity, so constructing with any other Context throws
		// ClassCastException.
		commentList.setOnCreateContextMenuListener((MediaActivity)context);
		commentList.setOnItemLongClickListener(new ItemLongClickListener(this));
		refreshButton.setOnClickListener(refreshClickListener);
		downButton.setOnClickListener(downClickListener);
		topButton.setOnClickListener(topClickListener);
		commentButton.setOnClickListener(commentClickListener);
		noCommentButton.setOnClickListener(noCommentClickListener);
		forwardButton.setOnClickListener(repostClickListener);
		// The photo and the name share one listener, so both open the author's profile behind the
		// same login check.
		userPhoto.setOnClickListener(detailClickListener);
		userNameText.setOnClickListener(detailClickListener);
	}

	public View getRootLayout() {
		return rootLayout;
	}

	/**
	 * Fills the views from weiboData, then calls setWeiboData with the same post to reset the
	 * comment area and load comments.
	 */
	@Override
	public void onShow() {
		if (weiboData.getThumbnail() != null)
			userPhoto.setImageDrawable(weiboData.getThumbnail());
		timeText.setText(weiboData.getCreateTimeText());
		// Source types other than 1 and 2 leave fromText with whatever an earlier post set.
		if (weiboData.getSourceType() == 1)
			fromText.setText(R.string.from_sina);
		else if (weiboData.getSourceType() == 2)
			fromText.setText(R.string.from_qq);
		topCount = weiboData.getPropUp();
		downCount = weiboData.getStepOn();
		// Appending "" gives the decimal text of the count, so 7 shows as "7".
		topCountText.setText(topCount + "");
		downCountText.setText(downCount + "");
		userNameText.setText(weiboData.getNickName());
		// A null content throws at the length check below.
		String str = weiboData.getContent();
		// Text shorter than 30 characters gets a background 50 pixels high; longer text lets it
		// fill the parent. A 12-character post takes the short branch, a 30-character one the long
		// branch.
		if (str.length() < 30) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 50);
			layoutParams.setMargins(0, -3, 8, 3);
			commentBgView.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.setMargins(0, -3, 8, 3);
			commentBgView.setLayoutParams(layoutParams);
		}
		// The controller is reused for each post, so the right padding and play button are reset
		// here. Otherwise a post without video would keep the 55-pixel gap and button from an
		// earlier post.
		contentText.setPadding(contentText.getPaddingLeft(), 0, 5, 5);
		playButtonView.setVisibility(View.GONE);
		// A null or empty URL keeps the button hidden. Each show with a URL attaches a fresh
		// ContentPlayClickListener.
		if (weiboData.getMicroUrl() != null && !weiboData.getMicroUrl().equals("")) {
			// The wider right padding leaves room for the play button beside the text.
			contentText.setPadding(contentText.getPaddingLeft(), 0, 55, 5);
			playButtonView.setVisibility(View.VISIBLE);
			playButtonView.setOnClickListener(new ContentPlayClickListener(this));
		}
		contentText.setText(str);
		if (weiboData != null)
			setWeiboData(weiboData);
	}

	/**
	 * Two-button prompt with a check box. OK plays and, if the box is ticked, turns the prompt
	 * off; Cancel only closes it.
	 */
	void showPromptDialog(WeiboPost weiboData) {
		String title = context.getString(R.string.prompt);
		String message = context.getString(R.string.prompt_play);
		String okString = context.getString(R.string.ok);
		String cancelString = context.getString(R.string.cancle);
		Log.d("VWeiboContentController", "show Prompt");
		CustomDialog customDialog = new CustomDialog(this.context, 2);
		customDialog.showCheckBox();
		customDialog.setTitleText(title)
				.setMessage(message)
				.setOkButton(okString, new PromptPlayOkListener(this, customDialog, weiboData))
				.setCancelButton(cancelString, new PromptCancelListener(this, customDialog)).show();
		// Set after show(); Back does not cancel the dialog, so only its two buttons close it.
		customDialog.setCancelable(false);
		customDialog.setOnKeyListener(new PromptKeyListener(this));
	}

	/**
	 * Showing slides the view in only if it was not already visible, then asks the listener to
	 * refresh. Hiding scrolls to the top, drops the host's progress indicator, and resets both
	 * vote counters and both blocks.
	 */
	@Override
	public void setVisible(boolean value) {
		if (value) {
			if (rootLayout.getVisibility() != View.VISIBLE) {
				Animation animation = WeiboHomeViewController.createSlideAnimation();
				rootLayout.setAnimation(animation);
			}
			rootLayout.setVisibility(View.VISIBLE);
			if (listener != null)
				listener.onWeiboRefresh();
		} else {
			// Scrolling back here makes the next post open at its start.
			this.scrollView.scrollTo(0, 0);
			this.rootLayout.setVisibility(View.GONE);
			notifyHost(false);
			topBlocked = false;
			downBlocked = false;
			downClickCount = 0;
			topClickCount = 0;
		}
	}

	/**
	 * Builds the API client for the post's platform with that session's OAuth token. For any other
	 * source type, request keeps whatever value it already held. Then loads userId's profile and
	 * opens the user info tab.
	 */
	public void showUserInfo() {
		if (weiboData.getSourceType() == 1) {
			request = new SinaWeiboApi();
			request.setOAuthToken(WeiboSession.accessToken,
					WeiboSession.accessTokenSecret);
		} else if (weiboData.getSourceType() == 2) {
			request = new TencentWeibo();
			request.setOAuthToken(QqSession.accessToken, QqSession.accessTokenSecret);
		}
		// Without a listener the profile is not loaded, but the user-info tab still opens.
		if (listener != null)
			listener.onWeiboUpdate(userId, request);
		host.switchTab(WeiboController.VIEWID_USERINFO);
	}

	/**
	 * Returns true after showing a sign-in dialog, which tells the caller to stop; false lets the
	 * action go on. A type 1 post with a Sina session returns false even when QQ is signed out.
	 */
	boolean checkLogin() {
		CustomDialog customDialog = new CustomDialog(context, 2, (byte) 0);
		String title = context.getString(R.string.prompt);
		String message;
		String okString = context.getString(R.string.ok);
		String cancelString = context.getString(R.string.cancle);
		if (weiboData.getSourceType() == 1
				&& !WeiboSession.isLoggedIn()) {
			customDialog.setTitleText(title);
			message = context.getString(R.string.no_login_sina);
			customDialog.setMessage(message);
			customDialog.setOkButton(okString, new NoLoginSinaOkListener(this, customDialog));
			customDialog.setCancelButton(cancelString,
					new NoLoginSinaCancelListener(this, customDialog));
			customDialog.show();
			return true;
		}else if(weiboData.getSourceType() == 2
				&& !QqSession.isLoggedIn()){
			customDialog.setTitleText(title);
			message = context.getString(R.string.no_login_qq);
			customDialog.setMessage(message);
			customDialog.setOkButton(okString, new NoLoginQqOkListener(this, customDialog));
			customDialog.setCancelButton(cancelString,
					new NoLoginQqCancelListener(this, customDialog));
			customDialog.show();
			return true;
		} else if (!WeiboSession.isLoggedIn() && !QqSession.isLoggedIn()) {
			// Reached only for source types other than 1 and 2. A type 1 or 2 post without its
			// session is caught above, and with its session it makes this test false.
			customDialog.setTitleText(title);
			message = context.getString(R.string.not_login);
			customDialog.setMessage(message);
			customDialog.setOkButton(okString, new NotLoginOkListener(this,customDialog));
			customDialog.setCancelButton(cancelString,
					new NotLoginCancelListener(this, customDialog));
			customDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Every key action goes back to the host's previous view and is reported as handled, whatever
	 * keyCode is.
	 */
	@Override
	public boolean handleAction(int keyCode) {
		host.goBack();
		return true;
	}

	/**
	 * Stores the post, hides every part of the comment area and sets the count to "0" before
	 * choosing a path.
	 */
	public void setWeiboData(WeiboPost weiboData) {
		this.weiboData = weiboData;
		this.commentCountText.setText("0");
		noCommentButton.setVisibility(View.INVISIBLE);
		commentList.setVisibility(View.INVISIBLE);
		topLayout.setVisibility(View.INVISIBLE);
		bottomBgView.setVisibility(View.INVISIBLE);
		// A post whose own platform has no session shows only the sign-in button and loads
		// nothing. Posts of any other source type always load comments.
		if ((weiboData.getSourceType() == 1 && !WeiboSession.isLoggedIn())
				|| (weiboData.getSourceType() == 2 && !QqSession
						.isLoggedIn())) {
			this.commentCountText.setText("0");
			noCommentButton.setText(R.string.not_loginin_label);
			noCommentButton
					.setBackgroundResource(R.drawable.select_weibo_no_comment);
			noCommentButton.setVisibility(View.VISIBLE);
		} else {
			// Progress is raised before the task starts, so it is visible for the whole load.
			notifyHost(true);
			new CommentLoadTask(this).execute(new Void[0]);
		}
	}

	/**
	 * One place that toggles the host's progress indicator, used both by comment loading and by
	 * hiding the view.
	 */
	void notifyHost(boolean visible) {
		host.setProgressVisible(visible);
	}

	/**
	 * Hides the progress that setWeiboData showed before CommentLoadTask ran.
	 */
	static void onCommentsLoaded(WeiboContentController controller) {
		controller.notifyHost(false);
	}

	@Override
	public void onBack() {
		host.goBack();
	}

	/**
	 * The right action jumps straight to the host's home view instead of stepping back.
	 */
	@Override
	public void onRightAction() {
		host.goHome();
	}

	/**
	 * The listener gets onWeiboRefresh when the view is shown and onWeiboUpdate from showUserInfo;
	 * with null, neither is sent.
	 */
	public void setListener(WeiboViewCallback listener) {
		this.listener = listener;
	}

	/**
	 * Receives the chosen post from the comment, no-comment and repost buttons, and prefilled text
	 * only from repost.
	 */
	public void setRepostListener(WeiboDataCallback repostListener) {
		this.repostListener = repostListener;
	}

}
