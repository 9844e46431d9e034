package dev.ttx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.ttx.service.app.LocationTrackUploaderService;

/**
 * Registered by LocationTrackUploaderService. On ACTION_FILTER_NAME it makes the running service
 * send the location at once: a start command reaching a service whose timer runs sends one
 * update immediately.
 */
public class LocationTrackUploaderReceiver extends BroadcastReceiver {

    public static final String ACTION_FILTER_NAME = "dev.ttx.LOCATION_TRACK_UPLOADER_SEND_NOW";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationTrackUploaderService.getInstance() != null) {
            context.startService(new Intent(context, LocationTrackUploaderService.class));
        }
    }
}
