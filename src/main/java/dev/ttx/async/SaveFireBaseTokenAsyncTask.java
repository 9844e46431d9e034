/*
 * Sends the device's ANDROID_ID and its Firebase token to the server. The guard returns before any
 * request when nobody is logged in or the token is null or empty. Only OnSuccess sets the flag,
 * while errors and failures are logged and leave it as it was. The task returns nothing to its
 * caller.
 */
package dev.ttx.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.manager.UserManager;

/**
 * Registers this device's Firebase token with the server for a logged-in user, and marks it
 * saved (pref dev.ttx.IS_FIREBASE_TOKEN_SAVED) on success. Does nothing without a login or a
 * token.
 */
public class SaveFireBaseTokenAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used only for its content resolver, to read ANDROID_ID.
     */
    private Activity activity;
    private String fireBaseToken;

    public SaveFireBaseTokenAsyncTask(Activity activity, String fireBaseToken) {
        this.activity = activity;
        this.fireBaseToken = fireBaseToken;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!UserManager.getInstance().isLoggedIn() || TextUtils.isEmpty(fireBaseToken)) {
            return null;
        }
        // The same ANDROID_ID key that DeleteFireBaseInstanceAsyncTask later asks the server to
        // drop.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiRequester.Request(ApiRequester.getService().saveFireBaseToken(deviceId, fireBaseToken), null, new ResponseAsyncListener<Object>() {
            @Override
            public void OnSuccess(Object data) {
                SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED", true);
            }

            @Override
            public void OnError(String message) {
                AppUtils.logI("[SaveFireBaseToken] ERROR => " + message);
            }

            @Override
            public void OnFailure(String message, Throwable t) {
                AppUtils.logI("[SaveFireBaseToken] FAIL => " + message);
            }
        });
        return null;
    }
}
