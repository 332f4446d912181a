/*
 * Runs UI steps for the message codes that the download listeners and timers post to uiHandler,
 * and stops acting once activity.exiting is set. Most codes first remove queued copies of
 * themselves, so a burst of the same code runs once. Failure codes 1, -11, -12, 7 and 8 reuse one
 * promptDialog, created on first use, with retry and exit buttons whose listeners differ per code.
 * Each of these makes the dialog non-cancelable, so the user must pick a button.
 */
package galmevel.player.society;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Checked before every code, including those that show no prompt, so nothing touches the
        // views once exiting is set.
        if (activity.exiting) {
            return;
        }

        switch (msg.what) {
        // Code 1 fires 20 seconds after the category request; the prompt appears only if no
        // categories have arrived by then.
        case 1:
            activity.uiHandler.removeMessages(1);
            if (activity.channelAdapter.getCategories() == null || activity.channelAdapter.getCategories().size() == 0) {
                if (activity.exiting) {
                    break;
                }
                if (activity.promptDialog == null) {
                    activity.promptDialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
                }
                activity.promptDialog.setTitleText(activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.conn_fail))
                        .setOkButton(activity.getString(R.string.retry),
                                new NetworkRetryListener(this))
                        .setCancelButton(activity.getString(R.string.exit),
                                new ExitConfirmListener(this)).show();
                activity.promptDialog.setCancelable(false);
            }
            break;
        // Code 3 only reveals the progress bar, and only if the activity has one.
        case 3:
            activity.uiHandler.removeMessages(3);
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            break;

        // Code -10 fires 30 seconds after loadAllUrls is started; if channelsLoaded is still
        // false, it requests the first provider itself and then calls markChannelsLoaded.
        case -10:
            activity.uiHandler.removeMessages(-10);
            if (!activity.channelsLoaded) {
                MainActivity.requestFirstProvider(activity);
                MainActivity.markChannelsLoaded(activity);
            }
            break;
        case -11:
            // A config failure removes any queued code-7 prompt.
            activity.uiHandler.removeMessages(7);
            // While another config server is available, the config request is repeated with code -5 and
            // no prompt is shown.
            if (activity.app.nextConfigUrl()) {
                activity.fetcher.fetch(GalmevelApplication.configUrl, -5);
                return;
            } else {
                // updateReady suppresses this prompt, as it does for code 7.
                if (activity.exiting || activity.updateReady) {
                    break;
                }

                if (activity.promptDialog == null) {
                    activity.promptDialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
                }
                activity.promptDialog.setTitleText(activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.conn_fail))
                        .setOkButton(activity.getString(R.string.retry),
                                new CheckVersionClickListener(this))
                        .setCancelButton(activity.getString(R.string.exit),
                                new ExitConfirmListener(this)).show();
                activity.promptDialog.setCancelable(false);
                break;
            }
        case -12:
            // ConnectionListener sends -12 after a second failed category fetch; it cancels the
            // code-1 watchdog, and the prompt is skipped if categories are already loaded.
            activity.uiHandler.removeMessages(1);
            if (activity.channelAdapter.getCategories() != null && activity.channelAdapter.getCategories().size() != 0
                    || activity.exiting) {
                break;
            }

            if (activity.promptDialog == null) {
                activity.promptDialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
            }
            activity.promptDialog.setTitleText(activity.getString(R.string.prompt))
                    .setMessage(activity.getString(R.string.conn_fail))
                    .setOkButton(activity.getString(R.string.retry),
                            new CategoryRetryListener(this))
                    .setCancelButton(activity.getString(R.string.exit),
                            new ExitNoticeListener(this))
                 .show();
            activity.promptDialog.setCancelable(false);
            break;
        case 7:
            activity.uiHandler.removeMessages(7);
            if (activity.exiting || activity.updateReady) {
                break;
            }

            if (activity.promptDialog == null) {
                activity.promptDialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
            }
            activity.promptDialog.setTitleText(activity.getString(R.string.prompt))
                    .setMessage(activity.getString(R.string.conn_fail))
                    .setOkButton(activity.getString(R.string.retry),
                            new VersionRetryListener(this))
                    .setCancelButton(activity.getString(R.string.exit),
                            new ExitDialogListener(this)).show();
            activity.promptDialog.setCancelable(false);
            break;
        case 5:
            activity.uiHandler.removeMessages(5);
            activity.channelAdapter.refreshCategories();
            activity.refreshCategoryView();
            break;
        // DID_RENDER_CHANNEL only redraws the channel view, while code 6 also refreshes the
        // adapter's channels first, as logo updates send.
        case MainActivity.DID_RENDER_CHANNEL:
            activity.uiHandler.removeMessages(MainActivity.DID_RENDER_CHANNEL);
            activity.refreshChannelView();
            break;
        case 6:
            activity.uiHandler.removeMessages(6);
            activity.channelAdapter.refreshChannels();
            activity.refreshChannelView();
            break;
        case 4:
            activity.uiHandler.removeMessages(4);
            new EmptyTask(activity).execute();
            break;
        // Any code not listed shows the loading indicator; placing this label before case 8 does
        // not stop code 8 from reaching its own case.
        default:
            activity.setLoadingVisible(true);
            break;
        case 8:
            activity.uiHandler.removeMessages(8);
            // Code 8's prompt is shown only while the main screen has not been shown yet.
            if (!activity.mainShown && !activity.exiting) {
                if (activity.promptDialog == null) {
                    activity.promptDialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
                }
                activity.promptDialog.setTitleText(
                        activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.conn_fail))
                        .setOkButton(activity.getString(R.string.retry),
                                new ConfigRetryListener(this))
                        .setCancelButton(activity.getString(R.string.exit),
                                new ExitClickListener(this)).show();
                activity.promptDialog.setCancelable(false);
            }
            break;
        }
    }
}
