/*
 * Account page for the signed-in Sina or QQ user, drawn from the static session data of the
 * service picked by setSourceType (1 Sina, 2 QQ). refreshViews copies that data into the widgets.
 * The refresh button runs UserInfoRefreshThread, which updates the session and then asks
 * refreshHandler to call refreshViews. The back button hides the page and notifies closeListener.
 * Hiding clears threadTag, so a refresh that is still running cannot redraw the hidden page.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.dialog.CustomDialog;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

/**
 * 微博用户信息主页面
 * 
 */
public final class WeiboUserInfoView extends BaseController implements MoreView {

	private RelativeLayout rootView;
	Context context;
	private ImageView avatar;
	private TextView nameView;
	private ImageView genderView;
	private TextView addressView;
	private TextView followCountView;
	private TextView weiboCountView;
	private TextView fansCountView;
	private ImageButton backButton;
	private ImageButton refreshButton;
	Button logoutButton;
	/**
	 * Name of the latest refresh thread; a thread reports back only while this still equals its
	 * own name. It is empty after the page is hidden.
	 */
	String threadTag;
	/**
	 * Any value other than 1 or 2 makes refreshViews change only the loading indicator.
	 */
	int sourceType; // 当前显示的微博资料标志
	OnDoneListener closeListener;
	OnFinishListener listener;
	MainActivity activity;
	CustomDialog logoutDialog = null;
	/**
	 * Created with the page, so its messages are handled on the thread that constructed the page.
	 */
	Handler refreshHandler = new RefreshHandler(this);
	
	public WeiboUserInfoView(Context context, MainActivity activity) {
		this.context = context;
		this.activity = activity;
		
		this.rootView = (RelativeLayout) View.inflate(context, R.layout.view_v_userinfo, null);
		
		avatar = (ImageView) rootView.findViewById(R.id.vuserinfo_headpic);
		this.nameView = (TextView) this.rootView.findViewById(R.id.vuserinfo_screenName);
		genderView = (ImageView) rootView.findViewById(R.id.vuserinfo_sex);
		addressView = (TextView) rootView.findViewById(R.id.tvAddress_content);
		followCountView = (TextView) rootView.findViewById(R.id.tvFollow_count);
		weiboCountView = (TextView) rootView.findViewById(R.id.tvWeibo_count);
		fansCountView = (TextView) rootView.findViewById(R.id.tvFans_count);
		// The page starts hidden and is shown through setVisible.
		this.rootView.setVisibility(View.GONE);

		backButton = (ImageButton) rootView.findViewById(R.id.back_userinfo);
		backButton.setOnClickListener(new BackClickListener(this));

		refreshButton = (ImageButton) rootView.findViewById(R.id.refresh_userinfo);
		refreshButton.setOnClickListener(new UserInfoRefreshClickListener(this));

		logoutButton = (Button) rootView.findViewById(R.id.vuserinfo_logout);
		logoutButton.setOnClickListener(new LogoutClickListener(this));

	}

	public final View getView() {
		return rootView;
	}

	@Override
	public final void refresh() {		
		refreshViews();
	}

	/** 是否可见*/
	@Override
	public final void setVisible(boolean show) {
		if (show) {
			if (this.rootView.getVisibility() != View.VISIBLE) {
				// The slide-in animation is set only when the page was not already visible, so
				// showing it again does not replay the animation.
				this.rootView.setAnimation(WeiboHomeViewController.createSlideAnimation());
			}
			this.rootView.setVisibility(View.VISIBLE);
			logoutButton.setEnabled(true);
		} else {
			this.rootView.setVisibility(View.GONE);
			// Clearing the tag makes a running UserInfoRefreshThread skip its refresh message. The
			// fields are reset to blanks and zero counts.
			threadTag = "";
			genderView.setVisibility(View.INVISIBLE);
			this.nameView.setText("");
			this.addressView.setText("");
			this.followCountView.setText("0");
			this.weiboCountView.setText("0");
			this.fansCountView.setText("0");
		}
	}

	/** 设置数据源主站点 */
	public final void setSourceType(int sourcetype) {
		sourceType = sourcetype;
		// refreshViews hides the loading indicator again when it finishes.
		activity.setLoadingVisible(true);
		refreshViews();
	}

	/** 刷新视图 */
	public final void refreshViews() {
		if (sourceType == 1) {
			avatar.setImageDrawable(WeiboSession.headIcon);
			nameView.setText(WeiboSession.screenName);
			// A missing gender is stored back into the session as "n", which hides the gender icon
			// like any value other than "m" or "f".
			if (WeiboSession.userSex == null) {
				WeiboSession.userSex = "n";
			}
			if (WeiboSession.userSex.equals("m")) {
				genderView.setImageResource(R.drawable.icon_male);
				genderView.setVisibility(View.VISIBLE);
			} else if (WeiboSession.userSex.equals("f")) {
				genderView.setImageResource(R.drawable.icon_female);
				genderView.setVisibility(View.VISIBLE);
			} else {
				genderView.setVisibility(View.INVISIBLE);
			}
			addressView.setText(WeiboSession.location);
			followCountView.setText(WeiboSession.followerCount);
			weiboCountView.setText(WeiboSession.weiboCount);
			fansCountView.setText(WeiboSession.fansCount);
		} else if (sourceType == 2) {
			avatar.setImageDrawable(QqSession.headIcon);
			nameView.setText(QqSession.screenName);
			if (QqSession.userSex == null) {
				QqSession.userSex = "n";
			}
			if (QqSession.userSex.equals("m")) {
				genderView.setImageResource(R.drawable.icon_male);
				genderView.setVisibility(View.VISIBLE);
			} else if (QqSession.userSex.equals("f")) {
				genderView.setImageResource(R.drawable.icon_female);
				genderView.setVisibility(View.VISIBLE);
			} else {
				genderView.setVisibility(View.INVISIBLE);
			}
			addressView.setText(QqSession.location);
			followCountView.setText(QqSession.followerCount);
			weiboCountView.setText(QqSession.weiboCount);
			fansCountView.setText(QqSession.fansCount);
		}
		// Runs for every source type, so each redraw ends with the loading indicator hidden.
		activity.setLoadingVisible(false);
	}

	public final void setListener(OnFinishListener onfinishlistener) {
		listener = onfinishlistener;
	}

	public final void setCloseListener(OnDoneListener ondonelistener) {
		closeListener = ondonelistener;
	}
}
