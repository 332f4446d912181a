/*
 * Handles a pick in the login dialog's list. It registers a login panel with the owner's panel
 * registry, then closes the dialog.
 */
package galmevel.MediaPlay;

import android.view.View;
import android.widget.AdapterView;

final class ShareItemClickListener implements AdapterView.OnItemClickListener
{
    final PlayerPanel owner;
    ShareItemClickListener(PlayerPanel panel )
    {
        this.owner= panel;
    }
    public final void onItemClick(AdapterView parent, View view, int position, long id){
       
        // Position 0 maps to panel 1 and position 1 to panel 2. Any other position only closes the
        // dialog.
        switch(position){
            case 0:
                owner.panelRegistry.registerPanel(1, owner.lifecycleListener);
                break;
            case 1:
                owner.panelRegistry.registerPanel(2, owner.lifecycleListener);
                break;
            
        }
        owner.loginDialog.dismiss();
    }
}
