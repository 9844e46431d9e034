/*
 * Runs a job through the detail screen as driver1: the acceptance signature, product receipt via
 * the check list, the hand-off to remote scan, breakpoint check-in, receiver signature and
 * closing, obstacles, and zone remarks and ratings. open loads a job by id the way a trip does.
 * sign, signAsReceiver, remark, rate and menuItem drive the signature pad and the zone menu
 * dialogs, and zone finds a zone by id in the backend JSON so assertions can read what was saved.
 * Most steps are asynchronous, so each action is followed by waitFor on a screen text or a dialog
 * message.
 */
package dev.ttx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import de.codecrafters.tableview.TableDataAdapter;
import de.codecrafters.tableview.TableView;
import dev.ttx.common.util.SharedPreferenceUtils;

import static dev.ttx.TestSupport.dialogText;
import static dev.ttx.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job workflow on the detail screen, as driver1 runs it against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PacJobWorkflowTest {
    /**
     * A new server for each test; zone() and str() read saved values straight from its JSON.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn("driver1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void driverAcceptsTheJobThenReceivesItsProducts() {
        // Job 1 waits for the driver's acceptance, so the first signature moves it to
        // WAIT_RECEIVE.
        PacJobDetailActivity detail = open(1);
        sign(detail);
        waitFor(() -> detail.getString(R.string.pacjob_status_wait_receive).equals(text(detail, R.id.pacjobStatus)));
        assertEquals("WAIT_RECEIVE", str(backend.job(1), "status"));
        // Once signed, the driver signature date is no longer the dash placeholder.
        assertNotEquals("-", text(detail, R.id.pacjobSigNatureDriverDate));
        // In WAIT_RECEIVE the action button offers receiving the products.
        assertEquals(detail.getString(R.string.btn_pacjob_action_receive), text(detail, R.id.btnPacjobActivity));

        click(detail, R.id.btnPacjobActivity);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The check list opens for a result with request code 97.
        assertEquals(97, started.requestCode);
        assertEquals(PacJobProductCheckListActivity.class.getName(), started.intent.getComponent().getClassName());

        // the driver ticks every product and saves; the check list hands its job back
        PacJobProductCheckListActivity list = Robolectric.buildActivity(PacJobProductCheckListActivity.class, started.intent).setup().get();
        // The test reads rows from the table's data adapter instead of from the laid-out list.
        TableView<?> table = list.findViewById(R.id.pacJobProductListTable);
        TableDataAdapter<?> rows = table.getDataAdapter();
        // getView with a null convertView builds a new row for each index; clicking its checkbox
        // ticks that product.
        for (int i = 0; i < rows.getCount(); i++) {
            findCheckBox((ViewGroup) rows.getView(i, null, table)).performClick();
        }
        // Saving the ticked products moves job 1 to WAIT_SHIPPING in the backend.
        click(list, R.id.btnAction);
        waitFor(() -> list.getString(R.string.save_successfully).equals(dialogText()));
        positive();
        assertEquals("WAIT_SHIPPING", str(backend.job(1), "status"));

        // Handing the result back updates the status at once, so the next assertion needs no wait.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(detail.getString(R.string.pacjob_status_wait_shipping), text(detail, R.id.pacjobStatus));

        // to deliver, the check list forwards to the remote scan screen
        click(detail, R.id.btnPacjobActivity);
        started = shadowOf(detail).getNextStartedActivityForResult();
        PacJobProductCheckListActivity forward = Robolectric.buildActivity(PacJobProductCheckListActivity.class, started.intent).setup().get();
        // The remote scan button finishes the check list with a result instead of starting the
        // scan screen itself.
        click(forward, R.id.btnRemoteScan);
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(forward).getResultIntent());
        // The detail screen receives that result and starts the remote scan screen with request
        // code 94.
        started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(94, started.requestCode);
        assertEquals(PacJobProductRemoteScanActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void checkInMarksTheNextBreakpoint() {
        PacJobDetailActivity detail = open(7);
        // The check-in button is visible for job 7 and hides once its check-in is saved.
        click(detail, R.id.btnPacJobCheckIn);
        waitFor(() -> detail.findViewById(R.id.btnPacJobCheckIn).getVisibility() == View.GONE);
        // The assertion reads the second breakpoint of the first direction, the one job 7 checks
        // in next.
        JsonObject breakpoint = backend.job(7).getAsJsonArray("pacjobDirection").get(0).getAsJsonObject()
                .getAsJsonArray("directionList").get(1).getAsJsonObject();
        assertTrue(breakpoint.has("checkInDate"));
    }

    @Test
    public void receiverSignsIsNamedAndTheJobCloses() {
        PacJobDetailActivity detail = open(6);
        // For job 6, the receiver signature alone finishes the job, before any name is given.
        EditText name = signAsReceiver(detail);
        assertEquals("FINISHED", str(backend.job(6), "status"));
        assertNotEquals("-", text(detail, R.id.pacjobSigNatureReceiverDate));

        // Saving an empty name puts an error on the field and leaves the dialog open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals(detail.getString(R.string.alert_please_input_receiver_name), name.getError().toString());
        name.setText("Khun Boonmee");
        // One second passes so the save button accepts the second tap.
        later();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> detail.getString(R.string.alert_please_close_job_for_finished).equals(dialogText()));
        // The receiver name is saved on job 6's zone 62.
        assertEquals("Khun Boonmee", str(zone(6, 62), "zoneReceiverName"));

        // Confirming the close prompt closes the job. The vehicle has a mileage log, so no mileage
        // is asked and none is stored.
        positive();
        waitFor(() -> detail.getString(R.string.pacjob_status_closed).equals(text(detail, R.id.pacjobStatus)));
        assertEquals("CLOSED", str(backend.job(6), "status"));
        assertFalse(backend.job(6).has("mileageCheckOut"));
    }

    @Test
    public void closeAsksTheMileageWhenTheVehicleHasNoLog() {
        // Without a mileage log for the vehicle, closing asks for the mileage first.
        backend.data().getAsJsonArray("vehicles").get(0).getAsJsonObject().addProperty("hasMileageLog", false);
        PacJobDetailActivity detail = open(6);
        signAsReceiver(detail).setText("Khun Boonmee");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> detail.getString(R.string.alert_please_close_job_for_finished).equals(dialogText()));
        positive();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtMileage) != null);
        Dialog mileageDialog = ShadowDialog.getLatestDialog();

        // An empty mileage stops at an alert, which positive() then dismisses.
        mileageDialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(detail.getString(R.string.alert_please_input_mileage), dialogText());
        positive();
        later();
        ((EditText) mileageDialog.findViewById(R.id.edtMileage)).setText("12345");
        mileageDialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> detail.getString(R.string.pacjob_status_closed).equals(text(detail, R.id.pacjobStatus)));
        // The typed text 12345 is stored as a number.
        assertEquals(12345, backend.job(6).get("mileageCheckOut").getAsInt());
        assertEquals("CLOSED", str(backend.job(6), "status"));
    }

    @Test
    public void obstacleReturnsTheJobToTheSender() {
        PacJobDetailActivity detail = open(6);
        // The obstacle dialog's choices come from this cached list, so the test waits until it has
        // loaded.
        waitFor(() -> SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.PACJOB_REJECT_REMARK_LIST") != null);
        click(detail, R.id.btnPacJobObstacle);
        Dialog obstacle = ShadowDialog.getLatestDialog();
        ((Spinner) obstacle.findViewById(R.id.spnJobObstacleSelect)).setSelection(1);
        ((EditText) obstacle.findViewById(R.id.edtJobObstacleRemark)).setText("No such house");
        // Saving asks for a confirmation before it sends.
        obstacle.findViewById(R.id.btnSave).performClick();
        positive();
        waitFor(() -> detail.getString(R.string.save_successfully).equals(dialogText()));

        // Index 1 is the entry just added, after the one job 6 already had.
        JsonObject added = backend.job(6).getAsJsonArray("pacJobRejectRemarkValueList").get(1).getAsJsonObject();
        assertEquals(2, added.get("rejectId").getAsInt());
        assertEquals("No such house", str(added, "rejectRemark"));
        assertEquals("WAIT_RETURN_HUB", str(backend.job(6), "status"));
        assertEquals(detail.getString(R.string.pacjob_status_wait_return_hub), text(detail, R.id.pacjobStatus));
        // The obstacle table on the screen lists both entries.
        assertEquals(2, ((TableView<?>) detail.findViewById(R.id.pacJobObstacleListTable)).getDataAdapter().getCount());
    }

    @Test
    public void shippingZoneMenuSavesTheRemarkAndTheRating() {
        PacJobDetailActivity detail = open(6);
        click(detail, R.id.btnMenuPacJobLocationShipping);
        // Menu item 1 opens the remark dialog.
        remark("Back door");
        waitFor(() -> "Back door".equals(text(detail, R.id.pacjobLocationShippingDriverRemark)));
        assertEquals("Back door", str(zone(6, 62), "zoneDriverRemark"));

        click(detail, R.id.btnMenuPacJobLocationShipping);
        // Menu item 2 opens the rating list, and 4 picks index 3 there.
        rate(4);
        waitFor(() -> detail.getString(R.string.alert_thank_you_for_evaluate).equals(dialogText()));
        JsonObject value = backend.job(6).getAsJsonArray("pacjobOptionValueList").get(0).getAsJsonObject();
        // The rating is tied to zone 62 and stored as text.
        assertEquals(62, value.get("zoneId").getAsInt());
        assertEquals("4", str(value, "value"));
    }

    @Test
    public void multiDestinationStopsAreRemarkedRatedClosedAndSignedOneByOne() {
        PacJobDetailActivity detail = open(7);
        // Each row of this list is one destination stop of job 7.
        RecyclerView rows = detail.findViewById(R.id.pacJobLocationList);
        rowMenu(rows, 2).performClick();
        remark("Gate B");
        waitFor(() -> "Gate B".equals(((TextView) rowView(rows, 2).findViewById(R.id.locationZoneDriverRemark)).getText().toString()));
        // Row 2 is zone 73 of job 7.
        assertEquals("Gate B", str(zone(7, 73), "zoneDriverRemark"));

        rowMenu(rows, 2).performClick();
        rate(5);
        waitFor(() -> detail.getString(R.string.alert_thank_you_for_evaluate).equals(dialogText()));
        JsonObject value = backend.job(7).getAsJsonArray("pacjobOptionValueList").get(0).getAsJsonObject();
        assertEquals(73, value.get("zoneId").getAsInt());
        assertEquals("5", str(value, "value"));
        // Dismisses the thank-you dialog before the row menu is opened again.
        positive();

        // closing the stop keeps its rating
        later();
        rowMenu(rows, 2).performClick();
        // Menu item 3 closes the stop, and positive() confirms it.
        menuItem(3);
        positive();
        // Closing adds a second option value instead of overwriting the rating, which stays first.
        waitFor(() -> backend.job(7).getAsJsonArray("pacjobOptionValueList").size() == 2);
        assertEquals("5", str(backend.job(7).getAsJsonArray("pacjobOptionValueList").get(0).getAsJsonObject(), "value"));
        assertEquals("CLOSED", str(backend.job(7).getAsJsonArray("pacjobOptionValueList").get(1).getAsJsonObject(), "value"));

        // the first unsigned stop signs; the job waits for the other
        signAsReceiver(detail).setText("Khun Chanya");
        // Saving the name signs zone 72, the first unsigned stop. Zone 73 stays unsigned, so the
        // job stays in WAIT_SHIPPING.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> detail.getString(R.string.alert_please_close_job_for_finished).equals(dialogText()));
        assertTrue(zone(7, 72).has("zoneSignatureDate"));
        assertEquals("Khun Chanya", str(zone(7, 72), "zoneReceiverName"));
        assertFalse(zone(7, 73).has("zoneSignatureDate"));
        assertEquals("WAIT_SHIPPING", str(backend.job(7), "status"));
    }

    // ---- helpers ----

    /** Opens the job the way a trip does: by id, loaded from the backend. */
    private static PacJobDetailActivity open(int pacId) {
        // Only the trip flag and the id are passed, so the screen must load the job itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class)
                .putExtra("PACJOB_IS_FROM_TRIP", true).putExtra("PACJOB_ID", pacId);
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
        // Waits for the loaded shipment number; %04d pads the id, so 7 gives SHP-0007.
        waitFor(() -> String.format("SHP-%04d", pacId).equals(text(detail, R.id.pacjobShipmentNo)));
        return detail;
    }

    /** Draws on the signature pad and accepts. */
    private static void sign(Activity detail) {
        click(detail, R.id.btnPacJobSignature);
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.signatureView);
        // A down, move and up sequence draws one stroke on the pad before accept is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 20, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignatureAccept).performClick();
    }

    /** Signs, then gives the receiver-name dialog's field. */
    private static EditText signAsReceiver(Activity detail) {
        sign(detail);
        // The latest dialog may still be the signature pad until its save returns, so the wait
        // looks for the name field in a showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.edtReceiverName) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.edtReceiverName);
    }

    private static void remark(String remark) {
        // Item 1 of the zone menu is the remark.
        menuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText(remark);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    private static void rate(int rating) {
        // Two list dialogs open in turn: item 2 opens the rating list, and rating minus one is its
        // index, so 5 gives index 4.
        menuItem(2);
        menuItem(rating - 1);
    }

    private static void menuItem(int position) {
        // These menus are support-library AlertDialogs, unlike the framework AlertDialog that
        // positive() casts to.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click gets a freshly built item view, because the dialog's list may not be laid out
        // yet.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static View rowView(RecyclerView rows, int position) {
        // Waits until the RecyclerView has bound a holder at that position.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowMenu(RecyclerView rows, int position) {
        return rowView(rows, position).findViewById(R.id.btnLocationZoneMenu);
    }

    /**
     * A missing zone throws AssertionError, so the test fails with the zone id in the message.
     */
    private JsonObject zone(int pacId, int zoneId) {
        for (com.google.gson.JsonElement z : backend.job(pacId).getAsJsonArray("pacjobZone")) {
            if (z.getAsJsonObject().get("zoneId").getAsInt() == zoneId) return z.getAsJsonObject();
        }
        throw new AssertionError("no zone " + zoneId);
    }

    /**
     * Searches depth first and returns the first CheckBox found, or null when the row has none.
     */
    private static CheckBox findCheckBox(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckBox) return (CheckBox) child;
            if (child instanceof ViewGroup && findCheckBox((ViewGroup) child) != null) return findCheckBox((ViewGroup) child);
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        // The assertion makes a hidden button fail the test, since performClick would otherwise
        // still fire its listener.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /**
     * Confirms the latest framework AlertDialog, then waits once so its follow-up work can run.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Lets the double-tap guard of a button pass again, as a user's second tap would. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a missing key or a JSON null, so assertions can compare with null
        // instead of throwing.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
