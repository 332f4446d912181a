/*
 * Shows the three-button update prompt unless the activity is already exiting. OK opens the
 * download website and the middle button starts the automatic APK download. The cancel button
 * either exits or postpones, depending on appConfig.forceUpdate.
 */
package galmevel.player.society;

import galmevel.dialog.CustomDialog;
import galmevel.util.UserUtils;

final class UpdatePromptTask implements Runnable {
	
	final MainActivity activity;
	
	UpdatePromptTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        // Returns early so no prompt appears once an exit has begun.
        if (activity.exiting) return;
        CustomDialog dialog = new CustomDialog(activity, CustomDialog.THREEBUTTON);
        
        String btnCancel;
        android.view.View.OnClickListener listener;

        // A positive appConfig.forceUpdate turns the cancel button into Exit; otherwise it
        // postpones through UpdateLaterListener.
        if (UserUtils.appConfig.forceUpdate > 0) {
            btnCancel = activity.getString(R.string.exit);
            listener = new UpdateExitListener(this, dialog);
        } else {
            btnCancel = activity.getString(R.string.cancle);
            listener = new UpdateLaterListener(this, dialog);
        }
        
        dialog.setTitleText(activity.getString(R.string.prompt))
                .setMessage(activity.getString(R.string.download_message))
                .setOkButton(activity.getString(R.string.download_from_website), new DownloadWebsiteListener(this, dialog))
                .setMiddleButton(activity.getString(R.string.auto_update), new DownloadApkListener(this, dialog))
                .setCancelButton(btnCancel, listener).show();
        // Set after show(), so back cannot close the prompt; one of its three buttons must be
        // used.
        dialog.setCancelable(false);
	}

}
