/*
 * Exercises the trip detail screen, the trip button manager and the trip filter dialog against a
 * fresh backend, with driver1 signed in before every test. openTrip reaches the screen as the app
 * does, through the manager's detail button and the intent it starts, and waits until the trip's
 * two jobs are listed. Starting and ending a trip go through the signature dialog, which sign
 * fills with one touch and accepts. endWithRemark walks the confirmation and remark dialogs that
 * come before the end signature, and status reads the trip's state back from the backend's JSON.
 */
package dev.ttx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.data.PacJobTripStatusCode;
import dev.ttx.dialog.FilterPacJobTripDialog;
import dev.ttx.manager.PacJobTripButtonManager;
import dev.ttx.plugin.signature.SignatureDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PacJobTripTest {
    /**
     * A new server for each test; status() and the remark check read trip data straight from it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Every test here runs as driver1.
        TestSupport.signIn("driver1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void driverStartsTripOpensJobAndEndsItWithRemark() {
        // Trip 1 waits to start, so the signature button offers the go-out-hub signature.
        PacJobTripDetailActivity screen = openTrip(1, "WAIT_START_TRIP");
        assertEquals("RT-0001", ((TextView) screen.findViewById(R.id.pacjobTripNo)).getText().toString());
        Button signature = screen.findViewById(R.id.btnSignature);
        assertEquals(screen.getString(R.string.title_signature_go_out_hub), signature.getText().toString());

        signature.performClick();
        // Signing a trip that waits to start moves it to WORKING in the backend. The screen then
        // shows the success dialog and relabels the button for the end of the trip.
        sign();
        TestSupport.waitFor(() -> "WORKING".equals(status(1)));
        TestSupport.waitFor(() -> screen.getString(R.string.save_successfully).equals(TestSupport.dialogText()));
        assertEquals(screen.getString(R.string.title_signature_end_trip), signature.getText().toString());

        // a job of the trip opens on the detail screen's trip path and loads there
        shadowOf((ListView) screen.findViewById(R.id.pacjobTripJobList)).performItemClick(0);
        // Tapping a job row must start PacJobDetailActivity on its trip path: the job id, the
        // wrapped trip and the trip status go in, and no job object does.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PacJobDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("PACJOB_IS_FROM_TRIP", false));
        assertEquals(5, intent.getIntExtra("PACJOB_ID", -1));
        assertEquals(1, ((PacJobTrip) Parcels.unwrap(intent.getParcelableExtra("PACJOB_TRIP"))).getRtId());
        assertEquals(PacJobTripStatusCode.WORKING, intent.getSerializableExtra("PACJOB_TRIP_STATUS"));
        // Built from that intent, the detail screen loads job 5 by id, as the shipment number wait
        // shows.
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "SHP-0005".equals(((TextView) detail.findViewById(R.id.pacjobShipmentNo)).getText().toString()));

        // both jobs still work: an empty remark is refused, then the end is signed with one
        endWithRemark(signature, "");
        // An empty remark stops at an alert, so no signature dialog opens.
        assertEquals(screen.getString(R.string.alert_please_input_remark), TestSupport.waitForDialogText());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SignatureDialog);
        // The second attempt has a remark, so the signature dialog opens and sign() can accept it.
        endWithRemark(signature, "Truck broke down");
        sign();
        TestSupport.waitFor(() -> "FINISHED".equals(status(1)));
        // The backend keeps the remark under the END entry of the trip's _signatures.
        assertEquals("Truck broke down", backend.trip(1).getAsJsonObject("_signatures").getAsJsonObject("END").get("remark").getAsString());
    }

    @Test
    public void tripWaitingToEndBackAtHubOffersItsSignature() {
        // Trip 3 waits for the end back at the hub and still has one unfinished job.
        PacJobTripDetailActivity screen = openTrip(3, "WAIT_END_BACK_HUB");
        Button signature = screen.findViewById(R.id.btnSignature);
        assertEquals(View.VISIBLE, signature.getVisibility());
        assertEquals(screen.getString(R.string.title_signature_end_trip), signature.getText().toString());
        signature.performClick();
        // The confirmation is formatted with the count of unfinished jobs, here one.
        assertEquals(String.format(screen.getString(R.string.confirm_end_trip_with_unfinished_pac_job), "1"), TestSupport.waitForDialogText());
    }

    @Test
    public void managerWithoutTripHidesTheSignature() {
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().get();
        // With a null trip, manipulate must hide the signature button.
        PacJobTripButtonManager manager = new PacJobTripButtonManager(host, null);
        Button signature = new Button(host);
        manager.setBtnSignature(signature);
        manager.manipulate();
        assertEquals(View.GONE, signature.getVisibility());
    }

    @Test
    public void tripFilterStoresAndClearsItsValues() {
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().get();
        int[] confirmed = {0};
        // Counts the dialog's confirm callbacks.
        FilterPacJobTripDialog filter = new FilterPacJobTripDialog(host, () -> confirmed[0]++);
        filter.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.filterText);
        Spinner status = dialog.findViewById(R.id.statusListSpinner);
        text.setText("RT-0002");
        // Position 2 of the status spinner is stored as WORKING.
        status.setSelection(2);
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals(1, confirmed[0]);
        assertEquals("RT-0002", pref("TEXT"));
        assertEquals("WORKING", pref("STATUS"));
        // The dates are stored as the text the fields show.
        assertEquals(((EditText) dialog.findViewById(R.id.dateFrom)).getText().toString(), pref("DATE_FROM"));
        assertEquals(((EditText) dialog.findViewById(R.id.dateTo)).getText().toString(), pref("DATE_TO"));

        filter.show();
        // Showing the same dialog again restores the stored selection.
        assertEquals(2, status.getSelectedItemPosition());
        dialog.findViewById(R.id.btnClear).performClick();
        assertNull(pref("TEXT"));
        assertNull(pref("STATUS"));
        assertNull(pref("DATE_FROM"));
        assertNull(pref("DATE_TO"));
        assertEquals("", text.getText().toString());
        assertEquals(0, status.getSelectedItemPosition());
        // Clearing does not call the confirm callback, so the count stays at one.
        assertEquals(1, confirmed[0]);
    }

    /** Opens the trip screen with the intent the trip manager's detail button sends, once the trip has loaded. */
    private PacJobTripDetailActivity openTrip(int rtId, String status) {
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().get();
        PacJobTrip trip = new PacJobTrip();
        trip.setRtId(rtId);
        trip.setStatus(status);
        // The manager gets only the trip's id and status; the screen loads the rest, which the
        // two-job wait below checks.
        PacJobTripButtonManager manager = new PacJobTripButtonManager(host, trip);
        Button detail = new Button(host);
        manager.setBtnDetail(detail);
        manager.manipulate();
        detail.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        PacJobTripDetailActivity screen = Robolectric.buildActivity(PacJobTripDetailActivity.class, intent).setup().get();
        // Tests read the job list and the buttons only after the trip has loaded.
        TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.pacjobTripJobList)).getCount() == 2);
        return screen;
    }

    /** Taps the end signature, confirms the unfinished jobs and saves the remark. */
    private void endWithRemark(Button signature, String remark) {
        // One second passes so a second tap on the signature button is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        signature.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        // After the confirmation, the latest dialog is the remark input.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edtRemark)).setText(remark);
        input.findViewById(R.id.btnSave).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Draws on the open signature dialog and accepts it. */
    private static void sign() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignatureDialog);
        // A single touch-down is the whole drawing before the accept button is pressed.
        dialog.findViewById(R.id.signatureView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        dialog.findViewById(R.id.btnSignatureAccept).performClick();
    }

    private String status(int rtId) {
        // Reads the backend's JSON, not the screen.
        return backend.trip(rtId).get("status").getAsString();
    }

    private static String pref(String key) {
        // The trip filter keeps its values under a prefix of its own, apart from the job filter's.
        return SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_TRIP_" + key);
    }
}
