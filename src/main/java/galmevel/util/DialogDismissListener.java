package galmevel.util;

import android.view.View;

import galmevel.dialog.CustomDialog;

/**
 * The OK-button listener only dismisses its dialog; a null dialog makes the click do nothing.
 */
final class DialogDismissListener implements View.OnClickListener
{

	private final CustomDialog dialog;

	DialogDismissListener(CustomDialog cd)
	{
		this.dialog = cd;
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public final void onClick(View v)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
