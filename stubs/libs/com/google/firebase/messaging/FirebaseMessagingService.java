// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, which the
// registry does not serve: the base of the app's push receiver. Nothing calls onMessageReceived
// here; a subclass overrides it to handle a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
