/*
 * Listens for connectivity-change broadcasts and acts only when the broadcast's network is
 * connected and a second check through ConnectivityManager finds mobile or Wi-Fi connected. It
 * then reads the stored auth token. With no token it runs DeleteFireBaseInstanceAsyncTask on the
 * shared thread pool. With a token it asks Controller to start the location upload service if that
 * service is not already running. Every exception is caught and printed, so onReceive never
 * throws.
 */
package dev.ttx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import dev.ttx.async.DeleteFireBaseInstanceAsyncTask;
import dev.ttx.common.Controller;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.service.app.LocationTrackUploaderService;

public class InternetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A null action or a missing network extra throws here or just below, and the outer
            // catch swallows it.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    if (isNetworkConnected(context)) {
                        SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(context, "dev.ttx");
                        String token = sharedPreferenceUtils.getStringPreferences("dev.ttx.AUTHEN_TOKEN");
                        // The token branch runs when BeanUtils.isNotEmpty reports false for the
                        // stored token.
                        if (!BeanUtils.isNotEmpty(token)) {
                            new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            try {
                                // This inner try keeps a failure in the running check or the start
                                // request from reaching the outer handler.
                                if (!AppUtils.isServiceRunning(context, LocationTrackUploaderService.class)) {
                                    Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns true only when an active network exists and the mobile or Wi-Fi entry reports
     * connected. Any exception during the per-type lookup yields false.
     */
    boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo checkAvailableNetwork = connectivityManager.getActiveNetworkInfo();
        if (checkAvailableNetwork != null) {
            try {
                // A device that lacks one gets null for it, and the other decides.
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
            } catch (Exception ex) {
                return false;
            }
        }
        // Reached only when there is no active network.
        AppUtils.logI("[InternetReceiver] Internet Disconnected");
        return false;
    }

}
