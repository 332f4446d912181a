/*
 * Keeps the favorites edit toggle in step with the panel's data. An empty list hides the toggle on
 * load or change. A non-empty load calls switchEditMode(LIST_STATUS_NORMAL), which shows the
 * toggle on the favorites tab and returns the panel from edit mode.
 */
package galmevel.viewController;

import android.view.View;

import java.util.ArrayList;

final class HomeListListener extends ListDataListener {
	final HomeController home;

	HomeListListener(HomeController aThis) {
		super();
		home = aThis;
	}

	@Override
	public final void onDataChanged(ArrayList data) {
		if(data.isEmpty()){
			home.favEditText.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public final void onDataLoaded(ArrayList data) {
		if(data.isEmpty()){
			home.favEditText.setVisibility(View.INVISIBLE);
		}else{
			home.switchEditMode(FavLayout.LIST_STATUS_NORMAL);
		}
		
	}
}
