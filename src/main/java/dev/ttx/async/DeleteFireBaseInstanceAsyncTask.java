/*
 * Unregisters this device from push messages in three steps, each run whatever the one before did.
 * The server request and the local instance ID deletion each have their own catch. A failure to
 * reach the server therefore never keeps the local ID or the saved flag from being cleared, and
 * the server's answer is only logged.
 */
package dev.ttx.async;

import android.os.AsyncTask;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.common.Contextor;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.SharedPreferenceUtils;

/**
 * Asks the server to forget this device's Firebase token, then drops the local token and the
 * saved flag, so the next login registers a fresh one.
 */
public class DeleteFireBaseInstanceAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // ANDROID_ID is the same key SaveFireBaseTokenAsyncTask registers the token under, so
            // the server can match the earlier registration.
            String deviceId = Settings.Secure.getString(Contextor.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiRequester.Request(ApiRequester.getService().deleteFireBaseToken(deviceId), null, new ResponseAsyncListener<Object>() {
                @Override
                public void OnSuccess(Object data) {
                    AppUtils.logI("[DeleteFireBaseToken] OK");
                }

                @Override
                public void OnError(String message) {
                    AppUtils.logI("[DeleteFireBaseToken] ERROR => " + message);
                }

                @Override
                public void OnFailure(String message, Throwable t) {
                    AppUtils.logI("[DeleteFireBaseToken] FAIL => " + message);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // deleteInstanceId blocks and can throw an IOException, so it belongs here, off the
            // main thread.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after both try blocks whatever their outcome.
        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED", false);
        return null;
    }
}
