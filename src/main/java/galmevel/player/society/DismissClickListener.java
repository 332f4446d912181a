/*
 * Click listener for a dialog button: any click dismisses the CustomDialog given at construction
 * and does nothing else.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class DismissClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final CustomDialog dialog;

    DismissClickListener(MainActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
