/*
 * A pair of callbacks through which a list owner reports a finished load and a later change, each
 * with the current data.
 */
package galmevel.viewController;

import java.util.ArrayList;

public abstract class ListDataListener{
	
	public abstract void onDataLoaded(ArrayList data);
	
	public abstract void onDataChanged(ArrayList data);
}
