/*
 * RecyclerView adapter that shows each zone of a job: its name, date and time, point, an optional
 * driver remark and a menu button. The zone list is taken by reference from the job given at
 * construction; when the job or its zones are null, an empty list is used instead. The menu button
 * builds a PacJobZoneMenuManager for that job and zone and passes on the listener from
 * setOnPacJobDataChangedListener. The listener is read at tap time, so it must be set before a tap
 * for the menu to use it.
 */
package dev.ttx.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DateUtils;
import dev.ttx.listeners.OnPacJobDataChangedListener;
import dev.ttx.manager.PacJobZoneMenuManager;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations (zones) of a multi-destination job, one row each, with the zone menu.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private AppCompatActivity activity;
    private PacJob pacJob;
    private List<PacJobZone> pacJobZoneList = new ArrayList<>();
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    public LocationAdapter(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;
        // With no job or no zones, the field's empty list stays, and getItemCount is 0.
        if (pacJob != null && pacJob.getPacjobZone() != null) {
            this.pacJobZoneList = pacJob.getPacjobZone();
        }
    }

    /**
     * Read when the menu button is tapped, so setting it after binding still reaches later menus.
     */
    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // Final so the click listener below captures this row's zone.
        final PacJobZone zone = pacJobZoneList.get(position);

        holder.locationZoneName.setText(!TextUtils.isEmpty(zone.getZoneName()) ? zone.getZoneName() : "-");
        // A null date shows "-"; otherwise the date is shown as day/month/year with 24-hour time.
        holder.locationZoneTime.setText(zone.getZoneDate() != null ? DateUtils.formatDate(zone.getZoneDate(), "dd/MM/yyyy HH:mm") : "-");
        holder.locationZonePoint.setText(!TextUtils.isEmpty(zone.getZonePoint()) ? zone.getZonePoint() : "-");

        if (!TextUtils.isEmpty(zone.getZoneDriverRemark())) {
            holder.locationZoneDriverRemark.setText(zone.getZoneDriverRemark());
            holder.locationZoneDriverRemark.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so both branches set text and visibility; otherwise a reused row
            // could keep an earlier remark.
            holder.locationZoneDriverRemark.setText(null);
            holder.locationZoneDriverRemark.setVisibility(View.GONE);
        }

        // Hub users get no zone menu, as on the single-destination views.
        if (UserManager.getInstance().isHubUser()) {
            // The listener is cleared as well as the button hidden, so a recycled row keeps no
            // handler from an earlier bind.
            holder.btnLocationZoneMenu.setOnClickListener(null);
            holder.btnLocationZoneMenu.setVisibility(View.GONE);
        } else {
            holder.btnLocationZoneMenu.setVisibility(View.VISIBLE);
            holder.btnLocationZoneMenu.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // A new manager is built on each tap from this adapter's activity and job and
                    // this row's zone.
                    PacJobZoneMenuManager menuManager = new PacJobZoneMenuManager(activity, pacJob, zone);
                    menuManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
                    menuManager.showMenuList();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pacJobZoneList.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView locationZoneName;
        TextView locationZoneTime;
        TextView locationZonePoint;
        TextView locationZoneDriverRemark;
        ImageButton btnLocationZoneMenu;

        LocationViewHolder(View itemView) {
            super(itemView);
            locationZoneName = itemView.findViewById(R.id.locationZoneName);
            locationZoneTime = itemView.findViewById(R.id.locationZoneTime);
            locationZonePoint = itemView.findViewById(R.id.locationZonePoint);
            locationZoneDriverRemark = itemView.findViewById(R.id.locationZoneDriverRemark);
            btnLocationZoneMenu = itemView.findViewById(R.id.btnLocationZoneMenu);
        }
    }
}
