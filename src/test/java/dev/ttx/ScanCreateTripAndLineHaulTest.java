/*
 * Drives the job-scanning and line-haul-creation screens under Robolectric against a
 * BackendServer, then checks what the backend stored. Each test signs a user in through
 * TestSupport and opens a screen with open or openWithCamera. It feeds codes through the camera
 * callback handleResult, the search button or the enter helper, and polls with TestSupport.waitFor
 * until rows or dialogs appear. Dialogs are found by their text, built from the app's string
 * resources, and answered with clickDialogButton, so each test's steps follow the order of dialogs
 * the screens raise. Saved trips and line hauls are read back from the backend's lists at an index
 * equal to the size counted before the save.
 */
package dev.ttx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import de.codecrafters.tableview.TableView;
import dev.ttx.api.model.PacJobLineHaul;
import dev.ttx.async.UploadLineHaulSignatureAsyncTask;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dev.ttx.TestSupport.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip from scanned jobs (ScanGetJobActivity), a line haul from scanned parcels. */
@RunWith(RobolectricTestRunner.class)
public class ScanCreateTripAndLineHaulTest {
    /**
     * Started in setUp and stopped in tearDown around every test; tests read stored trips, line
     * hauls, seeded data and files from it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Runs after each test, a failing one included, so no backend outlives the test that
        // started it.
        backend.stop();
    }

    /**
     * Uses all three ways ScanGetJobActivity takes a code: the camera callback, the typed field
     * with the search button, and a scanner's Enter key. Each scan must show its row before the
     * next one starts.
     */
    @Test
    public void threeJobsScannedByCameraSearchAndScannerBecomeOneTrip() {
        TestSupport.signIn("driver1");
        ScanGetJobActivity activity = openWithCamera(ScanGetJobActivity.class);
        TableView<?> table = activity.findViewById(R.id.pacjobListTable);
        activity.handleResult(new Result("ORD-0003", null, null, BarcodeFormat.QR_CODE));
        // Waits for the row count and for the table to scroll to that row, so the next scan starts
        // on a settled table.
        waitForNewestRowShown(table, 1);
        EditText field = activity.findViewById(R.id.edtBarcode);
        field.setText("TO-2405-0004");
        activity.findViewById(R.id.btnSearch).performClick();
        waitForNewestRowShown(table, 2);
        enter(field, "SHP-0013");
        waitForNewestRowShown(table, 3);
        assertEquals("3", ((TextView) activity.findViewById(R.id.rtPacJobTotal)).getText().toString());

        // Counting first keeps the check independent of trips already held, since the new trip
        // lands at index before.
        int before = backend.trips().size();
        activity.findViewById(R.id.btnAction).performClick();
        assertEquals(activity.getString(R.string.confirm_save_data), TestSupport.dialogText());
        clickDialogButton(BUTTON_POSITIVE);
        // The save answers asynchronously, so the success dialog is polled for rather than read at
        // once.
        waitForDialog(activity.getString(R.string.save_successfully));
        clickDialogButton(BUTTON_POSITIVE);
        // Dismissing the success dialog is what finishes the screen.
        assertTrue(activity.isFinishing());
        JsonArray trips = backend.trips();
        assertEquals(before + 1, trips.size());
        JsonObject trip = trips.get(before).getAsJsonObject();
        // Joining the three JSON fields into one string gives a single assertion. Strings keep
        // their JSON quotes, and the job ids come out in scan order 3, 4, 13.
        assertEquals("[3,4,13] 101 \"WAIT_START_TRIP\"", trip.get("_pacIds") + " " + trip.get("objectId") + " " + trip.get("status"));
    }

