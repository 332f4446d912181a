/*
 * A RelativeLayout that wraps one ListView of favorite channels and switches between a normal mode
 * and an edit mode. The two-argument constructor builds the list and its footer, and setListData
 * then installs a new FavListAdapter over the given data. The AttributeSet constructor builds no
 * list, so setListData throws on a layout made that way. setStatus switches modes: edit mode
 * slides delete controls into the rows on screen, and normal mode resets every adapter state.
 */
package galmevel.viewController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import galmevel.player.society.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavLayout extends RelativeLayout {
	public static final int LIST_STATUS_NORMAL = 0x01;

	public static final int LIST_STATUS_EDIT = 0x02;

	private Context context;

	private ListView listView;

	/**
	 * The list object given to the adapter; each setListData call replaces it.
	 */
	private ArrayList listData;

	private int status;

	OnSelectListener controller;

	private ChannelListListener listener;

	/**
	 * Set true on entering edit mode, and false by cancelEdit or a return to normal mode.
	 */
	boolean editing = false;

	JSONObject epgData;

	public FavLayout(Context c, OnSelectListener controller) {
		super(c);
		this.context = c;
		this.controller = controller;
		if (context == null) {
			throw new IllegalArgumentException("FavLayout.FavLayout(Context):context is null");
		}
		LinearLayout body = new LinearLayout(context);
		
		LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE );
		// keep the list above the view with id 5
		lp2.addRule(RelativeLayout.ABOVE,5);
		listView = (ListView) View.inflate(context, R.layout.view_myfav, null);
		listView.setId(4);
		// Adding a footer makes getAdapter return a HeaderViewListAdapter, which is why setStatus
		// and cancelEdit unwrap it. The footer is added as not selectable.
		listView.addFooterView((LinearLayout) View.inflate(context,R.layout.list_footer, null), null, false);

		body.addView(listView,lp2);

		// The same lp2 is reused, so the ALIGN_PARENT_TOP and ABOVE rules place body within this
		// RelativeLayout.
		addView(body,lp2);
		status = LIST_STATUS_NORMAL;
	}

	public FavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		status = LIST_STATUS_NORMAL;
	}

	public final void setListData(ArrayList data) {
		if (data == null) {
			throw new IllegalArgumentException("FavLayout");
		}
		if (listView == null || context == null) {
			throw new UnsupportedOperationException("FavLayout.setListData(ArrayList<String>): constructor was not executed properly!");
		}
		listData = data;
		// A new FavListAdapter is built on every call, so per-row states held by the old adapter
		// are dropped.
		listView.setAdapter(new FavListAdapter(this,context,this,listData));
		
	}
	
	public final void setEpgData(JSONObject epgData){
		this.epgData = epgData;
	}

	public final void setStatus(int status) {
		// Asking for the current status does nothing, so repeated calls do not restart the
		// animations.
		if (this.status != status) {
			switch (status) {
			case LIST_STATUS_NORMAL:
				this.editing = false;
				this.status = status;
				// Leaving edit mode goes through adapter states and a data-set notification, so
				// the rows are redrawn instead of being changed one by one.
				FavListAdapter adapter = (FavListAdapter) ((HeaderViewListAdapter) listView.getAdapter())
						.getWrappedAdapter();
				adapter.setAllStates(FavListAdapter.LIS_INIT);
				adapter.notifyDataSetChanged();
				break;
			case LIST_STATUS_EDIT:
				this.status = status;
				editing = true;

				// Only rows currently attached are changed here. Rows scrolled into view later
				// rely on the LIS_SHOW_DEL_NORMAL state set after the loop.
				for (int i = 0; i != listView.getChildCount(); i++) {
					LinearLayout item = (LinearLayout) listView.getChildAt(i);
					// The last adapter position is the footer, which has none of the item child
					// views, so the loop stops there before looking them up.
					if (listView.getPositionForView(item) == listView.getCount() - 1) break;
					ImageView left = (ImageView) item.findViewById(268435458);
					left.setVisibility(View.VISIBLE);
					// Slides the left control in from one of its own widths to the left, over 500
					// ms.
					TranslateAnimation ta = new TranslateAnimation( Animation.RELATIVE_TO_SELF , -1.0f,
							Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, 0f);
						ta.setDuration(500);
						left.setAnimation(ta);

					ViewAnimator slideLayout = (ViewAnimator) item.findViewById(268435460);
					slideLayout.setVisibility(View.VISIBLE);
					// The right-side control slides in from one width to the right.
					slideLayout.setAnimation(createSlideInAnimation());

					item.findViewById(R.id.plyer_text_vhomelist).setVisibility(View.GONE);
				}

				((FavListAdapter) ((HeaderViewListAdapter) listView.getAdapter())
						.getWrappedAdapter()).setAllStates(FavListAdapter.LIS_SHOW_DEL_NORMAL);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Resets the adapter states but does not change status.
	 */
	public final void cancelEdit() {
		((FavListAdapter) ((HeaderViewListAdapter) listView.getAdapter())
				.getWrappedAdapter()).resetStates();
		editing = false;
	}

	public final ListView getListView() {
		return listView;
	}

	public final void setListener(ChannelListListener l) {
		this.listener = l;
	}

	/**
	 * Forwards l only if a listener has been set with setListener.
	 */
	protected final void notifyListener(ArrayList l) {
		if (listener != null) {
			listener.onListChanged(l);
		}
	}

	/**
	 * fromX 1.0 relative to itself: the view starts one of its own widths to the right and ends in
	 * place, over 500 ms.
	 */
	static final Animation createSlideInAnimation() {
		Animation anim = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF , 1.0f,
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 
				0f, 
				Animation.RELATIVE_TO_SELF, 
				0f);

		anim.setDuration(500);
		return anim;
	}

	/**
	 * The reverse of createSlideInAnimation: the view moves from its place to one width to the
	 * right.
	 */
	static Animation createSlideOutAnimation() {
		Animation anim = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF , 0f,
				Animation.RELATIVE_TO_SELF, 1.0f, 
				Animation.RELATIVE_TO_SELF, 
				0f, 
				Animation.RELATIVE_TO_SELF, 
				0f);

		anim.setDuration(500);
		return anim;
	}
}
