/*
 * Builds every favorites row from scratch: a favorite icon, the inflated vhome_listview item, and
 * a ViewAnimator that swaps a small delete marker for a delete button. Clicks on the icon and on
 * the delete button come back to onClick. It reads the row position from the row tag, maps that
 * position to its state slot, and then either toggles the delete controls or removes the channel
 * from the database and from items. After a delete, the FavLayout passed in as favLayout gets the
 * shortened list through notifyListener. While the owning layout is editing, rows are disabled and
 * play buttons are hidden.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.model.ProgramDetail;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

/**
 * Favorites list with per-row delete states. states is sized when built or reset, and deleted rows
 * keep their slot marked LIS_DELETED. Row position p therefore maps to the (p+1)th slot that is not
 * LIS_DELETED.
 */
final class FavListAdapter extends BaseAdapter implements OnClickListener
{
	/**
	 * Slot values: 0 adds nothing, 1 shows the icon and the small delete marker, 2 shows the
	 * delete button with the icon turned 90 degrees, and 3 marks a removed entry.
	 */
	public static final int LIS_INIT = 0;
	public static final int LIS_SHOW_DEL_NORMAL = 1;
	public static final int LIS_SHOW_DEL = 2;
	public static final int LIS_DELETED = 3;

	private Context context;
	private FavLayout favLayout;
	private ArrayList items;
	private int[] states;
	/**
	 * Supplies the editing flag, the EPG data and the select controller; the favLayout field
	 * receives the delete notifications.
	 */
	final FavLayout owner;

	public FavListAdapter(FavLayout layout, Context context, FavLayout favLayout, ArrayList items)
	{
		super();
		this.owner = layout;
		this.context = context;
		this.favLayout = favLayout;
		this.items = items;
		// Sized from items here; later deletes shrink items but not states, which the slot mapping
		// relies on.
		this.states = new int[items.size()];

		for(int i = 0; i < items.size(); ++i)
		{
			this.states[i] = LIS_INIT;
		}
	}