    @Test
    public void jobsInATripUnknownOrRepeatedAreRefusedAndRowsCanBeDeleted() {
        TestSupport.signIn("driver1");
        ScanGetJobActivity activity = openWithCamera(ScanGetJobActivity.class);
        TableView<?> table = activity.findViewById(R.id.pacjobListTable);
        EditText field = activity.findViewById(R.id.edtBarcode);
        enter(field, "ORD-0005");
        // ORD-0005 is refused with the message for a job already taken by another route trip.
        waitForDialog(activity.getString(R.string.error_pac_job_created_in_other_route_trip));
        clickDialogButton(BUTTON_POSITIVE);
        enter(field, "ORD-9999");
        waitForDialog(activity.getString(R.string.error_pacjob_not_found));
        clickDialogButton(BUTTON_POSITIVE);
        enter(field, "ORD-0003");
        waitForNewestRowShown(table, 1);
        // The same code again, this time by camera, is refused as already scanned, so repeats are
        // caught whichever way they come in.
        activity.handleResult(new Result("ORD-0003", null, null, BarcodeFormat.QR_CODE));
        waitForDialog(activity.getString(R.string.error_pac_job_is_scanned));
        clickDialogButton(BUTTON_POSITIVE);
        // None of the refused scans added a row.
        assertEquals(1, table.getDataAdapter().getCount());

        activity.onBackPressed(); // a job is listed: asks first
        assertEquals(activity.getString(R.string.confirm_has_some_product_scanned), TestSupport.dialogText());
        // The negative answer cancels leaving the screen.
        clickDialogButton(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Removing the only row empties the table and resets the total label to 0.
        deleteFirstRow(table, activity.getString(R.string.confirm_delete_pac_job_doc_no, "ORD-0003"));
        assertEquals("0", ((TextView) activity.findViewById(R.id.rtPacJobTotal)).getText().toString());
    }

    @Test
    public void refusingTheCameraClosesTheScreens() {
        TestSupport.signIn("driver1");
        // Both screens treat the camera request the same way; each gets its own fresh activity.
        for (Class<? extends Activity> screen : new Class[]{ScanGetJobActivity.class, LineHaulCreateActivity.class}) {
            Activity activity = open(screen);
            activity.onRequestPermissionsResult(55, new String[0], new int[0]); // an interrupted request: no answer yet
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            // Only an explicit denial of the camera finishes the screen.
            activity.onRequestPermissionsResult(55, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void theCameraStartsAgainWhenTheScreensComeBack() {
        TestSupport.signIn("hub1");
        // The camera is granted before setup, so the screens start it directly instead of going
        // through open's request check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (Class<? extends Activity> screen : new Class[]{ScanGetJobActivity.class, LineHaulCreateActivity.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // The scanner is the first child of scannerFrame; its own first child is taken as the
            // running camera's preview.
            ViewGroup scanner = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.scannerFrame)).getChildAt(0);
            TestSupport.waitFor(() -> scanner.getChildCount() > 0); // the started camera's preview
            View preview = scanner.getChildAt(0);
            // After a pause and resume, the preview must be a different view object, which the
            // reference comparison below detects.
            controller.pause().resume();
            TestSupport.waitFor(() -> scanner.getChildAt(0) != preview);
        }
    }

    @Test
    public void scannedParcelsBecomeALineHaulForTheChosenHubAndDriver() {
        TestSupport.signIn("hub1");
        LineHaulCreateActivity activity = openLineHaul();
        TableView<?> table = activity.findViewById(R.id.productListTable);
        ((Spinner) activity.findViewById(R.id.spnHubSelect)).setSelection(1); // Bangkok Hub
        ((Spinner) activity.findViewById(R.id.spnDriverSelect)).setSelection(3); // 71-5678 Bangkok, a vendor's vehicle
        // The first parcel comes through the camera callback, before scanner mode is switched on.
        activity.handleResult(new Result("P13-1", null, null, BarcodeFormat.CODE_128));
        waitForNewestRowShown(table, 1);
        // Switches input to the hardware-scanner field; the line-haul tests click this before
        // typing into edtBarcode.
        activity.findViewById(R.id.btnScannerMode).performClick();
        enter(activity.findViewById(R.id.edtBarcode), "P13-2");
        waitForNewestRowShown(table, 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.lhProductTotal)).getText().toString());

