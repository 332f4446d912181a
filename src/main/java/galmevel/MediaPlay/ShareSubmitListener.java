/*
 * Submits the text typed in the share box. Non-empty text is sent through owner.sendShare, and the
 * share box is swapped back for the playback controls.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.player.society.R;
import galmevel.util.UserUtils;

/**
 * 点击提交时，触发
 *
 */
final class ShareSubmitListener implements View.OnClickListener
{
    
    final PlayerPanel owner;
    ShareSubmitListener(PlayerPanel panel )
    {
        this.owner= panel;
    }
    public final void onClick(View v){
        String msg = owner.shareEdit.getText().toString();
        if(msg != null && msg.length() != 0){
            owner.sendShare(msg );
            owner.shareDialog.setVisibility(View.GONE);
            owner.controlLayout.setVisibility(View.VISIBLE);
        }else{
            // Empty text keeps the share box open and shows a message dialog instead.
            UserUtils.showMessageDialog(owner.context, owner.context.getString(R.string.shareMessageisEmpty));
        }
    }
}
