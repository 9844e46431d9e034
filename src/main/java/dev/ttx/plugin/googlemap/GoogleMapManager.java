package dev.ttx.plugin.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens Google Maps (or any map app) at a "lat,lng" point.
 */
public class GoogleMapManager {

    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    /** Navigation to latLng in Google Maps; a geo: view in any map app when Maps is missing. */
    public static void launchGoogleMapAppWithLocation(Context context, String latLng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latLng));
        intent.setPackage(GOOGLE_MAPS_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng));
        }
        start(context, intent);
    }

    /** Directions from startLatLng (the map app's own position when empty) to endLatLng. */
    public static void launchGoogleMapAppWithDirection(Context context, String startLatLng, String endLatLng) {
        String url = TextUtils.isEmpty(startLatLng)
                ? "http://maps.google.com/maps?daddr=" + endLatLng
                : "http://maps.google.com/maps?saddr=" + startLatLng + "&daddr=" + endLatLng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
