/*
 * Click handler for the player panel: it stops the owner's streamSource, if any, then passes the
 * same click on to the owner's clickListener, if one is set.
 */
package galmevel.MediaPlay;

import android.view.View;

/**
 * 先通知播放监听器，再转发给外部设置的点击监听器
 *
 */
final class PanelClickListener implements View.OnClickListener
{
    final PlayerPanel owner;
    PanelClickListener(PlayerPanel panel )
    {
        this.owner= panel;
    }

    public final void onClick(View v){
        if ( owner.streamSource != null)
        {
            owner.streamSource.stop();
        }
        if ( owner.clickListener != null)
        {
           
            owner.clickListener.onClick(v);
        }
    }
}
