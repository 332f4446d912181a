package galmevel.viewController;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row 0 opens media panel 1 and row 1 opens panel 2; other rows only dismiss. signDialogShowing
 * stays set so WeiboLoginListener can start signing afterwards.
 */
final class ShareItemClickListener implements AdapterView.OnItemClickListener {
  ShareItemClickListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    switch(position) {
    case 0: 
    	controller.startLogin(1);
        break;
    case 1: 
    	controller.startLogin(2);
        break;
    default:
        break;
    }
    controller.signDialog.dismiss();
  }

  private final WeiboController controller;
  
}
