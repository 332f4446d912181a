/*
 * Adapter that gives the more page's list exactly one row: a TextView showing the about-us string,
 * with padding of 10 on all sides. Rows carry no data object, so getItem gives null and the id is
 * the position.
 */
package galmevel.viewController;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galmevel.player.society.R;

final class MoreAdapter extends BaseAdapter {
	final MoreController owner;
	MoreAdapter(MoreController owner)
	{
		this.owner=owner;
	}
	@Override
	public final int getCount() {
		return 1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		TextView userInfoView;
		if(convertView==null){
			userInfoView = new TextView(owner.context);
		}
		else
		{
			// The cast holds because this adapter only ever creates TextView rows.
			userInfoView = (TextView)convertView;
		}
		userInfoView.setGravity(Gravity.CENTER_VERTICAL);
		userInfoView.setPadding(20, 0, 0, 0);
		userInfoView.setText(R.string.aboutus);
		userInfoView.setPadding(10, 10, 10, 10);
		return userInfoView;
	}

}
