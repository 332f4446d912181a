package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

/**
 * Closes the given dialog on any click. The stored activity is not read here.
 */
final class DismissClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final CustomDialog dialog;

    DismissClickListener(MainActivity ma, CustomDialog dialog) {
        this.activity = ma;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
