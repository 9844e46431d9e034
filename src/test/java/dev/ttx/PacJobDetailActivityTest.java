/*
 * Robolectric tests of PacJobDetailActivity against a fresh local backend with driver1 signed in.
 * The screen is opened each way the app opens it: from a push notification's pending intent, from
 * a trip with only a job id, with a whole parceled job as the job list and scan screens pass it,
 * and with an unknown or missing id. open() waits until the shipment number leaves the layout's
 * "-" or an error dialog appears, so the assertions see a loaded screen. Edits to the backend's
 * data are made while holding the backend's lock, then a refresh or reopen shows them.
 */
package dev.ttx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackendServer;
import de.codecrafters.tableview.TableView;
import dev.ttx.api.DataUtils;
import dev.ttx.api.model.PacJob;
import dev.ttx.data.PacJobTripStatusCode;
import dev.ttx.manager.DbQueriesManager;
import dev.ttx.service.firebase.AppFirebaseMessagingService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The job detail screen opened, shown, refreshed, its document, contact and navigation. */
@RunWith(RobolectricTestRunner.class)
public class PacJobDetailActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Signing in starts screens of its own; the empty loop that follows takes them off the
        // application's queue, so later getNextStartedActivity and peekNextStartedActivity calls
        // see only what the detail screen starts.
        TestSupport.signIn("driver1");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static PacJobDetailActivity open(Intent intent) {
        // setup() runs create, start and resume, which start the job load; the wait below covers
        // the rest.
        PacJobDetailActivity activity = Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
        // The layout's "-" stands until the job is shown; an error shows instead in a dialog.
        TestSupport.waitFor(() -> !"-".equals(text(activity, R.id.pacjobShipmentNo)) || TestSupport.dialogText() != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String, for comparing with what the backend holds.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen opened as the job list and scan screens open it: with the whole job. */
    private static Intent withJob(int pacId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class);
        // fetchJob gets job pacId from the backend, and Parcels.wrap packs it the way the app
        // passes a job under "PACJOB".
        return intent.putExtra("PACJOB", Parcels.wrap(TestSupport.fetchJob(pacId)));
    }

    @Test
    public void notificationOpensTheJobAndMarksItOpened() {
        // A push with "pacjob_id" 6 stores one unopened notification in the local database and
        // posts a system notification.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("MSG-0002", Collections.singletonMap("pacjob_id", "6")));
        assertEquals(1, DbQueriesManager.countUnopenedNotification());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in the notification's PendingIntent is used as it is, so the test opens
        // the screen exactly as tapping the notification would.
        Intent intent = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        PacJobDetailActivity activity = open(intent);

        assertEquals("SHP-0006", text(activity, R.id.pacjobShipmentNo));
        assertEquals(activity.getString(R.string.pacjob_status_wait_shipping), text(activity, R.id.pacjobStatus));
        assertEquals("Boonmee Chaiyo", text(activity, R.id.pacjobLocationShipping));
        assertEquals("07/05/2024 14:00", text(activity, R.id.pacjobTimeShipping));
        assertEquals("Khun Boonmee", text(activity, R.id.pacjobCustomer));
        // Backend times are shown as day/month/year then hours:minutes, without seconds.
        assertEquals("06/05/2024 08:30", text(activity, R.id.pacjobSigNatureDriverDate));
        TableView<?> table = activity.findViewById(R.id.pacJobObstacleListTable);
        assertEquals(1, table.getDataAdapter().getCount());
        // With a row in it, the obstacle table has been given a positive height.
        assertTrue(table.getLayoutParams().height > 0);
        // Showing the job from a notification marks it opened, so the database count and the badge
        // count both drop to 0.
        assertEquals(0, DbQueriesManager.countUnopenedNotification());
        assertEquals(0, DataUtils.getBadgeCount());
    }

    @Test
    public void tripOpensTheJobWithTheRejectRemarks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class);
        intent.putExtra("PACJOB_IS_FROM_TRIP", true);
        // The trip path passes the id as an int, while the notification path in
        // unknownJobEndsInTheErrorMessage passes it as the String "999".
        intent.putExtra("PACJOB_ID", 7);
        intent.putExtra("PACJOB_TRIP", Parcels.wrap(new dev.ttx.api.model.PacJobTrip()));
        intent.putExtra("PACJOB_TRIP_STATUS", PacJobTripStatusCode.WORKING);

        PacJobDetailActivity activity = open(intent);

        assertEquals("SHP-0007", text(activity, R.id.pacjobShipmentNo));
        // Opened from a trip, the screen shows the container for multiple destinations.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationContainerForMultiDest).getVisibility());
        // The reject remarks load into preferences on their own schedule after the job is shown,
        // so this waits for them.
        TestSupport.waitFor(() -> !TextUtils.isEmpty(dev.ttx.common.util.SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ttx.PACJOB_REJECT_REMARK_LIST")));

        // back hands the job to the trip screen
        activity.findViewById(R.id.btnToolbarBack).performClick();
        // Back from a trip-opened screen returns RESULT_OK with the loaded job, id 7, parceled
        // under "PACJOB".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, ((PacJob) Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("PACJOB"))).getPacId());
    }

    @Test
    public void refreshShowsWhatChangedOnTheBackend() {
        PacJobDetailActivity activity = open(withJob(6).putExtra("FROM_SCAN", true));
        assertEquals("Khun Boonmee", text(activity, R.id.pacjobCustomer));

        // The fields are changed under the backend's lock, so the refresh below cannot read half
        // of the change.
        synchronized (backend) {
            backend.job(6).addProperty("contactName", "Khun Somsri");
            backend.job(6).addProperty("signatureReceiverDate", "2024-05-08 10:15:00");
        }
        activity.findViewById(R.id.btnToolbarRefresh).performClick();
        TestSupport.waitFor(() -> text(activity, R.id.pacjobCustomer).equals("Khun Somsri"));
        // The receiver's date, given by the backend with seconds, shows in the same day/month/year
        // hours:minutes form as the other dates.
        assertEquals("08/05/2024 10:15", text(activity, R.id.pacjobSigNatureReceiverDate));
    }

    @Test
    public void documentOpensThePdfTheBackendServes() throws Exception {
        PacJobDetailActivity activity = open(withJob(6));

        activity.findViewById(R.id.btnToolbarViewDoc).performClick();
        // The document screen is started only after asynchronous work, so the test polls for it
        // before taking it off the queue.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemotePDFViewerActivity.class.getName(), started.getComponent().getClassName());
        // The PDF URL is the backend's base URL plus the job card path, which ends with the job id
        // 6.
        assertEquals(backend.baseUrl() + "src/file/jobcard/pacjob_card_6.pdf", started.getStringExtra(RemotePDFViewerActivity.BUNDLE_KEY_URL));
        assertEquals(activity.getString(R.string.title_pac_job), started.getStringExtra(RemotePDFViewerActivity.BUNDLE_KEY_TITLE));

        RemotePDFViewerActivity viewer = Robolectric.buildActivity(RemotePDFViewerActivity.class, started).setup().get();
        // The progress view goes GONE once the viewer's download ends.
        TestSupport.waitFor(() -> viewer.findViewById(R.id.pdfProgress).getVisibility() == View.GONE);
        // PdfRenderer has no pdfium under Robolectric: the viewer's download is checked instead.
        File cached = new File(viewer.getCacheDir(), "remote_document.pdf");
        // Byte-for-byte the same as the file the backend serves, so the download is complete.
        assertArrayEquals(Files.readAllBytes(new File(backend.filesDir(), "file/jobcard/pacjob_card_6.pdf").toPath()), Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void unknownJobEndsInTheErrorMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class);
        intent.putExtra("FROM_NOTIFICATION", "Y");
        // An id the backend does not know: its error code reaches the dialog as it is, not as a
        // translated message.
        intent.putExtra("PACJOB_ID", "999");
        open(intent);
        assertEquals("ERR_PAC_JOB_NOT_FOUND", TestSupport.waitForDialogText());

        // an announcement push carries no job id
        intent.removeExtra("PACJOB_ID");
        // Without an id the screen makes its own error_loading_detail message; pressing OK closes
        // the screen.
        PacJobDetailActivity activity = open(intent);
        assertEquals(activity.getString(R.string.error_loading_detail), TestSupport.waitForDialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void hubUserCallsTheContactAndOpensTheVehicleOnTheMap() {
        // Signing in as hub1 replaces driver1's login; the loop again takes the sign-in's started
        // screens off the queue.
        TestSupport.signIn("hub1");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        PacJobDetailActivity activity = open(withJob(6));

        // For a hub user the shipping info block is visible, with the vehicle, driver and
        // distance.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shippingInfoContainer).getVisibility());
        assertEquals("70-1234 Bangkok", text(activity, R.id.pacjobVehicle));
        assertEquals("Somchai Driver", text(activity, R.id.pacjobDriver));
        assertTrue(text(activity, R.id.pacjobDriverDistanceRemain).startsWith("9.4 km to Shipping location Boonmee Chaiyo"));
        // The vehicle's last address is filled in after the rest of the screen, so it is waited
        // for instead of read at once.
        TestSupport.waitFor(() -> text(activity, R.id.pacjobVehicleLastAddress).equals("Silom Rd, Bang Rak, Bangkok 10500"));

        activity.findViewById(R.id.pacjobTel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the number first asks for confirmation, with the contact's number put into
        // confirm_phone_call.
        assertEquals(String.format(activity.getString(R.string.confirm_phone_call), "0812345606"), TestSupport.dialogText());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The call is started as ACTION_VIEW on a tel: URI, not as ACTION_DIAL or ACTION_CALL.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0812345606", dial.getDataString());
        activity.findViewById(R.id.btnPacJobGoToVehicleLocation).performClick();
        // Both navigation buttons open the same geo URI, built from the vehicle's position, as the
        // map point and as the query.
        assertEquals("geo:13.7563,100.5018?q=13.7563,100.5018", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnPacJobGoToVehicleLastAddress).performClick();
        assertEquals("geo:13.7563,100.5018?q=13.7563,100.5018", shadowOf(activity).getNextStartedActivity().getDataString());

        // a vehicle without a position: the distance says so and cannot be navigated to
        synchronized (backend) {
            // An empty objectLastPosition on the first vehicle stands for a vehicle with no known
            // position.
            backend.data().getAsJsonArray("vehicles").get(0).getAsJsonObject().addProperty("objectLastPosition", "");
        }
        activity.findViewById(R.id.btnToolbarRefresh).performClick();
        TestSupport.waitFor(() -> text(activity, R.id.pacjobDriverDistanceRemain).equals(activity.getString(R.string.error_cannot_find_address)));
        // With no position there is nothing to navigate to, so the vehicle location button is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnPacJobGoToVehicleLocation).getVisibility());
    }
}
