/*
 * A Robolectric test that runs against a local backend, started before each test and stopped after
 * it. It replays seeded notifications through AppFirebaseMessagingService. It then checks where
 * each posted notification leads, the launcher's badge and list, that tapping a row marks it
 * opened, and that tapping a job row opens the job detail.
 */
package dev.ttx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import dev.ttx.manager.DbQueriesManager;
import dev.ttx.service.firebase.AppFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The seeded notification as the push host hands it over: its id, and the rest as the data map. */
    private RemoteMessage seededPush(int index) {
        // getAsString requires every seeded field to be a primitive value. messageId is taken out
        // of the map and used as the message id, and the remaining fields become the data map.
        JsonObject seeded = backend.notifications().get(index).getAsJsonObject();
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
            data.put(e.getKey(), e.getValue().getAsString());
        }
        return new RemoteMessage(data.remove("messageId"), data);
    }

    @Test
    public void pushShowsOnTheLauncherAndTappingItOpensTheJob() {
        TestSupport.signIn("driver1");
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity launcher = controller.get();
        TextView badge = launcher.findViewById(R.id.notificationBadge);
        RecyclerView list = launcher.findViewById(R.id.notificationList);
        // There are no unread notices yet, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        NotificationManager notifications = launcher.getSystemService(NotificationManager.class);
        // Seeded notice 1 carries job 6.
        service.onMessageReceived(seededPush(1));
        // The posted notification opens the job too; one without a job opens the launcher.
        assertEquals("6", posted(notifications).getStringExtra("PACJOB_ID"));
        // Cleared so that posted(), which reads the first notification, sees only the next push.
        notifications.cancelAll();
        // Seeded notice 3 has no job, so its notification targets the launcher.
        service.onMessageReceived(seededPush(3));
        assertEquals(SplashScreenActivity.class.getName(), posted(notifications).getComponent().getClassName());
        // Waits for both pushes to appear in the list; the badge then shows 2 unread.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", badge.getText().toString());

        // Newest first: the announcement has no job; tapping it only marks it opened.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // drops the permission requests of the launches
        }
        // Row 0 is the newest notice, which has no job. Tapping it starts no activity, drops the
        // badge from 2 to 1 and clears the row's unread background.
        row(list, 0).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("1", badge.getText().toString());
        assertNull(row(list, 0).findViewById(R.id.container).getBackground());

        assertEquals("Documents", ((TextView) row(list, 1).findViewById(R.id.notificationTitle)).getText().toString());
        row(list, 1).performClick();
        // The intent the tap started is handed to a PacJobDetailActivity built here. The launcher
        // is paused and stopped, as it would be behind the detail screen.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        controller.pause().stop();
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, opened).setup().get();
        TextView shipmentNo = detail.findViewById(R.id.pacjobShipmentNo);
        // Waits for job 6 to load into the detail screen.
        TestSupport.waitFor(() -> "SHP-0006".equals(shipmentNo.getText().toString()));
        // Both notices are now opened.
        assertEquals(0, DbQueriesManager.countUnopenedNotification());

        // Bringing the launcher back shows the badge hidden and the job row's background cleared.
        controller.restart().resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertNull(row(list, 1).findViewById(R.id.container).getBackground());
    }

    private static Intent posted(NotificationManager notifications) {
        // Relies on the earlier cancelAll, so index 0 is the latest push.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The row once the list has laid it out (a reload lays it out again). */
    private static View row(RecyclerView list, int position) {
        // Waits until the row has a view holder, because a reload can take the holder away for a
        // while.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
