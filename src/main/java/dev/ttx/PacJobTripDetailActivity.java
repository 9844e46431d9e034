/*
 * Shows one trip and its jobs, then refreshes them from the server. onCreate unwraps the trip.
 * onPostCreate wires the views, shows the passed copy at once and starts the load. The load's
 * reply and a signature upload both go through setPacJobTrip, and a changed job triggers a new
 * load. setPacJobTrip keeps the activity, the button manager and the list in step: the manager
 * gets the new trip and re-applies its buttons, then the views are redrawn. pacJobList is the
 * adapter's backing list and is refilled in place on each display.
 */
package dev.ttx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.common.activity.InitialActivity;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.manager.PacJobTripButtonManager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Shows a trip ("PACJOB_TRIP") loaded from the server with its jobs; a tapped job opens its detail
 * on the trip path. The back and signature buttons are run by PacJobTripButtonManager.
 */
public class PacJobTripDetailActivity extends InitialActivity {
    /**
     * Only a RESULT_OK for this request code triggers a reload.
     */
    private static final int REQUEST_PACJOB_DETAIL = 99;

    private PacJobTrip pacJobTrip;
    /**
     * Final and given to the ArrayAdapter, so displayData clears and refills it; a new list object
     * would leave the adapter showing the old one.
     */
    private final List<PacJob> pacJobList = new ArrayList<>();

    private TextView pacjobTripNo, pacjobTripStatus;
    private ListView pacjobTripJobList;
    private Button btnBack, btnSignature;

    private PacJobTripButtonManager buttonManager;
    private PacJobTripJobAdapter pacJobTripJobAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pac_job_trip_detail);
        pacJobTrip = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB_TRIP"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initInstance();
        displayData();
        loadPacJobTrip();
    }

    private void initInstance() {
        pacjobTripNo = findViewById(R.id.pacjobTripNo);
        pacjobTripStatus = findViewById(R.id.pacjobTripStatus);
        pacjobTripJobList = findViewById(R.id.pacjobTripJobList);
        btnBack = findViewById(R.id.btnBack);
        btnSignature = findViewById(R.id.btnSignature);

        pacJobTripJobAdapter = new PacJobTripJobAdapter();
        pacjobTripJobList.setAdapter(pacJobTripJobAdapter);
        pacjobTripJobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto pacJobList, the same list the adapter shows.
                openPacJobDetail(pacJobList.get(position));
            }
        });

        // Created with the incoming trip; setPacJobTrip later hands it each newer trip.
        buttonManager = new PacJobTripButtonManager(this, pacJobTrip);
        buttonManager.setBtnBack(btnBack);
        buttonManager.setBtnSignature(btnSignature, new PacJobTripButtonManager.OnUploadSignatureSuccess() {
            @Override
            public void uploadSuccess(PacJobTrip trip) {
                setPacJobTrip(trip);
            }
        });
        // Applies the button state for the passed-in trip before any server data arrives.
        buttonManager.manipulate();
    }

    private void setPacJobTrip(PacJobTrip trip) {
        pacJobTrip = trip;
        // The manager gets the new trip before manipulate runs again, so the buttons follow the
        // new state.
        buttonManager.setPacJobTrip(trip);
        buttonManager.manipulate();
        displayData();
    }

    private void displayData() {
        pacjobTripNo.setText(BeanUtils.isNotEmpty(pacJobTrip.getRtNo()) ? pacJobTrip.getRtNo() : "-");
        // The name() of the status code is the key into the label map built for the spinner, so
        // this text matches the spinner's label for that status.
        pacjobTripStatus.setText(DataUtils.getPacJobTripStatusListForSpinner(this).get(DataUtils.getPacJobTripStatusCode(pacJobTrip).name()));

        pacJobList.clear();
        // A trip with no job list shows an empty list.
        if (pacJobTrip.getPacjobList() != null) {
            pacJobList.addAll(pacJobTrip.getPacjobList());
        }
        pacJobTripJobAdapter.notifyDataSetChanged();
    }

    private void loadPacJobTrip() {
        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);
        // Only the trip's rt id is sent; the passed-in copy serves for the id and the first
        // display.
        ApiRequester.Request(ApiRequester.getService().getPacJobTripDetailById(pacJobTrip.getRtId()), PacJobTrip.class, new ResponseAsyncListener<PacJobTrip>() {
            @Override
            public void OnSuccess(PacJobTrip response) {
                DialogUtils.dismissProgressDialog();
                // A null reply leaves the current trip on screen; only the dialog is dismissed.
                if (response != null) {
                    setPacJobTrip(response);
                }
            }

            @Override
            public void OnError(String errorMessage) {
                DialogUtils.dismissProgressDialog();
                // On error the passed-in or last loaded trip stays shown.
                DialogUtils.showAlertDialog(PacJobTripDetailActivity.this, getString(R.string.title_error), errorMessage);
            }

            @Override
            public void OnFailure(String errorMessage, Throwable throwable) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobTripDetailActivity.this, getString(R.string.title_error), errorMessage);
            }
        });
    }

    private void openPacJobDetail(PacJob pacJob) {
        Bundle bundle = new Bundle();
        // The job is opened in trip mode with its id, the whole trip and the trip's status code.
        bundle.putBoolean("PACJOB_IS_FROM_TRIP", true);
        bundle.putInt("PACJOB_ID", pacJob.getPacId());
        bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(pacJobTrip));
        bundle.putSerializable("PACJOB_TRIP_STATUS", DataUtils.getPacJobTripStatusCode(pacJobTrip));
        // Started for a result so that onActivityResult can reload the trip afterwards.
        AppUtils.startNewActivityWithResult(this, PacJobDetailActivity.class, bundle, REQUEST_PACJOB_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A job may have changed, and with it the trip's working jobs.
        if (requestCode == REQUEST_PACJOB_DETAIL && resultCode == RESULT_OK) {
            loadPacJobTrip();
        }
    }

    /** One row per job: transport order no, order no and status. */
    private class PacJobTripJobAdapter extends ArrayAdapter<PacJob> {
        PacJobTripJobAdapter() {
            super(PacJobTripDetailActivity.this, 0, pacJobList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; inflating with parent and false gives the
            // row its layout params without attaching it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.adapter_pac_job_trip_detail_job, parent, false);
            PacJob pacJob = getItem(position);
            TextView transportOrderNo = view.findViewById(R.id.pacjobTransportOrderNo);
            TextView orderNo = view.findViewById(R.id.pacjobOrderNo);
            TextView status = view.findViewById(R.id.titlePacJobStatus);
            transportOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
            orderNo.setText(BeanUtils.isNotEmpty(pacJob.getOrderNo()) ? pacJob.getOrderNo() : "-");
            // DataUtils sets both the status text and its style from the job.
            DataUtils.setPacJobStatusTextViewStyle(getContext(), status, pacJob);
            return view;
        }
    }
}
