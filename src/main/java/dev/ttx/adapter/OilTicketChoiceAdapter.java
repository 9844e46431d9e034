/*
 * Lists PacJobOilTicket entries for a choice dialog, each row showing a 1-based order number and a
 * "[name] : detail" line. The constructor keeps the caller's list only when BeanUtils.isNotEmpty
 * accepts it; otherwise the adapter keeps its own empty list. Item ids come from each ticket's
 * ticket id, and getView reuses the ViewHolder stored in a recycled row's tag.
 */
package dev.ttx.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.api.model.PacJobOilTicket;
import dev.ttx.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public class OilTicketChoiceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PacJobOilTicket> pacJobOilTicketList = new ArrayList<>();
    private ViewHolder holder;
    private Activity activity;

    private class ViewHolder {
        TextView itemText;
        TextView itemTextOrder;
    }

    public OilTicketChoiceAdapter(Activity activity, List<PacJobOilTicket> pacJobOilTicketList) {
        this.activity = activity;

        // When the check fails, the initial empty ArrayList stays in place and getCount returns 0.
        if (BeanUtils.isNotEmpty(pacJobOilTicketList)) {
            this.pacJobOilTicketList = pacJobOilTicketList;
        }

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pacJobOilTicketList.size();
    }

    @Override
    public PacJobOilTicket getItem(int position) {

        if (BeanUtils.isNotEmpty(pacJobOilTicketList)) {
            return pacJobOilTicketList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        // Both the list and the ticket at this position must pass BeanUtils.isNotEmpty before the
        // ticket id is used.
        if (BeanUtils.isNotEmpty(pacJobOilTicketList)  && BeanUtils.isNotEmpty(pacJobOilTicketList.get(position))) {
            return pacJobOilTicketList.get(position).getTicketId();
        }

        // -1 is the id reported when either check fails.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_oil_ticket_choice_dialog, parent, false);

            holder = new ViewHolder();
            holder.itemText = convertView.findViewById(R.id.itemText);
            holder.itemTextOrder = convertView.findViewById(R.id.itemTextOrder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PacJobOilTicket item = pacJobOilTicketList.get(position);

        // The order label is 1-based: position 0 shows "1." and position 2 shows "3.".
        holder.itemTextOrder.setText((position + 1) + ".");

        StringBuilder text = new StringBuilder();
        // The ticket name is preferred and the zone name is used only when the name is empty; if
        // both are empty a dash is used. With an empty name, zone "North" and an empty detail, the
        // row reads "[North] : -".
        String zoneText = !TextUtils.isEmpty(item.getTicketName()) ? item.getTicketName() : item.getTicketZoneName();
        zoneText = TextUtils.isEmpty(zoneText) ? "-" : zoneText;

        text.append("[").append(zoneText).append("]").append(" : ");
        text.append(!TextUtils.isEmpty(item.getTicketDetail()) ? item.getTicketDetail() : "-");

        holder.itemText.setText(text.toString());

        return convertView;
    }
}
