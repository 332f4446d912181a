/*
 * Panel lifecycle callbacks for the share and login views. Refresh and exit make the player's
 * control layout visible again, and entering acts on the owner's viewMode.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.viewController.PanelLifecycle;

/**
 * 描述的是微博界面的状态切换
 *
 */
final class WeiboStateListener implements PanelLifecycle {
    final PlayerPanel owner;
    WeiboStateListener(PlayerPanel panel )
    {
        this.owner= panel;
    }

    public final void onRefresh() { 
        owner.controlLayout.setVisibility(View.VISIBLE);
    }

    public final void onEnter() {
        // viewMode 2 only opens the share dialog, 1 starts the sign task and shows the controls,
        // and 3 only shows the controls. Any other value does nothing.
        switch(owner.viewMode)
        {
            case 2:
                owner.showShareDialog();
                break;
            case 1:
                owner.startSignTask();
                // fall through: also show the controls
            case 3:
                owner.controlLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final boolean canExit() {
        return false;
    }

    public final void onExit() { 
        owner.controlLayout.setVisibility(View.VISIBLE);
    }
}
