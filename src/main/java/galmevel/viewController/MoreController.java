/*
 * Controller for the more page. It inflates R.layout.view_more, attaches a MoreAdapter to its list
 * and hands the root out through getView. Hiding uses GONE, so a hidden page takes no layout
 * space. Clicks and refresh do nothing.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import galmevel.player.society.R;

public final class MoreController extends BaseController implements
		View.OnClickListener , MoreView{
	Context context;
	LinearLayout rootView;
	ListView listView;
	MoreAdapter adapter;
	
	public MoreController(Context context) {
		this.context = context;
		rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_more, null);
		listView = (ListView) rootView.findViewById(R.id.moreList);
		adapter = new MoreAdapter(this);
		listView.setAdapter(adapter);
		// The page starts hidden, and a host shows it with setVisible(true) or MoreView.resume.
		setVisible(false);
	}
	public final View getView() {
		return rootView;
	}

	@Override
	public final void setVisible(boolean visible) {
		if(visible)
			rootView.setVisibility(View.VISIBLE);
		else
			rootView.setVisibility(View.GONE);
	}
	@Override
	public final void onClick(View v) {

	}
	@Override
	public final void refresh() {
		
	}

}