        int before = backend.lineHauls().size();
        save(activity, activity.getString(R.string.save_successfully));
        assertTrue(activity.isFinishing());
        // RESULT_OK tells the calling screen that a line haul was created.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject lh = backend.lineHauls().get(before).getAsJsonObject();
        // The hub id follows the hub chosen at position 1, and the object id and type follow the
        // driver chosen at position 3. The product list keeps scan order.
        assertEquals("1 102 1 [{\"productBarcode\":\"P13-1\"},{\"productBarcode\":\"P13-2\"}]", lh.get("_hubId") + " "
                + lh.get("_objectId") + " " + lh.get("_objectType") + " " + lh.get("pacJobLineHaulProductList"));
    }

    @Test
    public void lineHaulSaveChecksRepeatsAndEachErrorAnswer() {
        TestSupport.signIn("hub1");
        LineHaulCreateActivity activity = openLineHaul();
        TableView<?> table = activity.findViewById(R.id.productListTable);
        activity.findViewById(R.id.btnScannerMode).performClick();
        EditText field = activity.findViewById(R.id.edtBarcode);
        // Hub choice is checked first: with no hub and no parcels, the hub message comes before
        // the empty-list one that follows.
        save(activity, activity.getString(R.string.alert_select_destination_hub));
        ((Spinner) activity.findViewById(R.id.spnHubSelect)).setSelection(1);
        save(activity, activity.getString(R.string.alert_product_least_one));

        enter(field, "P13-1");
        // The second entry of the same code is refused, and the table keeps a single row.
        enter(field, "P13-1");
        waitForDialog(activity.getString(R.string.error_product_is_scanned));
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(1, table.getDataAdapter().getCount());
        // P13-1 alone is refused at save; the message is filled with the arguments given here for
        // that parcel's job.
        save(activity, activity.getString(R.string.error_scanned_product_not_matched_for_create, "TO-2405-0013", "RN-0013", "2", "1", "1"));
        deleteFirstRow(table, activity.getString(R.string.confirm_delete_scanned_product_with_barcode, "P13-1"));
        // XX-1 is listed without complaint and is refused only when saving.
        enter(field, "XX-1");
        save(activity, activity.getString(R.string.error_scanned_product_not_found_for_create));
        enter(field, "P14-1");
        // With P14-1 added, the refusal switches to the hub message, naming both codes in scan
        // order. The hub check wins over the unknown-code check when both apply.
        save(activity, activity.getString(R.string.error_product_not_in_selected_hub, "Bangkok Hub", "XX-1,P14-1"));
        // Refused saves store nothing, so the count stays at 2.
        assertEquals(2, backend.lineHauls().size());
    }

    @Test
    public void lineHaulSavesWithoutADriverAndAsksForAHubWhenTheListsComeBackEmpty() {
        // Replaces the backend's driver list with an empty array before the screen loads its
        // spinners.
        backend.data().add("drivers", new JsonArray());
        TestSupport.signIn("hub1");
        LineHaulCreateActivity activity = openWithCamera(LineHaulCreateActivity.class);
        Spinner hubs = activity.findViewById(R.id.spnHubSelect);
        TestSupport.waitFor(() -> hubs.getAdapter() != null);
        // An empty list from the backend is reported once the spinners are filled.
        waitForDialog(activity.getString(R.string.error_data_not_found));
        clickDialogButton(BUTTON_POSITIVE);
        hubs.setSelection(1);
        activity.findViewById(R.id.btnScannerMode).performClick();
        enter(activity.findViewById(R.id.edtBarcode), "P13-1");
        enter(activity.findViewById(R.id.edtBarcode), "P13-2");
        waitForNewestRowShown(activity.findViewById(R.id.productListTable), 2);
        int before = backend.lineHauls().size();
        save(activity, activity.getString(R.string.save_successfully));
        // With no driver to choose, the line haul is still saved, with object id 0.
        assertEquals(0, backend.lineHauls().get(before).getAsJsonObject().get("_objectId").getAsInt());

        // Now the hub list is emptied as well, for a second, newly built screen.
        backend.data().add("hubs", new JsonArray());
        activity = Robolectric.buildActivity(LineHaulCreateActivity.class).setup().get(); // the camera is granted now
        waitForDialog(activity.getString(R.string.error_data_not_found));
        clickDialogButton(BUTTON_POSITIVE);
        // With no hub to pick, save keeps asking for a destination hub.
        save(activity, activity.getString(R.string.alert_select_destination_hub));
    }

    @Test
    public void signatureUploadSignsTheLineHaul() {
        TestSupport.signIn("hub1");
        // A plain Activity is enough as the task's host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PacJobLineHaul lineHaul = new PacJobLineHaul(); // seeded line haul 1, not signed yet
        lineHaul.setId(1);
        AtomicReference<PacJobLineHaul> uploaded = new AtomicReference<>();
        // The upload runs with the app directory removed beforehand.
        TestSupport.removeAppDirectory();
        // A 40 by 20 bitmap serves as the signature; the callback stores the returned line haul so
        // the wait below can see it.
        new UploadLineHaulSignatureAsyncTask(host, lineHaul, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), uploaded::set).execute();
        TestSupport.waitFor(() -> uploaded.get() != null);
        assertNotNull(uploaded.get().getSenderSignatureDate());
        // Index 0 is read as the line haul with id 1 that the task was given.
        JsonObject stored = backend.lineHauls().get(0).getAsJsonObject();
        assertTrue(stored.has("senderSignatureDate"));
        // The stored SENDER signature names a file under images in the backend's files directory,
        // and that file must not be empty.
        assertTrue(new File(backend.filesDir(), "images/" + stored.getAsJsonObject("_signatures").get("SENDER").getAsString()).length() > 0);
    }

    /** The launcher has had the app's other permissions granted; the screen asks for the camera (code 55). */
    private static <A extends Activity> A open(Class<A> screen) {
        // Granting these beforehand leaves the camera as the only permission the screen still asks
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        A activity = Robolectric.buildActivity(screen).setup().get();
        // Confirms the screen really asked, under code 55, before any test answers it.
        assertEquals(55, shadowOf(activity).getLastRequestedPermission().requestCode);
        return activity;
    }

    /** Grants the camera when asked, as Android answers. */
    private static <A extends Activity> A openWithCamera(Class<A> screen) {
        A activity = open(screen);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver a permission answer on its own, so the grant is reported to
        // the activity under the same code 55.
        activity.onRequestPermissionsResult(55, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /**
     * Also waits for both spinners to get adapters, so the tests' setSelection calls land on
     * loaded lists.
     */
    private static LineHaulCreateActivity openLineHaul() {
        LineHaulCreateActivity activity = openWithCamera(LineHaulCreateActivity.class);
        Spinner hubs = activity.findViewById(R.id.spnHubSelect);
        Spinner drivers = activity.findViewById(R.id.spnDriverSelect);
        TestSupport.waitFor(() -> hubs.getAdapter() != null && drivers.getAdapter() != null); // placeholder first
        return activity;
    }

    /** A hardware scanner: the code lands in the field, then Enter. */
    private static void enter(EditText field, String code) {
        field.setText(code);
        // Down and up are both sent, so a listener reacting to either part of the Enter press sees
        // it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** A tap on save a moment after the last (double taps are ignored); its answer is confirmed. */
    private static void save(Activity activity, String message) {
        // Advancing the main looper by one second keeps this tap from being taken as a double tap
        // of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btnAction).performClick();
        waitForDialog(message);
        clickDialogButton(BUTTON_POSITIVE);
    }

    private static void deleteFirstRow(TableView<?> table, String confirm) {
        // Tapping the first body row opens an options dialog; its first item leads to the delete
        // confirmation.
        bodyList(table).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitForDialog(confirm);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(0, table.getDataAdapter().getCount());
    }

    private static ListView bodyList(TableView<?> table) {
        // The table's last child is a layout whose last child is the ListView holding the body
        // rows.
        ViewGroup refresh = (ViewGroup) table.getChildAt(table.getChildCount() - 1);
        return (ListView) refresh.getChildAt(refresh.getChildCount() - 1);
    }

    /** The table holds the rows and shows the newest one. */
    private static void waitForNewestRowShown(TableView<?> table, int rows) {
        // Data count first, then the scroll position: the adapter can hold the row before the list
        // has shown it.
        TestSupport.waitFor(() -> table.getDataAdapter().getCount() == rows);
        TestSupport.waitFor(() -> bodyList(table).getLastVisiblePosition() == rows - 1);
    }

    private static void waitForDialog(String text) {
        // The comparison is written this way round so a null from dialogText, with no dialog open,
        // just keeps the wait going.
        TestSupport.waitFor(() -> text.equals(TestSupport.dialogText()));
    }
}
