/*
 * Holds the listeners, click handler and panel registry that a media control reports to, for
 * subclasses to use through the protected fields. onModeChanged is an empty hook that subclasses
 * can override, and MODE_MINI and MODE_FULL name its two mode values.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.viewController.PanelRegistry;

public class MediaControlBase {
	protected BooleanListener booleanListener;
	protected IntListener intListener;
	protected ItemSelectListener itemSelectListener;
	protected PanelRegistry panelRegistry;
	protected View.OnClickListener clickListener;
	public static final int MODE_FULL = 2;
	public static final int MODE_MINI = 1;

	public void onModeChanged(int mode) {

	}

	public final void setClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	public final void setItemSelectListener(ItemSelectListener l) {
		this.itemSelectListener = l;
	}

	public final void setPanelRegistry(PanelRegistry registry) {
		this.panelRegistry = registry;
	}

	public final void setBooleanListener(BooleanListener listener) {
		this.booleanListener = listener;
	}

	public final void setIntListener(IntListener listener) {
		this.intListener = listener;
	}

}
