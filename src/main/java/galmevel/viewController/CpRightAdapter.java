/*
 * Adapter for the cp icon column, backed by a list of CategoryInfo. One position is marked as
 * selected, and getView shows the highlight and index images only on that row and hides them on
 * every other row. setSelected does not notify, so the highlight moves only when the rows are next
 * redrawn. Recycled rows keep a CpRightHolder in their tag, so view lookups happen once per
 * inflated row.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import galmevel.model.CategoryInfo;
import galmevel.player.society.R;

import java.util.ArrayList;

final class CpRightAdapter extends BaseAdapter
{

	Context context;
	ArrayList cpList;
	private int selected;
	final ChannelListController owner;

	public CpRightAdapter(ChannelListController controller, Context context, ArrayList list)
	{
        this.owner = controller;
		this.selected = 0;
		this.context = context;
		this.cpList = list;
	}

	@Override
	public final int getCount()
	{
		// A null list counts as empty, so the list asks for no rows.
		return this.cpList != null ? this.cpList.size() : 0;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.cpList != null ? this.cpList.get(position) : null;
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are plain positions, so they are not stable across list changes.
		return position;
	}

	public final void setSelected(int position)
	{
		this.selected = position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		CpRightHolder holder;
		if(convertView == null)
		{
			holder = new CpRightHolder(this.owner);
			// Inflated without a parent; the holder caches the three image lookups so recycled
			// rows skip findViewById.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.view_cp_right_, null);
			holder.cpImage = (ImageView)convertView.findViewById(R.id.cp_right_);
			holder.backImage = (ImageView)convertView.findViewById(R.id.cp_right_back_);
			holder.indexImage = (ImageView)convertView.findViewById(R.id.cp_index);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CpRightHolder)convertView.getTag();
		}

		// 4 is View.INVISIBLE, so unselected rows hide the markers but keep their space and the
		// row size does not change.
		if(this.selected == position)
		{
			holder.backImage.setVisibility(0);
			holder.indexImage.setVisibility(0);
		}
		else
		{
			holder.backImage.setVisibility(4);
			holder.indexImage.setVisibility(4);
		}

		ImageView cpImage = holder.cpImage;
		CategoryInfo category = (CategoryInfo)this.cpList.get(position);
		// An icon that has not loaded yet falls back to the loading placeholder drawable.
		if(category.icon != null)
		{
			cpImage.setImageDrawable(category.icon);
		}
		else
		{
			cpImage.setImageResource(R.drawable.loading_cp);
		}

		return convertView;
	}
}
