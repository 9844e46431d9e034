/*
 * Shows PacJob records in a selection list, with order, shipment, vendor, status, customer and
 * document-address fields on each row and "-" for any that are empty. getItem and getItemId check
 * the position against the list size and return null or 0 when it is at or past the end; getView
 * then returns the row without filling it. Status text styling is handed to
 * DataUtils.setPacJobStatusTextViewStyle along with the activity and the job.
 */
package dev.ttx.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.api.DataUtils;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 작업관리 선택 어댑터
 */
public class PacJobSelectAdapter extends BaseAdapter {

    private List<PacJob> pacJobList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private ViewHolder holder;

    private class ViewHolder {
        TextView pacjobTransportOrderNo;
        TextView pacjobOrderNo;
        TextView pacjobShipmentNo;
        TextView pacjobVendorInv;
        TextView pacjobVendorSite;
        TextView pacjobStatus;
        TextView pacjobCustomer;
        TextView pacjobCustomerAddress;
    }

    public PacJobSelectAdapter(Activity activity,
                               List<PacJob> pacJobList) {
        this.activity = activity;

        // When the check fails, the initial empty ArrayList is kept and getCount returns 0.
        if (BeanUtils.isNotEmpty(pacJobList)) {
            this.pacJobList = pacJobList;
        }

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pacJobList.size();
    }

    @Override
    public PacJob getItem(int position) {

        // Positions at or past the size return null; with 3 jobs, position 3 gives null.
        if (pacJobList == null || !(pacJobList.size() > position)) {
            return null;
        }

        return pacJobList.get(position);
    }

    @Override
    public long getItemId(int position) {

        if (pacJobList == null || !(pacJobList.size() > position)) {
            return 0;
        }

        // The row id is the job's pac id rather than its position.
        return pacJobList.get(position).getPacId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_pacjob_select_dialog, parent, false);

            holder = new ViewHolder();
            holder.pacjobTransportOrderNo = convertView.findViewById(R.id.pacjobTransportOrderNo);
            holder.pacjobOrderNo = convertView.findViewById(R.id.pacjobOrderNo);
            holder.pacjobShipmentNo = convertView.findViewById(R.id.pacjobShipmentNo);
            holder.pacjobVendorInv = convertView.findViewById(R.id.pacjobVendorInv);
            holder.pacjobVendorSite = convertView.findViewById(R.id.pacjobVendorSite);
            holder.pacjobStatus = convertView.findViewById(R.id.titlePacJobStatus);
            holder.pacjobCustomer = convertView.findViewById(R.id.pacjobCustomer);
            holder.pacjobCustomerAddress = convertView.findViewById(R.id.pacjobCustomerAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PacJob item = getItem(position);
        // With no item, the row is returned as inflated or as last bound, with no fields changed.
        if (item == null) {
            return convertView;
        }

        holder.pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(item.getTransportOrderNo()) ? item.getTransportOrderNo() : "-");
        holder.pacjobOrderNo.setText(BeanUtils.isNotEmpty(item.getOrderNo()) ? item.getOrderNo() : "-");
        holder.pacjobShipmentNo.setText(BeanUtils.isNotEmpty(item.getShipmentNo()) ? item.getShipmentNo() : "-");
        holder.pacjobVendorInv.setText(BeanUtils.isNotEmpty(item.getVendorInv()) ? item.getVendorInv() : "-");
        holder.pacjobVendorSite.setText(BeanUtils.isNotEmpty(item.getVendorSite()) ? item.getVendorSite() : "-");

        // Status styling depends on the whole job, so it is delegated rather than set as plain
        // text here.
        DataUtils.setPacJobStatusTextViewStyle(activity, holder.pacjobStatus, item);

        // 고객정보
        String customerInfo = "-";
        // Contact name wins; otherwise the customer's first and last names are used, with a space
        // only when both are present, so a first name alone gives just that name.
        if (BeanUtils.isNotEmpty(item.getContactName())) {
            customerInfo = item.getContactName();
        } else {
            if (BeanUtils.isNotEmpty(item.getPacjobCustomer())) {
                PacJobCustomer customer = item.getPacjobCustomer();
                StringBuilder builder = new StringBuilder();

                if (BeanUtils.isNotEmpty(customer.getCustomerFirstName())) {
                    builder.append(customer.getCustomerFirstName());
                }
                if (BeanUtils.isNotEmpty(customer.getCustomerLastName())) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(customer.getCustomerLastName());
                }

                customerInfo = builder.toString();
            }
        }

        // A customer whose first and last names are both empty yields "", which falls back here to
        // "-".
        if (BeanUtils.isNotEmpty(customerInfo)) {
            holder.pacjobCustomer.setText(customerInfo);
        } else {
            holder.pacjobCustomer.setText("-");
        }

        // 고객의 서류 주소.
        String customerSendDocs = "-";
        // The document address comes from getCustomerSendDocs and stays "-" when that is empty.
        if (BeanUtils.isNotEmpty(item.getCustomerSendDocs())) {
            customerSendDocs = item.getCustomerSendDocs();
        }
        holder.pacjobCustomerAddress.setText(customerSendDocs);
        return convertView;
    }
}
