/*
 * Receives broadcasts for an AudioService, keeping the service passed to its constructor.
 */
package galmevel.MediaPlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionReceiver extends BroadcastReceiver {

    ActionReceiver(AudioService audioservice)
    {
        super();
        service = audioservice;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        intent.getIntExtra("action_type", 0);
    }

    /**
     * Final, so each receiver stays tied to one service.
     */
    final AudioService service;
}
