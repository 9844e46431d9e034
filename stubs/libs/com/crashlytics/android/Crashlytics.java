// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which the registry does
// not serve: logException writes the exception to the Android log instead of a crash server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
