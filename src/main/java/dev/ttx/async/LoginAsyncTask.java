/*
 * Logs a user in off the UI thread, picks the API server from the bundled app.properties, and then
 * stores the session token and user profile in shared preferences. onPreExecute shows a blocking
 * progress dialog and loads the properties. doInBackground saves the chosen server URL and starts
 * the login request, then returns null. The response listener later calls onPostExecute itself
 * with true or false. This ordering lets the framework's own null result pass through as a no-op,
 * while the listener's call closes the dialog and either restarts the app or shows the error.
 */
package dev.ttx.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.Login;
import dev.ttx.common.Contextor;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.PropertiesUtils;
import dev.ttx.common.util.SharedPreferenceUtils;

import java.util.Properties;

public class LoginAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private String username;
    private String password;
    private int mode;
    private Activity activity;
    /**
     * Message shown by onPostExecute(false). It is filled by the response listener before that
     * call.
     */
    private String errorMsg;
    /**
     * Loaded in onPreExecute, which runs before doInBackground reads SERVER_MODE from it.
     */
    private Properties properties;
    public LoginAsyncTask(Activity activity, String username, String password, int mode) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.authenticating), false);
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // serverMode must be non-null, since a switch on a null String throws
        // NullPointerException.
        String serverMode = PropertiesUtils.getProperty(properties, "SERVER_MODE");
        String apiServer;
        switch (serverMode) {
            case "1":
                apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_DEV");
                break;

            case "2":
                apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_DEMO");
                break;

            case "3":
                apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_PROD");
                break;

            // Any SERVER_MODE other than "1", "2" or "3" falls back to the production server, the
            // same as "3".
            default:
                apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_PROD");
                break;
        }
        // Stored before the login request starts.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.API_SERVER", apiServer);
        login(username, password);
        // Returns null on purpose, so the framework's onPostExecute call does nothing. The real
        // result comes from the listener below.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result is the framework's call after doInBackground. Only true or false, passed
        // by the listener, closes the dialog.
        if (result != null) {
            DialogUtils.dismissProgressDialog();
            if (!result) {
                // If login fails with an empty message, the dialog is dismissed and no alert
                // appears.
                if (!TextUtils.isEmpty(errorMsg)){
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            }
            else {
                // Success restarts the app so that it starts again with the newly stored token and
                // server settings.
                AppUtils.restartApp(this.activity);
            }
            super.onPostExecute(result);
        }
    }

    private void login(String username, String password) {
        String localeCode = AppUtils.getLocaleCode(activity);
        ApiRequester.Request(ApiRequester.getService().login(username, password, localeCode), Login.class, new ResponseAsyncListener<Login>() {
            @Override
            public void OnSuccess(Login data) {
                // Success needs a non-null response with a non-empty token. Anything else is
                // reported as a login failure with a generic message.
                if (BeanUtils.isNotNull(data) && !TextUtils.isEmpty(data.getToken())) {
                    //store token into SharePreferences
                    SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.AUTHEN_TOKEN", data.getToken());
                    if (BeanUtils.isNotEmpty(data.getApi())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.URL_API", data.getApi());
                    }
                    if (BeanUtils.isNotEmpty(data.getUserData())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_NAME", data.getUserData().getName());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_USERNAME", data.getUserData().getUsername());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_GROUP", data.getUserData().getUserGroupId());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_ZONE", data.getUserData().getZoneName());
                        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ttx.USER_HUB_ID", data.getUserData().getHubId());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_HUB_CODE", data.getUserData().getHubCode());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_HUB_NAME", data.getUserData().getHubName());
                        // Object ids that are not positive are stored as -1. For example, 0
                        // becomes -1 and 15 stays 15.
                        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ttx.USER_OBJECT_ID", data.getUserData().getObjectId() > 0 ? data.getUserData().getObjectId() : -1);
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.USER_OBJECT_LICENSE", data.getUserData().getObjectLicensePlate());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ttx.USER_IS_PAC_JOB", data.getUserData().isPacjobUser());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ttx.USER_IS_VENDOR", data.getUserData().isVendorUser());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ttx.USER_IS_DC", data.getUserData().isDcUser());

                        // Both branches store the value of mode. For a mode of 2 the stored value
                        // is 2, the same as in the else branch.
                        if (mode == 2) { //driver
                            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ttx.CURRENT_MODE", 2); //driver mode
                        }
                        else {
                            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ttx.CURRENT_MODE", mode);
                        }
                        //save firebase token to server to push notification to this device
                        saveFireBaseToken();
                    }
                    // Reached whenever the token is valid, whether or not api or user data came
                    // back.
                    LoginAsyncTask.this.onPostExecute(true);
                } else {
                    errorMsg = activity.getString(R.string.error_cannot_login);
                    LoginAsyncTask.this.onPostExecute(false);
                }
            }

            @Override
            public void OnError(String msgError) {
                errorMsg = msgError;
                LoginAsyncTask.this.onPostExecute(false);
            }

            @Override
            public void OnFailure(String errorMsg, Throwable throwable) {
                LoginAsyncTask.this.errorMsg = errorMsg;
                LoginAsyncTask.this.onPostExecute(false);
            }
        });
    }

    /**
     * Reads the device's current Firebase token, caches it locally, and sends it to the server in
     * its own task on the thread pool. Any exception is printed and swallowed, so it never affects
     * the login result.
     */
    private void saveFireBaseToken() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(refreshedToken)) {
                SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FIREBASE_TOKEN", refreshedToken);

                //save firebase token to server to push notification to this device
                SaveFireBaseTokenAsyncTask saveFireBaseTokenAsyncTask = new SaveFireBaseTokenAsyncTask(activity, refreshedToken);

                saveFireBaseTokenAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
