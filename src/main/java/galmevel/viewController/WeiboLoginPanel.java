/*
 * Login panel with one tile per platform, Sina and QQ, over an embedded user-info view. Tapping a
 * tile background opens the user-info view for that platform when it has a session; otherwise it
 * starts the in-app OAuth sign-in. Tapping a tile icon launches a separate platform activity
 * unless playback is busy. refresh and the user-info view's callbacks redraw the tiles through
 * PanelRefreshTask and LoginPanelVisibilityListener.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

public final class WeiboLoginPanel extends BaseController implements OnClickListener, MoreView {
	private Context context;
	MainActivity activity;
	RelativeLayout rootLayout;
	WeiboUserInfoView weiboManager;
	RelativeLayout sinaBgLayout;
	RelativeLayout qqBgLayout;
	ImageView sinaIcon;
	ImageView qqIcon;
	/**
	 * Built in field initialisers, so they exist before the constructor gives them to the
	 * user-info view and to the OAuth login.
	 */
	private OnFinishListener refreshListener = new LoginPanelRefreshListener(this);
	private OnDoneListener visibilityListener = new LoginPanelVisibilityListener(this);
	private PanelLifecycle loginCallback = new LoginResultCallback(this);
	/**
	 * Set to 1 or 2 just before startLogin, so LoginResultCallback knows which tile to mark.
	 */
	int loginType;
	
	public WeiboLoginPanel(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.weiboManager = new WeiboUserInfoView(this.context, this.activity);
		this.weiboManager.setListener(refreshListener);
		this.weiboManager.setCloseListener(visibilityListener);
		rootLayout = (RelativeLayout) View.inflate(context, R.layout.view_v_usermanager, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Added as the last child, the user-info view sits over the tiles and stays hidden until a
		// signed-in tile opens it.
		rootLayout.addView(this.weiboManager.getView(), layoutParams);
		sinaBgLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.v_bg_sinaweibo);
		sinaIcon = (ImageView) rootLayout.findViewById(R.id.v_sinaweibo);
		qqBgLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.v_bg_qqweibo);
		qqIcon = (ImageView) rootLayout.findViewById(R.id.v_qqweibo);
		sinaBgLayout.setOnClickListener(this);
		qqBgLayout.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		// Starts hidden, which also closes the user-info view.
		setVisible(false);
	}

	public View getView() {
		return rootLayout;
	}

	/**
	 * Shows both tiles now and posts the redraw, so PanelRefreshTask runs later on the UI thread.
	 */
	@Override
	public void refresh() {
		sinaBgLayout.setVisibility(View.VISIBLE);
		qqBgLayout.setVisibility(View.VISIBLE);
		rootLayout.post(new PanelRefreshTask(this));
	}

	/**
	 * In both cases the user-info view is closed, so showing always returns to the two tiles.
	 */
	@Override
	public void setVisible(boolean value) {
		if (value) {
			sinaBgLayout.setVisibility(View.VISIBLE);
			qqBgLayout.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.VISIBLE);
		} else
			rootLayout.setVisibility(View.GONE);
		weiboManager.setVisible(false);
	}

	/**
	 * Hides the panel and placeholder while the sign-in runs; LoginResultCallback shows them
	 * again on every outcome.
	 */
	private void startLogin(int loginType) {
		// ensureOAuthView is called before oauthView is used for the listener and the login.
		activity.ensureOAuthView();
		activity.oauthView.setListener(loginCallback);
		activity.oauthView.startLogin(loginType);
		rootLayout.setVisibility(View.GONE);
		activity.setPlaceholderVisible(false);
	}

	@Override
	public void onClick(View view) {
		// Tile backgrounds use the in-app OAuth view or the user-info view; tile icons call
		// performLogin.
		switch (view.getId()) {
		case R.id.v_bg_sinaweibo:
			if (WeiboSession.isLoggedIn()) {
				// Both tiles are hidden so the user-info view shows alone;
				// LoginPanelVisibilityListener brings them back when it closes.
				sinaBgLayout.setVisibility(View.GONE);
				qqBgLayout.setVisibility(View.GONE);
				weiboManager.setSourceType(1);
				weiboManager.setVisible(true);
			} else {
				loginType = 1;
				startLogin(loginType);
			}
			break;
		case R.id.v_sinaweibo:
			// While PlaybackLauncher reports busy, icon taps are ignored.
			if (PlaybackLauncher.busy)
				return;
			performLogin(1);
			break;
		case R.id.v_bg_qqweibo:
			if (QqSession.isLoggedIn()) {
				sinaBgLayout.setVisibility(View.GONE);
				qqBgLayout.setVisibility(View.GONE);
				weiboManager.setSourceType(2);
				weiboManager.setVisible(true);
			} else {
				loginType = 2;
				startLogin(loginType);
			}
			break;
		case R.id.v_qqweibo:
			if (PlaybackLauncher.busy)
				return;
			performLogin(2);
			break;
		}
	}

	/**
	 * Hides the loading indicator, then passes the platform number (1 from the Sina icon, 2 from
	 * the QQ icon) to PlaybackLauncher to open the platform activity.
	 */
	private void performLogin(int weiboTypeEnum) {
		activity.setLoadingVisible(false);
		PlaybackLauncher.launchWeiboActivity(weiboTypeEnum, activity);
	}
}
