/*
 * Binds job records to list rows and wires each row's buttons and links to dialogs, Google Maps
 * launches and a PacJobButtonManager created for that row. Binding fills the job fields and picks
 * a single- or multi-destination layout. For users who are not drivers it also shows the vehicle,
 * driver, last known address and distance. A missing vehicle address is looked up later through
 * LoadLastAddressAsync, which caches results by vehicle IMEI in vehicleLastAddressMap, writes them
 * onto the job and rebinds. Callbacks from the button and zone managers go to updatePacJob, which
 * copies changed fields onto the matching job in pacJobList and redraws the list.
 */
package dev.ttx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import dev.ttx.R;
import dev.ttx.adapter.base.FooterLoaderAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.api.model.PacJobDirectionList;
import dev.ttx.api.model.PacJobRejectRemark;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.api.model.VehicleLastAddress;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.listeners.OnPacJobDataChangedListener;
import dev.ttx.manager.PacJobButtonManager;
import dev.ttx.manager.PacJobZoneMenuManager;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.googlemap.GoogleMapManager;
import dev.ttx.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacJobListAdapter extends FooterLoaderAdapter<PacJob> {
    /**
     * Starts as an empty list so getItem and updatePacJob have a list even when the constructor
     * receives null; otherwise it is replaced by the caller's list, which stays shared with the
     * caller.
     */
    private List<PacJob> pacJobList = new ArrayList<>();
    /**
     * Handed by reference to each row's PacJobButtonManager at bind time, so
     * setPacJobRejectRemarkList reaches only rows bound afterwards.
     */
    private List<PacJobRejectRemark> pacJobRejectRemarkList = new ArrayList<>();
    /**
     * Cache of fetched vehicle addresses keyed by vehicle IMEI, filled by LoadLastAddressAsync and
     * emptied by clearLastAddressMap.
     */
    private Map<String, VehicleLastAddress> vehicleLastAddressMap = new HashMap<>();
    private LayoutInflater inflater;
    private AppCompatActivity activity;
    private UserManager userManager;

    private int flag;

    /**
     * A null list keeps the empty default; a non-null list is stored as is, so later changes the
     * caller makes to it are what getItem and updatePacJob see. The same list goes to setItems,
     * which keeps the base adapter and this class working on one list.
     */
    public PacJobListAdapter(AppCompatActivity activity, List<PacJob> pacJobList) {
        super(activity);
        if (pacJobList != null) {
            this.pacJobList = pacJobList;
        }
        this.activity = activity;
        userManager = UserManager.getInstance();
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        setItems(this.pacJobList);
    }

    /**
     * Inflates the row layout with the parent's own context and attachToRoot false, which leaves
     * attaching the view to the RecyclerView.
     */
    @Override
    public PacJobListViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pac_job, parent, false);
        return new PacJobListViewHolder(view);

    }

    /**
     * Fills one row in fixed sections: job fields, location block, shipping info, customer data,
     * then buttons and breakpoint. Most sections set both the shown and the hidden state of their
     * views, because a recycled holder would otherwise keep another job's text, listeners or
     * visibility. Holders of any other type are left untouched.
     */
    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String status = "-";
        if (holder instanceof PacJobListViewHolder) {
            PacJobListViewHolder viewHolder = (PacJobListViewHolder) holder;
            PacJob pacJob = this.getItem(position);
            // The status code is derived once here and then drives the address, distance and
            // breakpoint sections below.
            PacJobStatusCode pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);

            // set text field
            viewHolder.pacjobShipmentNo.setText(BeanUtils.isNotEmpty(pacJob.getShipmentNo()) ? pacJob.getShipmentNo() : "-");
            // Each empty field shows "-" instead of staying blank.
            viewHolder.pacjobWorkTypeName.setText(BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-");

            viewHolder.pacjobVendorInv.setText(BeanUtils.isNotEmpty(pacJob.getVendorInv()) ? pacJob.getVendorInv() : "-");
            viewHolder.pacjobTtxTripNo.setText(BeanUtils.isNotEmpty(pacJob.getRtNo()) ? pacJob.getRtNo() : "-");

            viewHolder.pacjobDeliverNo.setText(BeanUtils.isNotEmpty(pacJob.getRtRefNo()) ? pacJob.getRtRefNo() : "-");
            viewHolder.pacjobVendorSite.setText(BeanUtils.isNotEmpty(pacJob.getVendorSite()) ? pacJob.getVendorSite() : "-");

            // Status text and its styling are delegated to DataUtils, which is given the whole
            // job.
            DataUtils.setPacJobStatusTextViewStyle(activity, viewHolder.pacjobStatus, pacJob);

            // These two values feed the distance line in the shipping section and stay null when
            // no zone supplies them.
            String zonePoint = null;
            String zoneName = null;

            // section for location(services), location icon
            if (pacJob.isMultiDest()) {
                /*
                 * if job type is multiDestination
                 * - using RecyclerView to represent service list by location
                 * */
                viewHolder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));
                // Only one of the two location containers is visible at a time, chosen again on
                // every bind.
                viewHolder.locationContainerForOneDest.setVisibility(View.GONE);
                viewHolder.locationContainerForMultiDest.setVisibility(View.VISIBLE);

                // A fresh LocationAdapter is built on every bind. Its data changes come back
                // through OnPacJobDataChanged into updatePacJob.
                LocationAdapter locationAdapter = new LocationAdapter(activity, pacJob);
                locationAdapter.setOnPacJobDataChangedListener(new OnPacJobDataChanged());
                viewHolder.pacJobLocationList.setAdapter(locationAdapter);

                // The zone returned here, if any, supplies the point and name that the distance
                // line measures to and quotes.
                PacJobZone nextZone = DataUtils.findNextUnSignaturedZone(pacJob.getPacjobZone(), 1);
                if (BeanUtils.isNotEmpty(nextZone)) {
                    zonePoint = nextZone.getZonePoint();
                    zoneName = nextZone.getZoneName();
                }

            } else {
                viewHolder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));
                viewHolder.locationContainerForOneDest.setVisibility(View.VISIBLE);
                viewHolder.locationContainerForMultiDest.setVisibility(View.GONE);

                // A job without a zone of type 1 shows "-" and no menu, not a reused row's zone.
                viewHolder.pacjobLocationShipping.setText("-");
                viewHolder.pacjobTimeShipping.setText("-");
                viewHolder.btnMenuPacJobLocationShipping.setOnClickListener(null);
                viewHolder.pacjobLocationShippingDriverRemark.setText(null);
                viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.GONE);

                // Only zones of type 1 fill the shipping label, time, menu and remark. If there
                // are several, the last one wins because each overwrites the same views.
                if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                    for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pacJobZone)) {
                            if (pacJobZone.getZoneType() == 1) {
                                viewHolder.pacjobLocationShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                                // The zone time is shown in dd/MM/yyyy HH:mm format, and a missing
                                // date shows "-".
                                viewHolder.pacjobTimeShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ? DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : "-");
                                zonePoint = pacJobZone.getZonePoint();

                                // The menu listener holds this job and this zone, so the zone menu
                                // acts on the zone shown in this row.
                                viewHolder.btnMenuPacJobLocationShipping.setOnClickListener(new OnClickPacJobZoneMenu(pacJob, pacJobZone, new OnPacJobDataChanged()));

                                if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())) {
                                    viewHolder.pacjobLocationShippingDriverRemark.setText(pacJobZone.getZoneDriverRemark());
                                    viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.pacjobLocationShippingDriverRemark.setText(null);
                                    viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Read back from the label after each zone, so after the loop zoneName is
                        // the last type-1 zone's name. It is "-" when there is no such zone or its
                        // name is empty, and the distance text then quotes that "-".
                        zoneName = viewHolder.pacjobLocationShipping.getText().toString();
                    }
                }

                // Hub users get the shipping-zone menu button hidden in single-destination rows.
                if (UserManager.getInstance().isHubUser()) {
                    viewHolder.btnMenuPacJobLocationShipping.setVisibility(View.GONE);
                }

            }


            // section for shipping info
            if (!userManager.isDriver()) {
                // Vehicle and driver names fall back to "-" the same way as the job fields.
                viewHolder.pacjobVehicle.setText(BeanUtils.isNotEmpty(pacJob.getObjectName()) ? pacJob.getObjectName() : "-");
                viewHolder.pacjobDriver.setText(BeanUtils.isNotEmpty(pacJob.getObjectDriverName()) ? pacJob.getObjectDriverName() : "-");
                viewHolder.shippingInfoContainer.setVisibility(View.VISIBLE);

                // The stored address is shown only while the job is still active (not closed,
                // finished or cancelled) and both its address text and its coordinates are
                // non-empty; the map button opens those coordinates.
                if (BeanUtils.isNotEmpty(pacJob.getVehicleLastAddress()) &&
                        !(pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CANCELLED)
                        && !TextUtils.isEmpty(pacJob.getVehicleLastAddress().getAddress()) && !TextUtils.isEmpty(pacJob.getVehicleLastAddress().getLatLng())) {
                    viewHolder.pacjobVehicleLastAddress.setText(pacJob.getVehicleLastAddress().getAddress());
                    viewHolder.btnPacJobGoToVehicleLastAddress.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getVehicleLastAddress().getLatLng()));
                    viewHolder.btnPacJobGoToVehicleLastAddress.setVisibility(View.VISIBLE);
                    viewHolder.vehicleLastAddressContainer.setVisibility(View.VISIBLE);
                } else {
                    // Without a usable address the row shows "-" and no map button; for active
                    // jobs the lookup posted below may fill it in later.
                    viewHolder.vehicleLastAddressContainer.setVisibility(View.VISIBLE);
                    viewHolder.pacjobVehicleLastAddress.setText("-");
                    viewHolder.btnPacJobGoToVehicleLastAddress.setOnClickListener(null);
                    viewHolder.btnPacJobGoToVehicleLastAddress.setVisibility(View.GONE);

                    if (!(pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CANCELLED)) {
                        // post queues the lookup on the UI thread to run after this bind returns,
                        // so notifyDataSetChanged is never called from inside binding. The
                        // runnable keeps the bind-time position and re-reads the job at that
                        // position when it runs.
                        viewHolder.pacjobVehicleLastAddress.post(new LoadLastAddressAsync(activity, position));
                    } else {
                        // Ended jobs hide the whole address block instead of showing "-".
                        viewHolder.vehicleLastAddressContainer.setVisibility(View.GONE);
                    }

                }

                // The distance line appears only for jobs waiting to be received or waiting to
                // ship.
                if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {

                    viewHolder.driverDistanceRemainContainer.setVisibility(View.VISIBLE);

                    String to = "";
                    String distance = "";
                    // For WAIT_RECEIVE both strings stay empty, so no distance is computed and the
                    // line is built from the empty distance and destination.
                    if (pacJobStatusCode != PacJobStatusCode.WAIT_RECEIVE) {
                        to = activity.getString(R.string.location_shipping) + " " + zoneName;
                        distance = DataUtils.calculateDistanceBetweenPoint(activity, pacJob.getObjectLastPosition(), zonePoint);
                    }

                    // An unresolvable distance shows only the error text and removes the map
                    // button. Otherwise, with zoneName "Depot", the text becomes the computed
                    // distance, the title_to string, the location_shipping string and "Depot",
                    // plus a second line with the last update time when one is known.
                    if (distance.equals(activity.getString(R.string.error_cannot_find_address))) {
                        viewHolder.pacjobDriverDistanceRemain.setText(distance);
                        viewHolder.btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        viewHolder.btnPacJobGoToVehicleLocation.setVisibility(View.GONE);
                    } else {
                        distance += " " + activity.getString(R.string.title_to) + " " + to;
                        // A formatting failure is caught, so the row still shows the distance,
                        // just without the last-update line.
                        try {
                            if (BeanUtils.isNotNull(pacJob.getObjectLastTime())) {
                                distance += "\n(" + activity.getString(R.string.title_last_update) + " " + DateUtils.formatDate(pacJob.getObjectLastTime(), "dd/MM/yyyy HH:mm:ss") + ") ";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewHolder.pacjobDriverDistanceRemain.setText(distance);
                        // This map button centres on the vehicle's last position, not on the
                        // destination zone.
                        viewHolder.btnPacJobGoToVehicleLocation.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getObjectLastPosition()));
                        viewHolder.btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                    }


                } else {
                    viewHolder.driverDistanceRemainContainer.setVisibility(View.GONE);
                }

            } else {
                // Drivers see no vehicle, driver, address or distance data.
                viewHolder.shippingInfoContainer.setVisibility(View.GONE);
            }

            // section for destination info
            if (pacJob.getJobMode() == 3) {
                // Job mode 3 has no customer block. Its text and phone listener are cleared so
                // that a reused row keeps no stale contact.
                viewHolder.pacjobContract.setText("-");
                viewHolder.pacjobTel.setText("-");
                viewHolder.pacjobTel.setOnClickListener(null);
                viewHolder.customerDataContainer.setVisibility(View.GONE);
            } else {
                viewHolder.customerDataContainer.setVisibility(View.VISIBLE);
                // The contact name wins. Otherwise the customer's first and last names are joined,
                // with a space only when both exist: first "A" and last "B" give "A B", and only
                // last "B" gives "B".
                String customerName = "";
                if (BeanUtils.isNotEmpty(pacJob.getContactName())) {
                    customerName = pacJob.getContactName();
                } else if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                    PacJobCustomer pacJobCustomer = pacJob.getPacjobCustomer();
                    StringBuilder sb = new StringBuilder();
                    if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerFirstName()))
                        sb.append(pacJobCustomer.getCustomerFirstName());
                    if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerLastName())) {
                        if (sb.length() > 0)
                            sb.append(" ");

                        sb.append(pacJobCustomer.getCustomerLastName());
                    }

                    customerName = sb.toString();
                }
                viewHolder.pacjobContract.setText(BeanUtils.isNotEmpty(customerName) ? customerName : "-");
                if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                    // The number is underlined to mark it as tappable; OnClickTel asks for
                    // confirmation before handing it on.
                    SpannableString sString = new SpannableString(!TextUtils.isEmpty(pacJob.getContactTel()) ? pacJob.getContactTel() : status);
                    sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
                    viewHolder.pacjobTel.setText(sString);

                    viewHolder.pacjobTel.setOnClickListener(new OnClickTel(pacJob));


                } else {
                    viewHolder.pacjobTel.setText("-");
                    viewHolder.pacjobTel.setOnClickListener(null);
                }

            }


            // A new PacJobButtonManager is created on each bind and wired to this row's buttons.
            // Its three callbacks all end in updatePacJob.
            PacJobButtonManager buttonManager = new PacJobButtonManager(activity, pacJob);
            buttonManager.setBtnAction(viewHolder.btnPacjobActivity);
            buttonManager.setBtnCheckIn(viewHolder.btnPacJobCheckIn);
            buttonManager.setBtnDetail(viewHolder.btnPacJobDetail);

            buttonManager.setOnUploadSignatureSuccess(new OnUploadSignatureSuccessAdapter());
            buttonManager.setOnCheckedInSuccess(new OnCheckedInSuccess());
            buttonManager.setOnPacJobDataChangedListener(new OnPacJobDataChange());
            // The remark list is passed by reference, so replacing it through
            // setPacJobRejectRemarkList affects only managers created afterwards.
            buttonManager.setPacJobRejectRemarkList(pacJobRejectRemarkList);


            // The null check lets the bind run with a row layout that has no breakpoint container.
            if (viewHolder.breakPointContainer != null) {
                if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {

                    // Only the first direction entry's list is searched for the nearest breakpoint
                    // not yet checked in.
                    if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection()) && BeanUtils.isNotEmpty(pacJob.getPacjobDirection().get(0))) {
                        PacJobDirectionList nearestUnCheckInBreakPoint = DataUtils.findNearestUnCheckInBreakPoint(pacJob.getPacjobDirection().get(0).getDirectionList());
                        if (BeanUtils.isNotNull(nearestUnCheckInBreakPoint)) {

                            // The breakpoint is handed to the manager before manipulate runs, so
                            // the check-in button can act on it.
                            buttonManager.setBreakpointToCheckIn(nearestUnCheckInBreakPoint);
                            // The label falls back to the raw coordinates when the breakpoint has
                            // no address.
                            SpannableString sString = new SpannableString(!TextUtils.isEmpty(nearestUnCheckInBreakPoint.getDirectionAddress()) ? nearestUnCheckInBreakPoint.getDirectionAddress() : nearestUnCheckInBreakPoint.getDirectionLatLng());
                            sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
                            viewHolder.pacjobNextBreakPoint.setText(sString);
                            viewHolder.pacjobNextBreakPoint.setOnClickListener(new OnClickNextBreakPointListener(nearestUnCheckInBreakPoint));
                            viewHolder.breakPointContainer.setVisibility(View.VISIBLE);

                        } else {
                            viewHolder.breakPointContainer.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.breakPointContainer.setVisibility(View.GONE);
                    }

                } else {
                    viewHolder.breakPointContainer.setVisibility(View.GONE);
                }
            }

            // Called last, once all buttons, callbacks and any breakpoint have been set on the
            // manager.
            buttonManager.manipulate();

        }
    }


    /**
     * Reads straight from pacJobList, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public PacJob getItem(int position) {
        return pacJobList.get(position);
    }

    public List<PacJobRejectRemark> getPacJobRejectRemarkList() {
        return pacJobRejectRemarkList;
    }

    /**
     * Takes effect only for rows bound after the call; managers that already exist keep the old
     * list.
     */
    public void setPacJobRejectRemarkList(List<PacJobRejectRemark> pacJobRejectRemarkList) {
        this.pacJobRejectRemarkList = pacJobRejectRemarkList;
    }


    /**
     * Only the IMEI cache is cleared. Addresses already copied onto jobs stay, so those rows keep
     * showing them without a new request.
     */
    public void clearLastAddressMap() {
        if (vehicleLastAddressMap != null) {
            vehicleLastAddressMap.clear();
        }

    }


    /**
     * Returns the position itself as the id, so ids follow list order rather than job identity.
     */
    @Override
    public long getItemById(int position) {
        return position;
    }

    /**
     * Runnable posted from binding to fill a row's vehicle address, first from the IMEI cache and
     * otherwise from the server.
     */
    class LoadLastAddressAsync implements Runnable {

        private Activity activity;
        private int position;

        public LoadLastAddressAsync(Activity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        /**
         * Exceptions from the lookup, such as a position no longer in the list, are printed and
         * sent to Crashlytics instead of reaching the UI thread.
         */
        @Override
        public void run() {

            try {
                // The cache is keyed by vehicle IMEI, so jobs sharing a vehicle reuse one fetched
                // address. A cache hit the job does not hold yet is copied onto it and rebinds, and
                // the rebind then takes the branch that shows the address (or "-" without one).
                if (BeanUtils.isNotEmpty(vehicleLastAddressMap.get(getItem(position).getObjectIMEI()))) {
                    // Reference comparison: once the cached object is set on the job, the lookup
                    // posted by the rebind finds the same object and stops, so rebinding does not
                    // repeat without end.
                    if (getItem(position).getVehicleLastAddress() != vehicleLastAddressMap.get(getItem(position).getObjectIMEI())) {
                        getItem(position).setVehicleLastAddress(vehicleLastAddressMap.get(getItem(position).getObjectIMEI()));
                        notifyDataSetChanged();
                    }

                } else
                    findLastAddress();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        /**
         * Requests the address by the job's IMEI; a job without an IMEI makes no request and keeps
         * "-". Until a response arrives, each bind of a row without a cached address posts another
         * request.
         */
        private void findLastAddress() throws Exception {
            PacJob pacJob = getItem(position);
            if (BeanUtils.isNotEmpty(pacJob) && !TextUtils.isEmpty(pacJob.getObjectIMEI())) {

                ApiRequester.Request(ApiRequester.getService().getLastAddressByIMEI(pacJob.getObjectIMEI()),
                        VehicleLastAddress.class, new ResponseAsyncListener<VehicleLastAddress>() {
                            @Override
                            public void OnSuccess(VehicleLastAddress response) {
                                try {
                                    if (response != null && getItem(position) != null) {
                                        // The response is cached under the IMEI of the job found
                                        // at this position when the response arrives, and then set
                                        // on that job before the list redraws.
                                        vehicleLastAddressMap.put(getItem(position).getObjectIMEI(), response);
                                        getItem(position).setVehicleLastAddress(response);
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }

                            // Errors and failures are ignored, so the row keeps "-" until a later
                            // bind tries again.
                            @Override
                            public void OnError(String error) {
                            }

                            @Override
                            public void OnFailure(String message, Throwable t) {
                            }
                        });
            }
        }


    }

    /**
     * Looks up each row view once so that binding needs no findViewById calls. It also tints the
     * location icon and two button icons and gives the nested location list a vertical layout.
     */
    class PacJobListViewHolder extends RecyclerView.ViewHolder {
        View parentView;

        // header (job info)
        TextView pacjobShipmentNo;
        TextView pacjobTtxTripNo;
        TextView pacjobDeliverNo;
        TextView pacjobVendorInv;
        TextView pacjobVendorSite;
        TextView pacjobWorkTypeName;
        TextView pacjobStatus;

        // header (service info)
        TextView pacjobLocationShipping;
        TextView pacjobLocationShippingDriverRemark;
        TextView pacjobTimeShipping;

        // content (destination)
        TextView pacjobContract;
        TextView pacjobTel;

        // content (shipping)
        TextView pacjobNextBreakPoint;
        TextView pacjobVehicle;
        TextView pacjobDriver;
        TextView pacjobVehicleLastAddress;
        TextView pacjobDriverDistanceRemain;

        // button (activity and detail)
        Button btnPacjobActivity;
        Button btnPacJobDetail;

        // checkin button
        Button btnPacJobCheckIn;

        // location button
        ImageButton btnPacJobGoToVehicleLocation;
        ImageButton btnPacJobGoToVehicleLastAddress;

        // shippment data container (wrap destination info and shipping info)
        LinearLayout vehicleLastAddressContainer, breakPointContainer;
        LinearLayout shippingInfoContainer;
        LinearLayout driverDistanceRemainContainer;
        LinearLayout locationContainerForOneDest, locationContainerForMultiDest, locationShippingDriverRemarkContainer;
        LinearLayout customerDataContainer;

        // recyclerview for mulitple destination
        RecyclerView pacJobLocationList;

        ImageView pacjobIcon;
        ImageButton btnMenuPacJobLocationShipping;

        public PacJobListViewHolder(View itemView) {
            super(itemView);
            this.parentView = itemView;


            // view group -> header 1 (job info)
            pacjobShipmentNo = parentView.findViewById(R.id.pacjobShipmentNo);
            pacjobTtxTripNo = parentView.findViewById(R.id.pacJobTtxTripNo);
            pacjobDeliverNo = parentView.findViewById(R.id.pacJobDeliverNo);
            pacjobVendorInv = parentView.findViewById(R.id.pacjobVendorInv);
            pacjobVendorSite = parentView.findViewById(R.id.pacjobVendorSite);
            pacjobWorkTypeName = parentView.findViewById(R.id.pacjobWorkTypeName);
            pacjobStatus = parentView.findViewById(R.id.titlePacJobStatus);

            // view group -> header 2 (location info)
            pacjobLocationShipping = parentView.findViewById(R.id.pacjobLocationShipping);
            pacjobLocationShippingDriverRemark = parentView.findViewById(R.id.pacjobLocationShippingDriverRemark);
            pacjobTimeShipping = parentView.findViewById(R.id.pacjobTimeShipping);

            // view group -> content left (customer data)
            pacjobContract = parentView.findViewById(R.id.pacjobContract);
            pacjobTel = parentView.findViewById(R.id.pacjobTel);

            // view group -> content right (shipping data)
            pacjobNextBreakPoint = parentView.findViewById(R.id.pacjobNextBreakPoint);
            pacjobVehicle = parentView.findViewById(R.id.pacjobVehicle);
            pacjobDriver = parentView.findViewById(R.id.pacjobDriver);
            pacjobVehicleLastAddress = parentView.findViewById(R.id.pacjobVehicleLastAddress);
            pacjobDriverDistanceRemain = parentView.findViewById(R.id.pacjobDriverDistanceRemain);

            // view group -> footer left (buttons)
            btnPacjobActivity = parentView.findViewById(R.id.btnPacjobActivity);
            btnPacJobDetail = parentView.findViewById(R.id.btnPacJobDetail);

            // view group -> footer center (checkin button)
            btnPacJobCheckIn = parentView.findViewById(R.id.btnPacJobCheckIn);

            // view group -> footer right (buttons)
            btnPacJobGoToVehicleLocation = parentView.findViewById(R.id.btnPacJobGoToVehicleLocation);
            btnPacJobGoToVehicleLastAddress = parentView.findViewById(R.id.btnPacJobGoToVehicleLastAddress);

            // layouts
            vehicleLastAddressContainer = parentView.findViewById(R.id.vehicleLastAddressContainer);
            breakPointContainer = parentView.findViewById(R.id.breakpointContainer);
            shippingInfoContainer = parentView.findViewById(R.id.shippingInfoContainer);
            driverDistanceRemainContainer = parentView.findViewById(R.id.driverDistanceRemainContainer);

            locationContainerForOneDest = parentView.findViewById(R.id.locationContainerForOneDest);
            locationContainerForMultiDest = parentView.findViewById(R.id.locationContainerForMultiDest);

            locationShippingDriverRemarkContainer = parentView.findViewById(R.id.locationShippingDriverRemarkContainer);
            customerDataContainer = parentView.findViewById(R.id.customerDataContainer);

            // recyclerview for multiple destination
            pacJobLocationList = parentView.findViewById(R.id.pacJobLocationList);

            // image views
            pacjobIcon = parentView.findViewById(R.id.pacjobIcon);
            btnMenuPacJobLocationShipping = parentView.findViewById(R.id.btnMenuPacJobLocationShipping);

            // apply color tint to view
            pacjobIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryLight),
                    PorterDuff.Mode.SRC_IN);

            // Tinting uses the outer adapter's activity, not the row view's context.
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnMenuPacJobLocationShipping.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnPacJobGoToVehicleLocation.getDrawable());


            // The nested list for multi-destination jobs needs a layout manager before
            // LocationAdapter items can show.
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            pacJobLocationList.setLayoutManager(manager);

        }
    }

    // handler for view adapter
    class OnClickNextBreakPointListener extends OnOneClickListener {

        /**
         * Captured at bind time, so the directions target the breakpoint shown when the row was
         * bound.
         */
        private PacJobDirectionList nextBreakPoint;

        public OnClickNextBreakPointListener(PacJobDirectionList nextBreakPoint) {
            this.nextBreakPoint = nextBreakPoint;
        }

        @Override
        public void onOneClick(View v) {
            // The start point is the device location at click time, taken from the shared tracker;
            // without a tracker or a breakpoint the click does nothing.
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(nextBreakPoint)) {
                final String startLocation = locationTracker.getLocation();
                final String endLocation = nextBreakPoint.getDirectionLatLng();
                DialogUtils.showConfirmDialog(activity,
                        activity.getString(R.string.confirm_get_breakpoint_direction),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // Yes opens Google Maps directions from the current location to
                                // the breakpoint's coordinates.
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, startLocation, endLocation);
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, activity.getString(R.string.yes), activity.getString(R.string.no));
            }
        }
    }

    /**
     * Asks for confirmation in a dialog, showing the contact number, before handing the number to
     * a phone app.
     */
    class OnClickTel extends OnOneClickListener {
        PacJob pacJob;

        public OnClickTel(PacJob pacJob) {
            this.pacJob = pacJob;
        }

        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                String message = String.format(activity.getString(R.string.confirm_phone_call), pacJob.getContactTel());
                DialogUtils.showConfirmDialog(activity, message, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with a tel: URI opens the number in an app that handles it
                        // instead of placing the call directly.
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                        activity.startActivity(callIntent);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.confirm), activity.getString(R.string.cancel));
            }
        }
    }

    /**
     * Opens the given coordinate string in Google Maps; used for both the vehicle's last position
     * and its last address.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {
        String location;

        public OnClickGotoVehicleLocation(String location) {
            this.location = location;
        }

        @Override
        public void onOneClick(View v) {
            GoogleMapManager.launchGoogleMapAppWithLocation(activity, location);
        }
    }

    /**
     * Opens the zone menu for one job and one zone. A new PacJobZoneMenuManager is built on each
     * click and reports changes through the listener given here.
     */
    class OnClickPacJobZoneMenu extends OnOneClickListener {

        private PacJob pacJob;
        private PacJobZone pacJobZone;
        private OnPacJobDataChangedListener onPacJobDataChangedListener;

        public OnClickPacJobZoneMenu(PacJob pacJob, PacJobZone zone, OnPacJobDataChangedListener listener) {
            this.pacJob = pacJob;
            this.pacJobZone = zone;
            this.onPacJobDataChangedListener = listener;
        }

        @Override
        public void onOneClick(View v) {
            PacJobZoneMenuManager pacJobMenuZoneManager = new PacJobZoneMenuManager(activity, pacJob, pacJobZone);
            pacJobMenuZoneManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
            pacJobMenuZoneManager.showMenuList();
        }
    }

    // listeners that update the changed job in place
    class OnUploadSignatureSuccessAdapter implements PacJobButtonManager.OnUploadSignatureSuccess {

        @Override
        public void uploadSuccess(PacJob job, PacJobZone zone) {
            updatePacJob(job);
        }
    }

    class OnCheckedInSuccess implements PacJobButtonManager.OnCheckedInSuccess {

        @Override
        public void checkedIn(PacJob job) {
            updatePacJob(job);
        }
    }

    class OnPacJobDataChange implements OnPacJobDataChangedListener {

        @Override
        public void onPacJobChanged(PacJob pacJob) {
            updatePacJob(pacJob);

        }
    }

    /**
     * Unlike OnPacJobDataChange, this listener skips an empty job, so an empty job from
     * LocationAdapter or the zone menu never reaches updatePacJob.
     */
    class OnPacJobDataChanged implements OnPacJobDataChangedListener {
        @Override
        public void onPacJobChanged(PacJob pacJob) {
            if (BeanUtils.isNotEmpty(pacJob)) {
                updatePacJob(pacJob);
            }
        }
    }


    /**
     * Finds the first job with the same pacId and copies the listed fields onto it in place, which
     * keeps the existing object and the shared list. Fields not copied, such as the vehicle
     * address or contact data, keep their old values, and a job not in the list changes nothing.
     * pacJob must not be null when the list has items, since getPacId is read from it.
     */
    public void updatePacJob(PacJob pacJob) {
        if (BeanUtils.isNotEmpty(pacJobList) && pacJobList.size() > 0) {
            for (int i = 0; i < pacJobList.size(); ++i) {
                if (pacJobList.get(i).getPacId() == pacJob.getPacId()) {
                    pacJobList.get(i).setSignatureDriverDate(pacJob.getSignatureDriverDate());
                    pacJobList.get(i).setSignatureSenderDate(pacJob.getSignatureSenderDate());
                    pacJobList.get(i).setSignatureReceiverDate(pacJob.getSignatureReceiverDate());
                    pacJobList.get(i).setPacjobDirection(pacJob.getPacjobDirection());
                    pacJobList.get(i).setPacjobAttach(pacJob.getPacjobAttach());
                    pacJobList.get(i).setPacjobZone(pacJob.getPacjobZone());
                    pacJobList.get(i).setStatus(pacJob.getStatus());
                    pacJobList.get(i).setCheckoutLog(pacJob.getCheckoutLog());
                    pacJobList.get(i).setMileageCheckOut(pacJob.getMileageCheckOut());
                    pacJobList.get(i).setPacjobOptionValueList(pacJob.getPacjobOptionValueList());
                    pacJobList.get(i).setPacjobOilTicketList(pacJob.getPacjobOilTicketList());
                    pacJobList.get(i).setPacjobProductList(pacJob.getPacjobProductList());

                    pacJobList.get(i).setObjectId(pacJob.getObjectId());
                    pacJobList.get(i).setPacJobRejectRemarkValueList(pacJob.getPacJobRejectRemarkValueList());

                    // Redraws the whole list and then stops at this first match.
                    notifyDataSetChanged();
                    break;
                }
            }
        }

    }

}
