/*
 * Reads the device's last known position, trying the GPS provider and then the network provider,
 * formats it as "lat,lng", saves it in shared preferences and returns it. Separately,
 * checkLocationEnabled shows a dialog that cannot be cancelled and leads to the location settings
 * when neither provider is on. System services are looked up through the application context,
 * while the activity is held on its own for the dialog. Every public method is synchronized on the
 * instance, so swapping the context or activity cannot interleave with a read.
 */
package dev.ttx.plugin.gpstracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import dev.ttx.R;
import dev.ttx.common.util.SharedPreferenceUtils;

/**
 * Gives the device's last known position as "lat,lng" and asks the user to turn location on.
 * The position is also kept in pref dev.ttx.LAST_LOCATION.
 */
public class LocationTracker {

    private Context context;
    /**
     * Null when the tracker was built from a context that is not an AppCompatActivity and
     * setActivity was never called; checkLocationEnabled then does nothing.
     */
    private AppCompatActivity activity;
    /**
     * The last dialog shown. It is kept so a second check made while that dialog is still up does
     * not stack another one.
     */
    private AlertDialog locationDialog;

    public LocationTracker(Context context) {
        setContext(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    /** The activity that shows the "location is off" dialog. */
    public synchronized void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        // The activity must be non-null, because setContext calls getApplicationContext on it.
        setContext(activity);
    }

    public synchronized void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Last known "lat,lng" (GPS, then network); null when unknown or not permitted. */
    public synchronized String getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location;
        // getLastKnownLocation throws SecurityException without the location permission; this is
        // turned into a null result.
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ex) {
            return null;
        }
        if (location == null) {
            return null;
        }
        // For latitude 13.75 and longitude 100.5 this gives "13.75,100.5".
        String latLng = location.getLatitude() + "," + location.getLongitude();
        // The preference is written only when a position was found, so a null result leaves the
        // previously saved value in place.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.LAST_LOCATION", latLng);
        return latLng;
    }

    /** When location is off, asks the user (on the bound activity) to open the location settings. */
    public synchronized void checkLocationEnabled() {
        if (isLocationEnabled() || activity == null || activity.isFinishing()) {
            return;
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        // Captured so the button starts the settings screen from the activity that showed the
        // dialog, even if setActivity replaces the field later.
        final AppCompatActivity host = activity;
        locationDialog = new AlertDialog.Builder(host)
                .setMessage(host.getString(R.string.alert_gps_required))
                .setCancelable(false)
                .setPositiveButton(host.getString(R.string.title_open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(host.getString(R.string.cancel), null)
                .show();
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on counts as enabled; a missing LocationManager counts as off.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