	/**
	 * Call after items is refilled, so slots line up one-to-one with rows again and all delete
	 * controls are hidden.
	 */
	public final void resetStates()
	{
		this.states = new int[this.items.size()];
		this.setAllStates(LIS_INIT);
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final boolean isEnabled(int position)
	{
		// While editing, whole rows cannot be clicked or selected; only child views with their own
		// listeners respond.
		if(this.owner.editing)
			return false;
		else
			return super.isEnabled(position);
	}

	/**
	 * Writes only the first items.size() slots, so after deletes any trailing slots keep their old
	 * values.
	 */
	public final void setAllStates(int state)
	{
		for(int i = 0; i < this.items.size(); ++i)
		{
			this.states[i] = state;
		}

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Positions past the end yield null instead of throwing.
		if(position >= this.getCount())
		{
			return null;
		}
		else
		{
			LinearLayout row;
			ChannelInfo channel;
			try
			{
				channel = (ChannelInfo)this.items.get(position);
				if(this.context == null)
					throw new UnsupportedOperationException("FavListViewAdapter.getInitRow(): constructor was not executed properly!");

				// convertView is ignored, so each call builds a new row with fresh listeners and
				// no leftover animation state.
				row = new LinearLayout(this.context);
				row.setBackgroundResource(R.drawable.home_list);
				row.setOrientation(LinearLayout.HORIZONTAL);
				ImageView favIcon = new ImageView(this.context);
				// Fixed numeric ids mark the icon, the switcher, the delete marker and the delete
				// button, so onClick and the lookups below can find them within one row.
				favIcon.setId(268435458);
				favIcon.setImageResource(R.drawable.bt_fav_h);
				favIcon.setPadding(5, 5, 5, 5);
				// Stays hidden unless the row's slot holds state 1 or 2.
				favIcon.setVisibility(View.GONE);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(45, 35);
				iconParams.gravity = Gravity.CENTER_VERTICAL;
				row.addView(favIcon, iconParams);
				RelativeLayout content = new RelativeLayout(this.context);
				content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.gravity = Gravity.CENTER_VERTICAL;
				row.addView(content, contentParams);
				View itemView = LayoutInflater.from(this.context).inflate(R.layout.vhome_listview, null);
				// The layout resource id doubles as the view id, so the item can be found again
				// below.
				itemView.setId(R.layout.vhome_listview);
				content.addView(itemView);
				ViewAnimator deleteSwitcher = new ViewAnimator(this.context);
				deleteSwitcher.setId(268435460);
				deleteSwitcher.setForegroundGravity(Gravity.CENTER);
				// Invisible rather than gone, so the switcher keeps its space at the right edge
				// while hidden.
				deleteSwitcher.setVisibility(View.INVISIBLE);
				deleteSwitcher.setInAnimation(FavLayout.createSlideInAnimation());
				deleteSwitcher.setOutAnimation(FavLayout.createSlideOutAnimation());
				ImageView deleteNormal = new ImageView(this.context);
				deleteNormal.setImageResource(R.drawable.bt_fav_del_normal);
				deleteNormal.setId(268435462);
				deleteNormal.setScaleType(ImageView.ScaleType.CENTER_CROP);
				FrameLayout.LayoutParams normalParams = new FrameLayout.LayoutParams(25, 25, Gravity.CENTER);
				deleteSwitcher.addView(deleteNormal, normalParams);
				ImageView deleteButton = new ImageView(this.context);
				deleteButton.setId(268435457);
				deleteButton.setImageResource(R.drawable.bt_fav_del);
				FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(45, 35, Gravity.CENTER);
				deleteSwitcher.addView(deleteButton, deleteParams);
				RelativeLayout.LayoutParams switcherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE.
				switcherParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				switcherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				content.addView(deleteSwitcher, switcherParams);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}

			try
			{
				// The tag holds the row's index into items, not its state slot; onClick reads it
				// back.
				row.setTag(Integer.valueOf(position));
				View itemView = row.findViewById(R.layout.vhome_listview);
				ImageView favIcon = (ImageView)row.findViewById(268435458);
				favIcon.setOnClickListener(this);
				TextView nameText = (TextView)itemView.findViewById(R.id.channelname_text_vhomelist);
				nameText.setText(channel.name);
				TextView programText = (TextView)itemView.findViewById(R.id.cp_text_vhomelist);
				Button playButton = (Button)itemView.findViewById(R.id.plyer_text_vhomelist);
				// Each row gets its own play listener bound to this row's channel.
				playButton.setOnClickListener(new FavPlayClickListener(this, channel));
				if(this.owner.editing)
				{
					playButton.setVisibility(View.GONE);
				}
				else
				{
					playButton.setVisibility(View.VISIBLE);
				}
				// Not focusable, so key focus stays with the list row instead of the button inside
				// it.
				playButton.setFocusable(false);
				ImageView deleteButton = (ImageView)row.findViewById(268435457);
				deleteButton.setOnClickListener(this);
				ViewAnimator deleteSwitcher = (ViewAnimator)row.findViewById(268435460);
				if(this.owner.epgData != null)
                {
					// Only the first program returned for the channel is shown, wrapped in 《》.
					// With no EPG data or an empty title, the text keeps its layout default.
					ProgramDetail program = UserUtils.getEpgPrograms(channel.id, this.owner.epgData)[0];
					if(program != null && program.title != null && program.title.length() > 0)
					{
						programText.setText("《" + program.title + "》");
					}
                }
				
				// find the state slot of this row, skipping slots of deleted entries
				int rowCount = 0;
				int stateIndex = 0;
				int nextIndex;
				do
				{
					// Example with states [3,0,3,1] and position 1: slot 0 is deleted, so row 0
					// takes slot 1; slot 2 is deleted, so row 1 takes slot 3. rowCount then
					// reaches 2, which is greater than 1, and states[3], value 1, is applied.
					if(rowCount > position)
					{
						int state = this.states[stateIndex - 1];
						switch(state)
						{
						case LIS_INIT:
							break;
						case LIS_SHOW_DEL_NORMAL:
							favIcon.setVisibility(View.VISIBLE);
							deleteSwitcher.setVisibility(View.VISIBLE);
							break;
						case LIS_SHOW_DEL:
							// No slide on this switch because the row is new; the short 0 to 90
							// turn restores the icon angle that a click into state 2 leaves.
							deleteSwitcher.setAnimateFirstView(false);
							deleteSwitcher.setDisplayedChild(1);
							// 1 is Animation.RELATIVE_TO_SELF, so both 0.5 values put the pivot at
							// the icon's centre.
							RotateAnimation rotation = new RotateAnimation(0.0F, 90.0F, 1, 0.5F, 1, 0.5F);
							rotation.setDuration(100L);
							rotation.setFillEnabled(true);
							rotation.setFillAfter(true);
							favIcon.startAnimation(rotation);
							favIcon.setVisibility(View.VISIBLE);
							deleteSwitcher.setVisibility(View.VISIBLE);
						}
						break;
					}

					nextIndex = stateIndex + 1;
					// If the walk runs past the end of states, the exception caught below returns
					// the row with no state applied.
					while(this.states[stateIndex] == LIS_DELETED)
					{
						stateIndex = nextIndex;
						nextIndex = stateIndex + 1;
					}

					++rowCount;
					stateIndex = nextIndex;
				}
				while(true);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				return row;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return row;
		}
	}

	@Override
	public final void onClick(View view)
	{
		LinearLayout row = null;
		int viewId = view.getId();
		// Dispatches on the clicked view's fixed id; any other id is ignored.
		switch(viewId)
		{
		case 268435457:
		{
			// The delete button sits in the switcher, the switcher in the content layout, and that
			// in the row, hence three getParent steps.
			row = (LinearLayout)view.getParent().getParent().getParent();
			int position = -1;

			Integer tag;
			if(row == null)
			{
				position = -1;
			}
			else
			{
				tag = (Integer)row.getTag();
				if(tag == null)
					position = -1;
				else
					position = tag.intValue();
			}

			ChannelInfo channel = (ChannelInfo)this.items.get(position);
			if(channel != null)
				DbOperator.getInstance().removeFav(channel);
			this.items.remove(position);
			this.favLayout.notifyListener(this.items);
			// find the state slot of this row, skipping slots of deleted entries
			int rowCount = 0;
			int stateIndex = 0;
			while(rowCount <= position)
			{
				while(this.states[stateIndex] == LIS_DELETED)
				{
					++stateIndex;
				}

				++stateIndex;
				++rowCount;
			}

			// The slot is kept but marked deleted so that later rows keep their own slots. For
			// example, states [0,0,0] with row 1 deleted become [0,3,0], and the former row 2, now
			// row 1, still maps to slot 2.
			this.states[stateIndex - 1] = LIS_DELETED;
			// Rebuilds all rows, so the position tags are renumbered to match the shortened items
			// list.
			this.notifyDataSetChanged();
		}
		break;
		case 268435458:
		{
			// The favorite icon is a direct child of the row, unlike the delete button.
			row = (LinearLayout)view.getParent();
			ViewAnimator deleteSwitcher = (ViewAnimator)row.findViewById(268435460);
			Integer tag = (Integer)row.getTag();
			int position = -1;
			if(tag != null)
				position = tag.intValue();
			// A row without a position tag is ignored.
			if(position < 0)
				break;
			int rowCount = 0;
			int stateIndex = 0;

			while(rowCount <= position)
			{
				while(this.states[stateIndex] == LIS_DELETED)
				{
					++stateIndex;
				}
				++stateIndex;
				++rowCount;
			}
			// The defaults turn the icon from 270 to 360 degrees, back to the upright angle, when
			// the delete button is hidden again.
			int fromDegrees = 270;
			int toDegrees = 360;
			RotateAnimation rotation;
			// If the small marker is showing, the delete button comes next: the slot gets state 2
			// and the icon turns from 0 to 90 degrees; otherwise the slot goes back to state 1.
			if(deleteSwitcher.getCurrentView().getId() == 268435462)
			{
				this.states[stateIndex - 1] = LIS_SHOW_DEL;
				fromDegrees = 0;
				toDegrees = 90;
			}
			else
			{
				this.states[stateIndex - 1] = LIS_SHOW_DEL_NORMAL;
			}

			// Swaps between the switcher's two children using the slide animations set up in
			// getView.
			deleteSwitcher.showNext();
			rotation = new RotateAnimation(fromDegrees, toDegrees, 1, 0.5F, 1, 0.5F);
			// Takes 400 ms here, against 100 ms when getView restores state 2 on a rebuilt row.
			rotation.setDuration(400L);
			rotation.setFillEnabled(true);
			rotation.setFillAfter(true);
			ImageView favIcon = (ImageView)view;
			favIcon.startAnimation(rotation);
		}
		break;
		default:
		}

	}

	@Override
	public final Object getItem(int position)
	{
		// Out-of-range positions and a null list yield null instead of throwing.
		return this.items != null && position >= 0 && position < this.items.size() ? this.items.get(position) : null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}
}
