/*
 * Robolectric tests of the location services, run against a local backend. setUp grants fine
 * location and seeds a GPS last known position of 13.75,100.5. Robolectric records service starts
 * rather than running them, so askedToStart takes the requested intent and a ServiceController
 * runs the service with it. The tests then check the pings that reach the backend, stop requests,
 * timer threads left behind, and the dialog shown when location is off.
 */
package dev.ttx;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import backend.BackendServer;
import dev.ttx.common.Controller;
import dev.ttx.service.app.LocationTrackUploaderService;
import dev.ttx.service.app.PacJobSendLocationService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Without this permission, getLastKnownLocation throws SecurityException and the app would
        // find no position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(13.75);
        location.setLongitude(100.5);
        // The GPS provider is read first, so every ping is expected to carry "13.75,100.5".
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Waits until the app asks Android to start the service; the intent it gives. */
    private Intent askedToStart(Class<? extends Service> type) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] asked = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains the queue of started services until one targets the requested class; intents
            // for other services are discarded along the way.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && asked[0] == null; i = shadowOf(app).getNextStartedService()) {
                asked[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return asked[0] != null;
        });
        return asked[0];
    }

    /** Android's list of running services, as it would be while the uploader runs. */
    private void uploaderRuns() {
        // Replaces Android's list of running services with the uploader alone.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LocationTrackUploaderService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    @Test
    public void deliveringTripStartsTheUploaderAndNoTripStopsIt() {
        TestSupport.signIn("driver1");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Trip 2 of driver1's vehicle is WORKING.
        ServiceController<LocationTrackUploaderService> uploader = Robolectric.buildService(LocationTrackUploaderService.class,
                askedToStart(LocationTrackUploaderService.class)).create().startCommand(0, 1);
        // The first ping carries object 101 and the seeded position.
        TestSupport.waitFor(() -> backend.trackingPings().size() == 1);
        JsonObject ping = backend.trackingPings().get(0).getAsJsonObject();
        assertEquals(101, ping.get("objectId").getAsInt());
        assertEquals("13.75,100.5", ping.get("latlng").getAsString());

        // While it runs, the check makes it send at once (its receiver starts it again).
        uploaderRuns();
        // With the uploader listed as running, the check asks Android to start it again. That
        // intent is fed in as start command 2, which should send a second ping at once.
        Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();
        uploader.withIntent(askedToStart(LocationTrackUploaderService.class)).startCommand(0, 2);
        TestSupport.waitFor(() -> backend.trackingPings().size() == 2);

        // Once the backend reports trip 2 as finished, the next check should stop the uploader.
        backend.trip(2).addProperty("status", "FINISHED");
        Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();
        Intent[] stopped = new Intent[1];
        // The assignment inside the lambda keeps the stopped intent for the assertion that
        // follows.
        TestSupport.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(LocationTrackUploaderService.class.getName(), stopped[0].getComponent().getClassName());
        // Destroyed so its timer does not keep running into later tests.
        uploader.destroy();
    }

    @Test
    public void zonePingsReachTheBackend() {
        TestSupport.signIn("driver1");
        // The java.util.Timer threads that exist before the sender starts, so only threads created
        // after this point are counted.
        Set<Thread> timers = timerThreads();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ServiceController<PacJobSendLocationService> sender = Robolectric.buildService(PacJobSendLocationService.class,
                askedToStart(PacJobSendLocationService.class)).create().startCommand(0, 1);
        TestSupport.waitFor(() -> backend.zonePings().size() == 1);
        JsonObject ping = backend.zonePings().get(0).getAsJsonObject();
        assertEquals(101, ping.get("objectId").getAsInt());
        // The zone ping sends object type 0 and uses the key "location", where the tracking ping
        // uses "latlng".
        assertEquals(0, ping.get("objectType").getAsInt());
        assertEquals("13.75,100.5", ping.get("location").getAsString());

        // A second start replaces the running timer: once destroyed, no timer thread of it is left.
        sender.startCommand(0, 2);
        TestSupport.waitFor(() -> backend.zonePings().size() == 2);
        sender.destroy();
        // After destroy, every timer thread still alive must be one from the earlier snapshot.
        TestSupport.waitFor(() -> timers.containsAll(timerThreads()));
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void stickyRestartWithoutIntentStillUploads() {
        TestSupport.signIn("driver1");
        ServiceController<LocationTrackUploaderService> uploader = Robolectric.buildService(LocationTrackUploaderService.class).create();
        // A null intent with START_FLAG_RETRY is how the system redelivers a start to a sticky
        // service; a ping is still expected.
        uploader.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        TestSupport.waitFor(() -> backend.trackingPings().size() == 1);
        uploader.destroy();
    }

    @Test
    public void wifiOnlyDeviceStartsTheUploaderOnConnecting() {
        TestSupport.signIn("driver1");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi is connected and there is no mobile network, so the device has Wi-Fi only.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // The test passes only once the connectivity broadcast leads to a request to start the
        // uploader.
        askedToStart(LocationTrackUploaderService.class);
    }

    @Test
    public void locationOffAsksToOpenTheSettings() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With both providers off, the launcher's location check shows the settings dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(activity.getString(R.string.alert_gps_required), TestSupport.waitForDialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the positive button's startActivity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
