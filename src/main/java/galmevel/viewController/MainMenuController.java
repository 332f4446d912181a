/*
 * Controls four menu tabs found inside a given root view: home, channel, account and more. The
 * constructor looks up each tab's container and icon once, marks home as selected and picks the
 * account icon from the login state. switchMenu clears one icon's selection and sets another's.
 * setMenuClickListener gives all four containers a single listener, which can tell them apart by
 * view id.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

public final class MainMenuController extends BaseController{
	private RelativeLayout rootView;
	private RelativeLayout homeMenu;
	private RelativeLayout channelMenu;
	private RelativeLayout accountMenu;
	private RelativeLayout moreMenu;
	
	private ImageView homeImage;
	private ImageView accountImage;
	private ImageView channelImage;
	private ImageView moreImage;
	
	public MainMenuController(View rootView){
		// The root must be a RelativeLayout that contains all eight ids, or a cast or a later call
		// fails.
		this.rootView = (RelativeLayout)rootView;
		homeMenu = (RelativeLayout)this.rootView.findViewById(R.id.vmain_menu_home);
		channelMenu = (RelativeLayout)this.rootView.findViewById(R.id.vmain_menu_channel);
		accountMenu = (RelativeLayout)this.rootView.findViewById(R.id.vmain_menu_account);
		moreMenu    = (RelativeLayout)this.rootView.findViewById(R.id.vmain_menu_more);
		
		homeImage = (ImageView)this.rootView.findViewById(R.id.vmain_menu_home_img);
		accountImage = (ImageView)this.rootView.findViewById(R.id.vmain_menu_account_img);
		channelImage = (ImageView)this.rootView.findViewById(R.id.vmain_menu_channel_img);
		moreImage = (ImageView)this.rootView.findViewById(R.id.vmain_menu_more_img);
		
		homeImage.setSelected(true);
		updateAccountIcon();
	}

	/**
	 * Ids that match no tab are ignored. Passing the same id twice leaves that tab selected,
	 * because the clear runs before the set.
	 */
	public final void switchMenu(int unselectedId,int selectedId){
		switch(unselectedId){
		case R.id.vmain_menu_home: homeImage.setSelected(false); break;
		case R.id.vmain_menu_channel: channelImage.setSelected(false); break;
		case R.id.vmain_menu_account: accountImage.setSelected(false); break;
		case R.id.vmain_menu_more: moreImage.setSelected(false); break;
		}
		switch(selectedId){
		case R.id.vmain_menu_home: homeImage.setSelected(true); break;
		case R.id.vmain_menu_channel:channelImage.setSelected(true); break;
		case R.id.vmain_menu_account: accountImage.setSelected(true); break;
		case R.id.vmain_menu_more:moreImage.setSelected(true); break;
		}
	}
	
	public final void setMenuClickListener(View.OnClickListener listener){
		homeMenu.setOnClickListener(listener);
		accountMenu.setOnClickListener(listener);
		channelMenu.setOnClickListener(listener);
		moreMenu.setOnClickListener(listener);
	}
	
	/**
	 * Shows the logged-in icon when either session reports a login. Nothing here watches the
	 * sessions, so this must be called again after a login or logout.
	 */
	public final void updateAccountIcon(){
		if(WeiboSession.isLoggedIn() || QqSession.isLoggedIn()){
			accountImage.setImageResource(R.drawable.selector_tab_account_login);
		}else {
			accountImage.setImageResource(R.drawable.selector_tab_account);
		}
	}
}
