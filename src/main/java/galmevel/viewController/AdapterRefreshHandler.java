/*
 * Refreshes the home list when it receives message code 18, which ImageLoadCallback posts after
 * avatar bytes arrive. Removing any queued messages with the same code first merges a burst of
 * posts into one refresh.
 */
package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

final class AdapterRefreshHandler extends Handler {
    final WeiboHomeViewController home;
    AdapterRefreshHandler(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void handleMessage(Message msg) {
        removeMessages(msg.what);
        switch (msg.what) {
        case 18:
        { 	this.home.refreshHandler.removeMessages(18);
            // The adapter exists only after onPlayInfoChanged has bound a non-empty list, so
            // earlier messages do nothing.
            if (this.home.adapter != null) {
                this.home.adapter.notifyDataSetChanged();
            }
        }
            break;
        default:
            break;
        }

    }

}
