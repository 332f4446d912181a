/*
 * Handles a tap on a category row. When the row differs from the selected one, it marks the row
 * and hides and resets the channel list. It then records the category id under the controller's
 * lock and asks the list loader to fetch that category's channels.
 */
package galmevel.viewController;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import galmevel.model.CategoryInfo;

final class ChannelCategoryClickListener implements AdapterView.OnItemClickListener
{
	ChannelCategoryClickListener(ChannelListController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int i,
			long l)
	{
		// Tapping the category that is already selected does nothing, so no reload starts.
		if (controller.selectedCpIndex != i)
		{
			CategoryInfo cpInfo = null;
			controller.rightAdapter.setSelected(i);

			controller.rightAdapter.notifyDataSetChanged();
			controller.selectedCpIndex = i;
			controller.mainActivity.setLoadingVisible(true);
			if (controller.debugEnabled)
			{
				Log.i(controller.logTag, "INVISIBLE mChannnellist");
			}
			// The channel list is hidden and scrolled to the top while the new category loads.
			controller.leftList.setVisibility(View.INVISIBLE);
			controller.leftList.setSelection(0);
			cpInfo = (CategoryInfo) controller.cpList.get(i);
			controller.clickedCpId = cpInfo.id;
			if (controller.debugEnabled)
			{
				Log.i(controller.logTag,
						(new StringBuilder()).append("mClickCpId is ")
								.append(controller.clickedCpId).toString());
			}
			// This is written under lock because getCurrentCpId reads currentCpId under the same
			// lock.
			synchronized (controller.lock)
			{
				controller.currentCpId = controller.clickedCpId;
			}
			controller.mainActivity.channelAdapter
					.setCpId(controller.clickedCpId);
			controller.app.getListLoader().setPaused(true);

			// Ids of 999999 and above pass their negated id as the second argument, and smaller
			// ids pass -2. For example, id 1000005 gives -1000005 and id 12 gives -2.
			if ((cpInfo.id - 999999) >= 0)
			{
				controller.app.getListLoader().download(cpInfo.channelListUrl,
						(-cpInfo.id));
			} else
			{
				controller.app.getListLoader().download(cpInfo.channelListUrl, (-2));
			}

		}
	}

	private final ChannelListController controller;
}
