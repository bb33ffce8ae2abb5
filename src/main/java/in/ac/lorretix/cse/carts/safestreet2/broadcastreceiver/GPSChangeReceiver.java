/*
 * Relays any broadcast it receives as a data-free GPSStatusChangeMessage on the default EventBus,
 * so subscribers must read the current GPS state themselves.
 */
package in.ac.lorretix.cse.carts.safestreet2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.ac.lorretix.cse.carts.safestreet2.messages.GPSStatusChangeMessage;

import org.greenrobot.eventbus.EventBus;

public class GPSChangeReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        EventBus.getDefault().post(new GPSStatusChangeMessage());
    }
}
