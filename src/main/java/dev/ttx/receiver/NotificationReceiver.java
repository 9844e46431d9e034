/*
 * Refreshes the notification list of the AlertFragment passed to its constructor when a broadcast
 * arrives, but only while the app is visible. Exceptions are printed and swallowed.
 */
package dev.ttx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.ttx.common.util.AppUtils;
import dev.ttx.fragment.AlertFragment;

public class NotificationReceiver  extends BroadcastReceiver {
    public static final String ACTION_NAME = "NOTIFICATION_RECEIVER";
    private AlertFragment alertFragment;
    public NotificationReceiver(AlertFragment alertFragment){
        this.alertFragment = alertFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // While the app is not visible the broadcast is dropped and nothing is refreshed.
            if(AppUtils.isAppVisible(context)) {
                if(alertFragment != null)
                    alertFragment.getNotificationList(0, true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}
