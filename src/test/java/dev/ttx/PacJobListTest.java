/*
 * Drives the job list adapter, the job filter dialog, the job picker row and the scan result
 * dialog inside Robolectric, against a backend started fresh for each test. openList binds a
 * PacJobListAdapter over the shared jobs list in a bare host activity and wires an endless scroll
 * listener to load. load fetches a page with the filter values kept in shared preferences and
 * appends it on the main thread. card and text return null until the RecyclerView has bound a
 * holder at a position, so every wait calls frame() to run queued main-looper work before it
 * checks.
 */
package dev.ttx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import dev.ttx.adapter.PacJobListAdapter;
import dev.ttx.adapter.PacJobSelectAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.customresponse.PacJobList;
import dev.ttx.common.listeners.EndlessRecyclerOnScrollListener;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.dialog.FilterPacJobDialog;
import dev.ttx.dialog.ScanFindProductResultDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PacJobListTest {
    /**
     * A new server for each test. Tests edit its JSON through data() and job() to shape what the
     * app fetches next, and they read saved results back from it.
     */
    private BackendServer backend;
    /**
     * Shared by the adapter and load: pages are appended here and the adapter reads the list
     * itself, so a test can replace an element and call notifyDataSetChanged to rebind. JUnit
     * builds a new instance for each test method, so the list starts empty every time.
     */
    private final List<PacJob> jobs = new ArrayList<>();
    /**
     * Set by openList, together with list; tests that never open the list leave both null.
     */
    private PacJobListAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void driverSeesCardsPagesOnScrollAndChecksInFromACard() {
        TestSupport.signIn("driver1");
        openList();
        // openList has already waited for this first page of ten.
        assertEquals(10, jobs.size());
        // Cards run from the highest id down: position 0 is job 14, so position 8 is job 6 and
        // position 10 is job 4.
        assertEquals("SHP-0014", text(0, R.id.pacjobShipmentNo));
        assertEquals("15/05/2024 14:00", text(0, R.id.pacjobTimeShipping));

        // Bringing the last cards of page one into view makes the endless listener ask for page
        // two. The wait then needs four more jobs, 14 in all.
        list.scrollToPosition(8);
        TestSupport.waitFor(() -> frame() && jobs.size() == 14);
        // Position 10 is the first job of page two, which continues the descending ids at 4.
        assertEquals(4, jobs.get(10).getPacId());

        // job 6 (WAIT_SHIPPING) offers its first breakpoint; checking in moves the card to the next one
        assertEquals("Bang Na toll gate", text(8, R.id.pacjobNextBreakPoint));
        View checkIn = card(8).findViewById(R.id.btnPacJobCheckIn);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        // The check-in request is asynchronous, so the card only shows the next breakpoint after
        // the answer arrives and the adapter rebinds it.
        checkIn.performClick();
        TestSupport.waitFor(() -> frame() && "Rama 9 junction".equals(text(8, R.id.pacjobNextBreakPoint)));
        // The backend must hold a checkInDate on the first breakpoint of the first direction,
        // which is the breakpoint the card offered.
        assertNotNull(backend.job(6).getAsJsonArray("pacjobDirection").get(0).getAsJsonObject()
                .getAsJsonArray("directionList").get(0).getAsJsonObject().get("checkInDate"));
    }

    @Test
    public void hubUserSeesTheVehiclesLastAddressLoadedOncePerImei() {
        TestSupport.signIn("hub1");
        openList();
        // Card 2 has to be bound before its vehicle address is requested, so the wait below covers
        // both the layout and the answer.
        list.scrollToPosition(2);
        TestSupport.waitFor(() -> frame() && "Silom Rd, Bang Rak, Bangkok 10500".equals(text(2, R.id.pacjobVehicleLastAddress)));

        // later cards of the same vehicle reuse that address instead of asking again
        backend.data().getAsJsonArray("vehicles").get(0).getAsJsonObject().addProperty("lastAddress", "Moved");
        // Card 9 belongs to the same vehicle as card 2.
        list.scrollToPosition(9);
        // The wait ends when the dash placeholder is gone. The value must then be the old address,
        // which proves no new request read the changed backend data.
        TestSupport.waitFor(() -> frame() && !"-".equals(text(9, R.id.pacjobVehicleLastAddress)));
        assertEquals("Silom Rd, Bang Rak, Bangkok 10500", text(9, R.id.pacjobVehicleLastAddress));
    }

    @Test
    public void vehicleWithoutAnAddressShowsADashAndIsNotReboundOnAndOn() {
        // Every vehicle gets an empty address, so each answer has nothing to show.
        backend.data().getAsJsonArray("vehicles").forEach(v -> v.getAsJsonObject().addProperty("lastAddress", ""));
        TestSupport.signIn("hub1");
        openList();
        // A one-element array, so the anonymous observer can increment a captured variable.
        int[] changes = {0};
        // Every notifyDataSetChanged reaches onChanged. If the adapter rebinds on each empty
        // answer, the count passes nine, and the assertion throws inside the callback and fails
        // the test.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // the answer and the cache rebind the cards a few times, not without end
                assertTrue(++changes[0] < 10);
            }
        });
        list.scrollToPosition(2);
        // frame() always returns true, so it sits in the condition only for its side effect. The
        // final call gives the card one more pass to bind the address the job now holds.
        TestSupport.waitFor(() -> frame() && jobs.get(2).getVehicleLastAddress() != null && frame());
        // An empty address is shown as a dash.
        assertEquals("-", text(2, R.id.pacjobVehicleLastAddress));
    }

    @Test
    public void reusedCardShowsTheCustomerNameAndNoZoneOfTheJobBefore() {
        TestSupport.signIn("driver1");
        openList();
        assertEquals("Ekkachai Thong", text(0, R.id.pacjobLocationShipping));
        // job 13 without a contact name and without a delivery zone (type 1) takes the first card
        backend.job(13).remove("contactName");
        backend.job(13).getAsJsonArray("pacjobZone").remove(1);
        // TestSupport.fetchJob loads job 13 after the edits, and putting it at position 0 makes
        // the already bound first card rebind with the new data.
        jobs.set(0, TestSupport.fetchJob(13));
        adapter.notifyDataSetChanged();
        TestSupport.waitFor(() -> frame() && "SHP-0013".equals(text(0, R.id.pacjobShipmentNo)));
        assertEquals("Dara Kaew", text(0, R.id.pacjobContract));
        // Without a contact name or a delivery zone, both fields fall back to a dash instead of
        // keeping job 14's text.
        assertEquals("-", text(0, R.id.pacjobLocationShipping));
        assertEquals("-", text(0, R.id.pacjobTimeShipping));
    }

    @Test
    public void jobFilterStoresAndClearsItsValues() {
        // This test needs no list, so the host is used only as the dialog's context.
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().get();
        // Counts how often the dialog's confirm callback runs.
        int[] confirmed = {0};
        FilterPacJobDialog filter = new FilterPacJobDialog(host, () -> confirmed[0]++);
        filter.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.filterText);
        Spinner status = dialog.findViewById(R.id.statusListSpinner);
        text.setText("0007");
        // Position 5 of the status spinner is stored as WAIT_SHIPPING, as the assertion below
        // shows.
        status.setSelection(5);
        // The close button stores the values and calls the callback once.
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals(1, confirmed[0]);
        assertEquals("0007", pref("TEXT"));
        assertEquals("WAIT_SHIPPING", pref("STATUS"));
        // The dates are stored as the text the fields show, whatever the dialog filled in there.
        assertEquals(((EditText) dialog.findViewById(R.id.receiveDateFrom)).getText().toString(), pref("RECEIVE_DATE_FROM"));
        assertEquals(((EditText) dialog.findViewById(R.id.receiveDateTo)).getText().toString(), pref("RECEIVE_DATE_TO"));

        // Showing the same dialog again must restore the stored selection.
        filter.show();
        assertEquals(5, status.getSelectedItemPosition());
        // Clearing removes all four keys, so pref reads null, and it resets the text field and the
        // spinner to position 0.
        dialog.findViewById(R.id.btnClear).performClick();
        assertNull(pref("TEXT"));
        assertNull(pref("STATUS"));
        assertNull(pref("RECEIVE_DATE_FROM"));
        assertNull(pref("RECEIVE_DATE_TO"));
        assertEquals("", text.getText().toString());
        assertEquals(0, status.getSelectedItemPosition());
    }

    @Test
    public void pickerAndScanResultShowAJobAndTheResultOpensItsDetail() {
        TestSupport.signIn("driver1");
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().get();
        PacJob[] job = {null};
        // The job comes through the app's own ApiRequester, so the picker and the dialog get the
        // model exactly as the app parses it.
        ApiRequester.Request(ApiRequester.getService().getPacJobDetail(6), PacJob.class, new ResponseAsyncListener<PacJob>() {
            public void OnSuccess(PacJob response) {
                job[0] = response;
            }

            public void OnError(String message) {
            }

            public void OnFailure(String message, Throwable t) {
            }
        });
        TestSupport.waitFor(() -> job[0] != null);

        // With a null convertView the adapter inflates a new row. The ListView serves only as the
        // parent for the row's layout.
        View row = new PacJobSelectAdapter(host, Collections.singletonList(job[0])).getView(0, null, new ListView(host));
        assertEquals("TO-2405-0006", ((TextView) row.findViewById(R.id.pacjobTransportOrderNo)).getText().toString());
        assertEquals("Khun Boonmee", ((TextView) row.findViewById(R.id.pacjobCustomer)).getText().toString());
        assertEquals("99/6 Sukhumvit Rd, Khlong Toei, Bangkok 10110", ((TextView) row.findViewById(R.id.pacjobCustomerAddress)).getText().toString());

        // The dialog gets the found job and the scanned product code.
        new ScanFindProductResultDialog(host, job[0], "P06-1").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("TO-2405-0006", ((TextView) dialog.findViewById(R.id.pacjobNo)).getText().toString());
        assertEquals("Boonmee Chaiyo", ((TextView) dialog.findViewById(R.id.pacjobLocationShipping)).getText().toString());
        // The detail button must dismiss the dialog and start PacJobDetailActivity with the job
        // wrapped under PACJOB and FROM_SCAN set.
        dialog.findViewById(R.id.btnDetail).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PacJobDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, ((PacJob) Parcels.unwrap(intent.getParcelableExtra("PACJOB"))).getPacId());
        assertTrue(intent.getBooleanExtra("FROM_SCAN", false));
    }

    /** A job list screen in the plain host: PacJobListAdapter fed page by page, more on scroll. */
    private void openList() {
        // visible() attaches the window, so the RecyclerView lays out and binds cards that card()
        // can find.
        RecyclerHostActivity host = Robolectric.buildActivity(RecyclerHostActivity.class).setup().visible().get();
        list = host.recyclerView;
        adapter = new PacJobListAdapter(host, jobs);
        list.setAdapter(adapter);
        // The listener's onLoadMore supplies the next page numbers after page 1, which load(1)
        // requests directly below.
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                load(page);
            }
        });
        load(1);
        TestSupport.waitFor(() -> frame() && jobs.size() == 10);
        // One more frame lays out the cards bound by the last notify before any test reads them.
        frame();
    }

    /** Asks for a page with the filter the job filter dialog stored, as a list screen does. */
    private void load(int page) {
        SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance();
        // These are the four keys FilterPacJobDialog writes, read with the same names as pref
        // builds; a cleared filter sends nulls. The two nulls after them are left unset.
        ApiRequester.getService().getPacJobList(prefs.getStringPreferences("dev.ttx.FILTER_PACJOB_TEXT"),
                prefs.getStringPreferences("dev.ttx.FILTER_PACJOB_STATUS"),
                prefs.getStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_FROM"),
                prefs.getStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_TO"), null, null, page)
                .enqueue(new Callback<PacJobList>() {
                    @Override
                    public void onResponse(Call<PacJobList> call, Response<PacJobList> response) {
                        // post puts the append on the main looper queue, so it runs only when the
                        // test idles the looper, for example through frame().
                        list.post(() -> {
                            jobs.addAll(response.body().getData());
                            adapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onFailure(Call<PacJobList> call, Throwable t) {
                    }
                });
    }

    /** Lets the screen draw a frame (layout and binding). */
    private static boolean frame() {
        // Robolectric keeps the main looper paused; advancing its clock by 20 ms runs the posted
        // tasks and layout passes due in that window. It returns true so it can be chained with &&
        // inside waitFor conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private View card(int position) {
        // Returns null when no holder is bound at that position, for example when it is scrolled
        // out of view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(int position, int id) {
        View card = card(position);
        // A missing card gives null, so waits that compare a literal with equals stay false
        // without throwing.
        return card == null ? null : ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        // The same prefix load uses to read the filter.
        return SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_PACJOB_" + key);
    }
}
