/*
 * Sends the device location each minute to a notification-zone endpoint for a logged-in driver or
 * vendor, tagging vendors as 1 and others as 0. onStartCommand calls setupService, which replaces
 * any running Timer with a new one that ticks immediately and then every minute. Each tick needs
 * internet and enabled GPS; with GPS off it shows a toast on the main thread and stops. The
 * service builds its own LocationTracker only when fine-location permission is granted and GPS is
 * on. onDestroy cancels the timer and sends a restart broadcast.
 */
package dev.ttx.service.app;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.response.ObjectResponse;
import dev.ttx.common.util.AppUtils;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.gpstracker.LocationTracker;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class PacJobSendLocationService extends Service {

    /**
     * Tick period in milliseconds: 60 * 1000 = 60000.
     */
    private static final int SERVICE_INTERVAL = 60 * 1000; /* 1 minute */
    private Timer timer;
    private TimerTask timerTask;
    private LocationTracker locationTracker;

    public PacJobSendLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logI("[SERVICE] PacJobSendLocationService : started.");
        setupService();
        // The intent is never read, so the null intent of a sticky restart needs no special case.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logI("[SERVICE] PacJobSendLocationService : destroyed !");
        // The timer is cancelled before this broadcast is sent, and no further ticks run from this
        // instance.
        Intent broadcastIntent = new Intent("dev.ttx.PacJobSendLocationRestartSensor");
        stopTimerTask();
        sendBroadcast(broadcastIntent);
    }

    private void setupService() {

        // If the user fails this check, a timer left by an earlier start keeps running.
        if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
            // A start while running replaces the running timer rather than adding a second one.
            stopTimerTask();
            timer = new Timer();
            initialGPSTracker();
            initializeTimerTask();
            // Delay 0 runs the first tick immediately on the timer thread, then every 60000 ms.
            timer.schedule(timerTask, 0, SERVICE_INTERVAL);
        }
    }

    /**
     * Creates the task that runs processService on each timer tick.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                processService();
            }
        };
    }

    public void initialGPSTracker() {
        // The tracker is created only when permission is granted and GPS is enabled.
        if (ContextCompat.checkSelfPermission(PacJobSendLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && AppUtils.isGPSEnabled(this)) {
            if (locationTracker == null) {
                // Unlike LocationTrackUploaderService, this builds its own tracker rather than
                // taking one from Controller.
                locationTracker = new LocationTracker(PacJobSendLocationService.this);
            } else {
                locationTracker.setContext(this);
            }
        }
    }

    private void processService() {

        if (AppUtils.isInternetAvailable(this)) {
            // With GPS off, every tick shows the toast and sends nothing, so the user sees it
            // about once a minute until GPS is enabled.
            if (!AppUtils.isGPSEnabled(this)) {
                try {
                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => GPS Not Enabled");
                    // Any error while showing the toast is ignored so the tick still returns.
                    // Ticks run on the timer's thread, which has no looper; the toast is shown on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getString(R.string.alert_gps_required), Toast.LENGTH_SHORT).show());
                } catch (Exception ignored) {

                }
                return;
            }

            if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
                // Any exception during lookup or request setup is printed and reported to
                // Crashlytics, and the tick ends without sending.
                try {
                    if (locationTracker == null)
                        initialGPSTracker();

                    String location = locationTracker.getLocation();
                    // There is no stored-location fallback here; an empty location skips the tick.
                    if (!TextUtils.isEmpty(location)) {
                        int objectId = UserManager.getInstance().getObjectId();
                        if (objectId != -1) {

                            // A user reported as a vendor is sent as 1 even if also a driver; a
                            // driver only is sent as 0.
                            int sendFor = UserManager.getInstance().isVendor() ? 1 : 0;

                            Call<ObjectResponse> request = ApiRequester.getService().sendLocationForNotificationZoneByJob(objectId, sendFor, location);
                            AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] Sending Data [LOCATION => " + location + "]");
                            // The callbacks only log, so a failed send is not retried; the next
                            // tick sends a new location.
                            ApiRequester.Request(request, null, new ResponseAsyncListener<Boolean>() {
                                @Override
                                public void OnSuccess(Boolean success) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] Sent OK ");
                                }

                                @Override
                                public void OnError(String errorMessage) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => " + errorMessage);
                                }

                                @Override
                                public void OnFailure(String failure, Throwable t) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] FAIL => " + failure);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        } else {
            // Without internet the tick only logs, and GPS and location are not checked.
            AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => Internet Not Available");
        }
    }

    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // Cancelling drops any pending ticks; clearing the field makes a second call do
            // nothing.
            timer.cancel();
            timer = null;
        }
    }
}
