/*
 * Sets up process-wide state once per app start: it stores a static instance, initializes shared
 * utilities, reads app.properties and registers a connectivity receiver. It also owns the one
 * LocationTracker that activities share, creating it on first use and repointing it to the latest
 * activity. For logged-in drivers it asks the server whether a delivering trip exists, then
 * starts, nudges or stops the location upload service to match.
 */
package dev.ttx.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJobTripCheckHasDelivering;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.NumberUtils;
import dev.ttx.common.util.PropertiesUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.gpstracker.LocationTracker;
import dev.ttx.receiver.InternetReceiver;
import dev.ttx.receiver.LocationTrackUploaderReceiver;
import dev.ttx.service.app.LocationTrackUploaderService;

import java.io.File;
import java.util.Properties;

import net.time4j.android.ApplicationStarter;

public class Controller extends Application {

    private static final String APP_PACKAGE = "dev.ttx";

    public static final String TAG = Controller.class.getSimpleName();

    private static Controller mInstance;
    private LocationTracker locationTracker;

    private Properties properties;

    @Override
    public void onCreate() {
        // Assigned first so that getInstance returns this object during the setup steps below;
        // before this line runs, getInstance returns null.
        mInstance = this;
        Contextor.getInstance().init(this);
        SharedPreferenceUtils.init(this, APP_PACKAGE);
        AppUtils.calculateScreenDimension(mInstance);
        DateUtils.initial(mInstance);
        NumberUtils.initial(mInstance);

        ApplicationStarter.initialize(this, true);

        // Reads through Contextor's context, so it must stay after Contextor is initialized above.
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");

        // Registered on the application, so the receiver lasts as long as the process; it is not
        // unregistered anywhere here.
        registerReceiver(new InternetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded by the rest of startup.
        MultiDex.install(this);
    }

    public static synchronized Controller getInstance() {
        return mInstance;
    }

    /**
     * Called from each activity's onCreate: the first call creates the tracker, and later calls
     * only swap in the newest activity, so one tracker instance is kept. synchronized stops two
     * calls from both seeing null and creating two trackers.
     */
    public synchronized void initLocationTracker(AppCompatActivity activity) {
        if (locationTracker == null) {
            locationTracker = new LocationTracker(activity);
        } else {
            locationTracker.setActivity(activity);
        }
    }

    /**
     * Returns null until initLocationTracker has run at least once.
     */
    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    /**
     * Creates the root, tmp and db directories, then a .nomedia file in tmp if that directory
     * exists. Any exception is printed and swallowed, so the directories that were already made
     * are left in place.
     */
    public static void initialAppDirectory() {
        try {
            FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            FilesUtils.createDirectory(AppConstant.DIR_APP_DB);

            if (new File(AppConstant.DIR_APP_TMP).exists()) {
                FilesUtils.createFile(".nomedia", AppConstant.DIR_APP_TMP);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes this device to a fixed messaging topic and logs the name.
     */
    private void subscribeFireBase() {
        FirebaseMessaging.getInstance().subscribeToTopic("TEST_THGPS_NOTIFY");
        Log.e(TAG, "SUBSCRIBE TO : TEST_THGPS_NOTIFY");
    }

    /**
     * Only logged-in drivers trigger the server check. If the trip flag is true and the service is
     * not running, it is started in the foreground; if it is already running, it gets a broadcast
     * instead. If the flag is false, a running service is stopped. A null response, an error or a
     * failure leaves the service as it is.
     */
    public void checkLocationTrackUploaderServiceAllowedAndStarted() {
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isDriver()) {
            try {
                ApiRequester.Request(ApiRequester.getService().tripCheckHasDeliveringTrip(), PacJobTripCheckHasDelivering.class, new ResponseAsyncListener<PacJobTripCheckHasDelivering>() {
                    @Override
                    public void OnSuccess(PacJobTripCheckHasDelivering response) {
                        if (response != null) {
                            if (response.isHasTrip()) {
                                // start service.
                                if (!AppUtils.isServiceRunning(Controller.this.getApplicationContext(), LocationTrackUploaderService.class)) {
                                    Bundle bundle = new Bundle();
                                    // The start extras mark the service as foreground.
                                    bundle.putBoolean("IS_FOREGROUND_SERVICE", true);
                                    AppUtils.startForegroundService(Controller.this.getApplicationContext(), LocationTrackUploaderService.class, bundle);
                                } else {
                                    // Starting the service again is avoided; the broadcast goes to
                                    // LocationTrackUploaderReceiver's action.
                                    Controller.this.sendBroadcast(new Intent(LocationTrackUploaderReceiver.ACTION_FILTER_NAME));
                                }
                            } else {
                                if (AppUtils.isServiceRunning(Controller.this.getApplicationContext(), LocationTrackUploaderService.class)) {
                                    // stop service.
                                    AppUtils.stopForegroundService(Controller.this.getApplicationContext(), LocationTrackUploaderService.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void OnError(String message) {
                    }

                    @Override
                    public void OnFailure(String message, Throwable t) {
                    }
                });
            } catch (Exception ex) {
                // Only exceptions thrown while building or sending the request reach here; errors
                // in the async response arrive through OnError or OnFailure.
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Stops the service through AppUtils.stopService, unlike the foreground stop used in the trip
     * check, and logs any exception to Crashlytics.
     */
    public void stopLocationTrackUploaderService() {
        try {
            if (AppUtils.isServiceRunning(this, LocationTrackUploaderService.class)) {
                AppUtils.stopService(this, LocationTrackUploaderService.class);
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }
}
