package galmevel.util;

import android.os.Handler;
import android.view.View;

import galmevel.dialog.CustomDialog;

/**
 * Dismisses the dialog, then sends the fixed message code 4. The handler must be non-null, or the
 * click throws after dismissing.
 */
final class DialogDismissAndNotifyListener implements View.OnClickListener
{

	private final CustomDialog dialog;
	private final Handler handler;
	private final int messageCode;

	DialogDismissAndNotifyListener(CustomDialog cd, Handler handler)
	{
		this.dialog = cd;
		this.handler = handler;
		this.messageCode = 4;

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
		handler.sendEmptyMessage(messageCode);
	}
}
