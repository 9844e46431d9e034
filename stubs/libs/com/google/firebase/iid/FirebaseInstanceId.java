// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, which the registry does not
// serve: the install's token is a random UUID made on first request and kept in the
// SharedPreferences file "firebase_stand_in" of the running application until deleteInstanceId
// drops it.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_stand_in";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The callers give no Context, so the running application's preferences are used. */
    private SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** This install's token, created and saved on the first call after install or deleteInstanceId. */
    public synchronized String getToken() {
        String token = preferences().getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /** Drops the saved token, so the next getToken makes a new one. */
    public synchronized void deleteInstanceId() {
        preferences().edit().remove(KEY_TOKEN).apply();
    }
}
