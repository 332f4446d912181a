/*
 * Exit button of the audio share sign-in dialog; it dismisses the dialog that
 * AudioShareClickListener stored on its panel.
 */
package galmevel.MediaPlay;

import android.view.View;

final class ShareLoginExitListener implements View.OnClickListener {
    final AudioShareClickListener owner;
    ShareLoginExitListener(AudioShareClickListener listener)
    {
        this.owner= listener;
    }
    public final void onClick(View arg0) {
        owner.owner.loginDialog.dismiss();
    }

}
