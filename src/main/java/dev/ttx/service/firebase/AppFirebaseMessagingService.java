package dev.ttx.service.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dev.ttx.PacJobDetailActivity;
import dev.ttx.R;
import dev.ttx.SplashScreenActivity;
import dev.ttx.api.DataUtils;
import dev.ttx.data.NotificationData;
import dev.ttx.manager.DbQueriesManager;
import dev.ttx.receiver.NotificationReceiver;

import java.util.Map;

/**
 * Receives a push: stores it for AlertFragment, recounts the badge, posts a notification that
 * opens the job, and tells a shown AlertFragment to reload (NotificationReceiver).
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public static final String CHANNEL_ID = "AppFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        NotificationData notificationData = new NotificationData();
        notificationData.setMessageId(remoteMessage.getMessageId());
        notificationData.setType(parseType(data.get("type")));
        notificationData.setTitle(data.get("title"));
        notificationData.setDetail(data.get("body"));
        notificationData.setPacjobId(data.get("pacjob_id"));
        notificationData.setIsOpened(0);

        DbQueriesManager.insertNotification(notificationData);
        DataUtils.updateBadgeCount();

        showNotification(notificationData);

        sendBroadcast(new Intent(NotificationReceiver.ACTION_NAME));
    }

    /** The "type" value (1 transport, 2 document, 3 accounting); 0 (information) when absent or not a number. */
    private int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showNotification(NotificationData data) {
        // The same extras PacJobDetailActivity reads on its notification path; a notice without a
        // job (that screen needs one) opens the launcher's list.
        Intent intent = new Intent(this, TextUtils.isEmpty(data.getPacjobId()) ? SplashScreenActivity.class : PacJobDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FROM_NOTIFICATION", "Y");
        intent.putExtra("PACJOB_ID", data.getPacjobId());
        intent.putExtra("google.message_id", data.getMessageId());

        // A distinct id per push, so each notification keeps its own job.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel with this id is kept.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.getTitle())
                .setContentText(data.getDetail())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(notificationId, notification);
    }
}
