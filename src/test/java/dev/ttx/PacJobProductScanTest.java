/*
 * Walks the product check list and remote scan screens as a user reaches them from the job detail
 * screen. Each test checks what a save writes to the backend's job JSON and what the screen hands
 * back in its result intent. open chains the screens: it takes each intent started for a result
 * and builds the next activity from it. type feeds codes the way a hardware scanner does, and
 * finishAfterSuccess waits for the success dialog, confirms it and unwraps the returned job.
 */
package dev.ttx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import de.codecrafters.tableview.TableView;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobProduct;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dev.ttx.TestSupport.clickDialogButton;
import static dev.ttx.TestSupport.fetchJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product remote scan and check list screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PacJobProductScanTest {
    /**
     * A new server for each test, so the four cases of the first test share one backend and change
     * it in turn.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void scansByBarcodeAndNumberAreSavedInEachStatus() {
        // user, job, the stamp its status asks for, the status the backend moves the job to
        Object[][] cases = {
                {"driver1", 3, "productPickedUpTime", "WAIT_RECEIVE"},
                {"hub1", 4, "productReceiveFromVendorTime", "WAIT_PICK_UP_TO_CAR"},
                {"driver1", 13, "productPickedUpTime", "WAIT_SHIPPING"},
                {"driver1", 6, "productCustomerReceiveTime", "WAIT_SHIPPING"}};
        // Each case signs in its own user and opens a new chain of screens, but the backend stays
        // the same across the cases.
        for (Object[] c : cases) {
            TestSupport.signIn((String) c[0]);
            int pacId = (Integer) c[1];
            PacJobProductRemoteScanActivity activity = open(pacId);
            // The first product by barcode: String.format turns job 3 into P03-1.
            type(activity, String.format("P%02d-1", pacId));
            // The second product by its number out of the count. Job 3 has three products, so 2/3
            // leaves the third one unscanned; the other jobs have two, so 2/2 completes them.
            type(activity, pacId == 3 ? "2/3" : "2/2");
            activity.findViewById(R.id.btnAction).performClick();
            // Only job 3 has a product left, so only its save stops at a confirmation first.
            if (pacId == 3) { // a product left unscanned: asks first
                assertEquals(activity.getString(R.string.confirm_has_some_product_not_scan), TestSupport.dialogText());
                clickDialogButton(BUTTON_POSITIVE);
            }
            assertEquals(c[3], finishAfterSuccess(activity).getStatus());
            // The returned job and the backend must agree on the new status.
            assertEquals(c[3], backend.job(pacId).get("status").getAsString());
            JsonArray products = backend.job(pacId).getAsJsonArray("pacjobProductList");
            for (int k = 0; k < products.size(); k++) {
                // Products 0 and 1 must carry the stamp and any later one must not. The message,
                // such as 3/2, names the job and index that failed.
                assertEquals(pacId + "/" + k, k < 2, products.get(k).getAsJsonObject().has((String) c[2]));
            }
        }
    }

    @Test
    public void sortWrongAndRepeatedCodesAndLeavingRevertsUnsavedScans() {
        TestSupport.signIn("driver1");
        PacJobProductRemoteScanActivity activity = open(3);
        // The driver of a vendor-receive job may sort: by name gives Box A, Box B, Envelope.
        ((Spinner) activity.findViewById(R.id.spnProductSortBy)).setSelection(1);
        // Sorting is not immediate, so the test waits until row 1 holds P03-3.
        TestSupport.waitFor(() -> "P03-3".equals(table(activity).getDataAdapter().getRowData(1).getProductBarcode()));

        type(activity, "NOPE");
        assertEquals(activity.getString(R.string.error_product_not_found), ShadowToast.getTextOfLatestToast());
        // Row 0 is P03-1 after the sort. For the driver on job 3, a scan sets productPickedUpTime,
        // as in the first test's cases.
        type(activity, "P03-1");
        assertNotNull(table(activity).getDataAdapter().getRowData(0).getProductPickedUpTime());
        // 1/3 names by number the product just scanned by barcode, so the screen rejects it as a
        // repeat.
        type(activity, "1/3");
        assertEquals(activity.getString(R.string.error_product_is_scanned), ShadowToast.getTextOfLatestToast());

        // Leaving with unsaved scans asks first. Confirming still finishes with RESULT_OK, but the
        // returned job has every scan stamp cleared.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.confirm_has_some_product_scanned), TestSupport.dialogText());
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PacJob returned = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("PACJOB"));
        for (PacJobProduct product : returned.getPacjobProductList()) {
            assertNull(product.getProductReceiveFromVendorTime());
            assertNull(product.getProductPickedUpTime());
        }
        // Nothing was saved, so the backend's first product has no vendor stamp either.
        assertFalse(backend.job(3).getAsJsonArray("pacjobProductList").get(0).getAsJsonObject().has("productReceiveFromVendorTime"));
    }

    @Test
    public void checkListSavesCheckedProductsAndReturnsTheJobToTheDetailScreen() {
        TestSupport.signIn("driver1");
        PacJobDetailActivity detail = detail(13);
        for (int row = 0; row < 2; row++) { // one product checked and saved, then the other
            // Advances one second so the detail screen's action button accepts the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            detail.findViewById(R.id.btnPacjobActivity).performClick();
            IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
            // The detail screen starts the check list with request code 97.
            assertEquals(97, started.requestCode);
            PacJobProductCheckListActivity activity = Robolectric.buildActivity(PacJobProductCheckListActivity.class, started.intent).setup().get();
            // Reaches the ListView of rows by child position inside the TableView, so this depends
            // on that library's view order.
            ListView rows = (ListView) ((ViewGroup) table(activity).getChildAt(1)).getChildAt(1);
            TestSupport.waitFor(() -> rows.getChildCount() == 2);
            ((ViewGroup) rows.getChildAt(row)).getChildAt(5).performClick();
            // Saves only the product ticked on this pass.
            activity.findViewById(R.id.btnAction).performClick();
            PacJob returned = finishAfterSuccess(activity);
            // The returned job has product 1 stamped only after the second pass.
            assertEquals(row == 1, returned.getPacjobProductList().get(1).getProductPickedUpTime() != null);
            JsonArray products = backend.job(13).getAsJsonArray("pacjobProductList");
            // Product 0, saved on the first pass, keeps its stamp on the second.
            assertTrue(products.get(0).getAsJsonObject().has("productPickedUpTime"));
            assertEquals(row == 1, products.get(1).getAsJsonObject().has("productPickedUpTime"));
            // Hands the result back so the detail screen rebinds with the returned job before the
            // next pass.
            shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        }
        // With both products picked up, job 13 moves to WAIT_SHIPPING, as in the first test's
        // third case.
        assertEquals("WAIT_SHIPPING", backend.job(13).get("status").getAsString());
        TestSupport.waitFor(() -> detail.getString(R.string.pacjob_status_wait_shipping)
                .equals(((TextView) detail.findViewById(R.id.pacjobStatus)).getText().toString()));
    }

    /** As the user gets there: detail screen, its action button (check list, 97), remote scan button (94). */
    private static PacJobProductRemoteScanActivity open(int pacId) {
        PacJobDetailActivity detail = detail(pacId);
        detail.findViewById(R.id.btnPacjobActivity).performClick();
        IntentForResult checkList = shadowOf(detail).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(PacJobProductCheckListActivity.class, checkList.intent).setup().get();
        // The check list's remote scan button finishes it with a result. The detail screen
        // receives that result and starts the scan screen itself.
        list.findViewById(R.id.btnRemoteScan).performClick();
        shadowOf(detail).receiveResult(checkList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(94, scan.requestCode);
        PacJobProductRemoteScanActivity activity = Robolectric.buildActivity(PacJobProductRemoteScanActivity.class, scan.intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    private static PacJobDetailActivity detail(int pacId) {
        // Unlike the workflow test's open, which passes only an id, this detail screen gets the
        // whole fetched job wrapped under PACJOB.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class).putExtra("PACJOB", Parcels.wrap(fetchJob(pacId)));
        return Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
    }

    /** A hardware scanner: the code lands in the field, then Enter. */
    private static void type(Activity activity, String code) {
        EditText field = activity.findViewById(R.id.edtBarcode);
        field.setText(code);
        // Sends both a key down and a key up for Enter, so a listener on either action sees the
        // code.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @SuppressWarnings("unchecked")
    private static TableView<PacJobProduct> table(Activity activity) {
        return activity.findViewById(R.id.pacJobProductListTable);
    }

    /** Confirms the saved message and returns the job the screen hands back. */
    private static PacJob finishAfterSuccess(Activity activity) {
        // Polls until the latest dialog shows the success text; only then is there a positive
        // button to press.
        TestSupport.waitFor(() -> activity.getString(R.string.save_successfully).equals(TestSupport.dialogText()));
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The job the screen hands back is wrapped under the same PACJOB key the detail screen
        // uses.
        return Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("PACJOB"));
    }
}
