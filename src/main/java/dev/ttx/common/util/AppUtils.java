/*
 * Static helpers used across screens and services: screen size caching, dp conversion, logging
 * under one tag, toasts, locale switching backed by the stored preference, activity navigation
 * with optional extras, keyboard hiding, media path lookup, and queries of system managers for
 * foreground state, running services, connectivity and GPS. The screen size fields are the only
 * state here, and they stay 0 until calculateScreenDimension runs. getLocaleCode reads through
 * SharedPreferenceUtils.getInstance, so SharedPreferenceUtils.init must have run before it is
 * called.
 */
package dev.ttx.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dev.ttx.SplashScreenActivity;

import java.util.List;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = "dev.ttx";

    /**
     * Set only by calculateScreenDimension and 0 before it runs; these are pixel sizes in the
     * orientation current at that call.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void calculateScreenDimension(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** dp to pixels. */
    public static int convertDpToPixel(Context context, float dp) {
        // applyDimension multiplies by the display density, and the cast then truncates: 10 dp at
        // density 1.5 gives 15, and 10.5 dp at density 1.5 gives 15.75, which is stored as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void logI(String message) {
        // String.valueOf logs a null message as the text "null" instead of handing null to Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        // Uses the short toast duration.
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** The stored app locale (pref dev.ttx.LOCALE), "th" when none is stored. */
    public static String getLocaleCode(Context context) {
        // getInstance is null until SharedPreferenceUtils.init has run, so this call needs that
        // setup first.
        String code = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.LOCALE");
        // TextUtils.isEmpty covers both an absent key (null) and a stored empty string, and both
        // fall back to "th".
        return TextUtils.isEmpty(code) ? "th" : code;
    }

    /** Applies the language code to the activity's resources and the default locale. */
    @SuppressWarnings("deprecation")
    public static void switchLocale(Activity activity, String code) {
        Locale locale = new Locale(code);
        // The new default applies to the whole process, not just this activity.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Only this activity's Resources are updated; activities that already exist keep the text
        // they have loaded.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Starts the app again from the splash screen in a fresh task and finishes the activity. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the existing task before the
        // splash screen starts, so Back cannot return to an old screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startNewActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // With a null bundle the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void startNewActivityWithResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to the caller's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivityWithResult(Activity activity, Intent data, int resultCode) {
        // setResult has to come before finish, or the caller does not get the result.
        activity.setResult(resultCode, data);
        activity.finish();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, a new unattached View is used so the overload still receives
            // a view.
            view = new View(activity);
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service or a null view leaves the keyboard as it is.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The file path behind a content Uri (gallery pick); the Uri's own path when none is known. */
    public static String getRealPathFromURI(Uri uri, Context context) {
        // Only the DATA column is requested; for MediaStore rows it holds the file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            // When the resolver returns no cursor, the Uri's own path is returned.
            return uri.getPath();
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
            // column; the finally block still closes the cursor.
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // A query that matches no row gives null, not the Uri path.
            return cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    /** True while the app's process is in the foreground (one of its activities is shown). */
    public static boolean isAppVisible(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not visible.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process matches only if it is in the foreground and its process name equals the
            // package name.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many services as the call will report; each one is matched
        // by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** On API 26+ the service must call startForeground itself (it does when the extras ask). */
    public static void startForegroundService(Context context, Class<? extends Service> serviceClass, Bundle extras) {
        Intent intent = new Intent(context, serviceClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Below API 26 a plain startService call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopForegroundService(Context context, Class<?> serviceClass) {
        // Sends the same stop intent as stopService, whether or not the service was started in the
        // foreground.
        context.stopService(new Intent(context, serviceClass));
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    @SuppressWarnings("deprecation")
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as GPS being off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
