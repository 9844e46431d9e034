/*
 * Uploads the device location about once a minute for a logged-in driver or vendor. onCreate
 * publishes the instance through a static field and registers a LocationTrackUploaderReceiver.
 * onStartCommand can promote the service to the foreground, then calls setupService, which starts
 * a Timer on first start or runs one upload on later starts. Each tick needs internet, a tracker
 * taken from Controller under fine-location permission, and a location string, falling back to the
 * last stored one; it then posts location, timestamp, manufacturer and model through ApiRequester.
 * onDestroy cancels the timer and unregisters the receiver.
 */
package dev.ttx.service.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.SplashScreenActivity;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.response.ObjectResponse;
import dev.ttx.common.Controller;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.gpstracker.LocationTracker;
import dev.ttx.receiver.LocationTrackUploaderReceiver;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class LocationTrackUploaderService extends Service {
    public static String TAG = "[SERVICE][LocationTrackUploaderService]- ";
    /**
     * Tick period in milliseconds: 60 * 1000 = 60000.
     */
    private static final int SERVICE_INTERVAL = 60 * 1000; /* 1 minute */
    private Timer timer;
    private TimerTask timerTask;
    private LocationTracker locationTracker;
    /**
     * Set in onCreate and returned by getInstance; it is null until the service has been created
     * once.
     */
    static LocationTrackUploaderService instance;
    private LocationTrackUploaderReceiver receiver;

    public static final String CHANNEL_ID = "LocationTrackUploaderService";
    private Notification notification;
    /**
     * The same id is passed to every startForeground call, so repeated promotions reuse one
     * notification slot.
     */
    private static final int NOTIFICATION_ID = 5717861;

    public static LocationTrackUploaderService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.logI(TAG + "onCreate.");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        tryRegisterReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent: no foreground promotion, but setupService
            // still runs.
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null && extras.getBoolean("IS_FOREGROUND_SERVICE", false))
                startForegroundWithNoti(this);
            setupService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // case that delivers the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        stopTimerTask();
        if (receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void setupService() {

        // If the user is not a logged-in driver or vendor, nothing is scheduled and an existing
        // timer is left as it is.
        if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
            if (timer == null) {
                stopTimerTask();
                timer = new Timer();
                // The tracker and the task must exist before schedule, since the first tick runs
                // immediately.
                initialGPSTracker();
                initializeTimerTask();
                // Delay 0 runs the first tick at once on the timer's thread, then every 60000 ms
                // after the end of the previous run.
                timer.schedule(timerTask, 0, SERVICE_INTERVAL);
            } else {
                // A repeat start does not reschedule; it runs one extra upload on the calling
                // thread.
                processService();
            }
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
        // Without fine-location permission the tracker stays null; each tick retries this call and
        // skips the upload until permission is granted.
        if (ContextCompat.checkSelfPermission(LocationTrackUploaderService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationTracker == null) {
                // Uses the tracker shared through Controller; on later calls it only rebinds that
                // tracker's context to this service.
                locationTracker = Controller.getInstance().getLocationTracker();
            } else {
                locationTracker.setContext(this);
            }
        }
    }

    private void processService() {

        // The log line queries the location and internet state on each tick, separately from the
        // checks below.
        AppUtils.logE(TAG + "current time --> " + DateUtils.formatDate(DateUtils.getNow(), "HH:mm:ss") + " | location -->" + (locationTracker != null ? locationTracker.getLocation() : null) + " | isInternetAvailable -->" + (AppUtils.isInternetAvailable(this) ? "YES" : "NO"));
        if (AppUtils.isInternetAvailable(this)) {

            if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
                if (locationTracker == null)
                    initialGPSTracker();

                if (locationTracker != null) {
                    String location = locationTracker.getLocation();
                    // When the tracker has no fix, the last location stored in preferences is sent
                    // instead.
                    if (TextUtils.isEmpty(location))
                        location = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.LAST_LOCATION");
                    if (!TextUtils.isEmpty(location)) {
                        int objectId = UserManager.getInstance().getObjectId();
                        // An id of -1 skips the upload for this tick.
                        if (objectId != -1) {

                            Call<ObjectResponse> request = ApiRequester.getService().trackingSaveDeviceLocation(objectId, location, DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"), Build.MANUFACTURER, Build.MODEL);
                            AppUtils.logI(TAG + "[SAVE-DEVICE-LOCATION] Sending Data [LOCATION => " + location + "]");
                            // The callbacks only log, so a failed upload is not resent; the next
                            // tick sends a fresh location.
                            ApiRequester.Request(request, null, new ResponseAsyncListener<Boolean>() {
                                @Override
                                public void OnSuccess(Boolean success) {
                                    AppUtils.logI(TAG + "[SAVE-DEVICE-LOCATION] Sent OK ");
                                }

                                @Override
                                public void OnError(String errorMessage) {
                                    AppUtils.logI(TAG + "[SAVE-DEVICE-LOCATION] ERROR => " + errorMessage);
                                }

                                @Override
                                public void OnFailure(String failure, Throwable t) {
                                    AppUtils.logI(TAG + "[SAVE-DEVICE-LOCATION] FAIL => " + failure);
                                }
                            });
                        }
                    }
                }
            }

        }
    }

    public void stopTimerTask() {
        if (timer != null) {
            // Timer.cancel drops all scheduled ticks, though a tick already running finishes;
            // clearing the field lets setupService build a new timer.
            timer.cancel();
            timer = null;
            AppUtils.logI(TAG + "stopTimerTask.");
        }
    }

    private void startForegroundWithNoti(Service service) {

        // The notification is built once and reused on later foreground promotions.
        if (notification == null) {
            String textTitle = getString(R.string.title_location_track_uploader_service_title);
            String textContent = getString(R.string.title_location_track_uploader_service_text);

            createNotificationChannel();
            Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
            // Tapping the notification opens SplashScreenActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(textTitle)
                    .setContentText(textContent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setAutoCancel(false)
                    .build();
            // Ongoing and no-clear flags keep the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        service.startForeground(NOTIFICATION_ID, notification);

    }

    private void createNotificationChannel() {


        // getSystemService(Class) needs API 23, and channels exist only from API 26, so a channel
        // is created only on API 26 and later, with CHANNEL_ID as both its id and its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);

            }
        }

    }


    private void tryRegisterReceiver() {
        receiver = new LocationTrackUploaderReceiver();
        // Only intents with LocationTrackUploaderReceiver.ACTION_FILTER_NAME reach the receiver.
        registerReceiver(receiver, new IntentFilter(LocationTrackUploaderReceiver.ACTION_FILTER_NAME));
    }

}
