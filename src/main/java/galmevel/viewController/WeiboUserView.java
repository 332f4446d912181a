/*
 * Detail panel for one weibo user, driven by a WeiboController. loadUser records the user id and
 * WeiboApi and starts UserLoadTask, which fills user, following and ownProfile and then the
 * widgets. The refresh and follow buttons start UserLoadTask and FollowTask on the same fields.
 * The loaded flag is cleared by clearLoaded and set by ShowViewRunnable. It decides whether
 * setVisible blanks the widgets and whether a posted show makes the panel visible.
 */
package galmevel.viewController;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.weibo.LoginResult;
import galmevel.weibo.api.WeiboApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 微博上用户详细页面
 * 
 */
public final class WeiboUserView extends BaseController implements PanelView {

	/**
	 * Detail panel for one weibo user. UserLoadTask fills it from the userId and WeiboApi that
	 * loadUser sets.
	 */
	RelativeLayout rootView;
	Context context;
	ImageView avatar;
	private View.OnClickListener commentClickListener;
	TextView addressView;
	LoginResult user;
	TextView nameView;
	String userId;
	TextView infoView;
	WeiboController controller;
	Button followButton;
	/**
	 * Whether the current account follows this user; UserLoadTask and FollowTask set it, and
	 * FollowTask reads it to choose between follow and unfollow.
	 */
	boolean following;
	private View.OnClickListener followClickListener;
	/**
	 * Stays false until the first ShowViewRunnable after clearLoaded; while it is false,
	 * setVisible(true) shows placeholders.
	 */
	boolean loaded;
	WeiboDataCallback listener;
	private Button refreshButton;
	WeiboApi dataSource;
	TextView fansCountView;
	ScrollView scrollView;
	private View.OnClickListener refreshClickListener;
	/**
	 * True when the shown user is the signed-in account of the same service; this hides the follow
	 * button.
	 */
	boolean ownProfile;
	TextView weiboCountView;
	private Button commentButton;
	TextView followCountView;

	public WeiboUserView(Context context, WeiboController controller) {
		super();
		following = false;
		loaded = false;
		ownProfile = false;
		dataSource = null;
		userId = "";
		loaded = false;
		scrollView = null;
		commentClickListener = new UserReplyClickListener(this);
		refreshClickListener = new ProfileRefreshClickListener(this);
		followClickListener = new FollowClickListener(this);
		this.context = context;
		this.controller = controller;
		rootView = (RelativeLayout) View.inflate(context,
				R.layout.weibo_userview, null);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview02);
		avatar = (ImageView) rootView.findViewById(R.id.wb_userinfo_userphoto);
		nameView = (TextView) rootView.findViewById(R.id.wb_userinfo_username);
		followButton = (Button) rootView.findViewById(R.id.wb_userinfo_add);
		refreshButton = (Button) rootView.findViewById(R.id.userinfo_refresh);
		commentButton = (Button) rootView.findViewById(R.id.userinfo_comment);
		addressView = (TextView) rootView.findViewById(R.id.weibo_userinfo_address);
		infoView = (TextView) rootView.findViewById(R.id.weibo_userinfo_info);
		followCountView = (TextView) rootView.findViewById(R.id.Attention_number);
		weiboCountView = (TextView) rootView.findViewById(R.id.weibo_number);
		fansCountView = (TextView) rootView.findViewById(R.id.fans_number);
		refreshButton.setOnClickListener(refreshClickListener);
		commentButton.setOnClickListener(commentClickListener);
		followButton.setOnClickListener(followClickListener);
	}

	public final View getView() {
		return rootView;
	}

	@Override
	public final void onShow() {
		WeiboWriteController.isSendReply = false;
		// The panel stays invisible until the posted runnable runs on the UI thread, and that
		// runnable decides whether to show it.
		rootView.setVisibility(View.INVISIBLE);
		rootView.post(new ShowViewRunnable(this));
	}

	/** 设置可见性 */
	@Override
	public final void setVisible(boolean show) {

		if (show) {
			rootView.setVisibility(View.VISIBLE);
			if (!loaded) {
				// Placeholders for a user not yet shown: a stock image, empty texts, and the
				// follow button hidden until UserLoadTask decides on it.
				avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_nopress));
				nameView.setText("");
				infoView.setText("");
				weiboCountView.setText("");
				followCountView.setText("");
				fansCountView.setText("");
				addressView.setText("");
				followButton.setVisibility(View.INVISIBLE);
			}
		} else {
			scrollView.scrollTo(0, 0);
			rootView.setVisibility(View.GONE);
		}
	}

	/** 加载用户详细 */
	public final void loadUser(String s, WeiboApi weiboclient) {
		setBusy(true);
		userId = s;
		dataSource = weiboclient;
		(new UserLoadTask(this)).execute(new ChannelInfo[0]);
	}

	@Override
	public final boolean handleAction(int i) {
		// Every action id is handled the same way, as going back, and is always reported as
		// handled.
		controller.goBack();
		return true;
	}

	/** 加载头像 */
	static Drawable loadAvatar(String avatarUrl) {
		Drawable d;
		 // Runs on the caller's thread and blocks on the network; UserLoadTask calls it from its
		 // background step. Any IOException, including a malformed URL, yields null, so the caller
		 // falls back to the app icon.
		 try {
			URL mAvatarUrl = new URL(avatarUrl);
			URLConnection urlConn = mAvatarUrl.openConnection();
			urlConn.connect();
			InputStream mAvatarInputStream = urlConn.getInputStream();
			d = Drawable.createFromStream(mAvatarInputStream, "src");
			mAvatarInputStream.close();
		} catch (IOException ioe) {
			d = null;
		} 
		return d;
	}

	public final void clearLoaded() {
		loaded = false;
	}

	protected final void setBusy(boolean busy) {
		controller.setProgressVisible(busy);
	}

	/** 返回操作 */
	@Override
	public final void onBack() {
		controller.goBack();
	}

	/** 默认操作 */
	@Override
	public final void onRightAction() {
		controller.goHome();
	}

	public final void setListener(WeiboDataCallback listener) {
		this.listener = listener;
	}
}
