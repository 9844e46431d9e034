/*
 * Lists the jobs scanned for a new trip as a six-column table. getHeaderTableAdapter and
 * getCellView have to agree on the column order: #, transport order no, order no, work type,
 * customer and zone. Each cell is a new TextView from textCell, which writes "-" for a null or
 * empty value.
 */
package dev.ttx.adapter.table;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ttx.R;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.model.PacJobScannedCreateTrip;

import java.util.List;

/**
 * Rows of the jobs scanned for a new trip, backed by the caller's list: #, transport order no,
 * order no, work type, customer and zone.
 */
public class PacJobForCreateTripBodyTableAdapter extends TableDataAdapter<PacJobScannedCreateTrip> {

    public PacJobForCreateTripBodyTableAdapter(Context context, List<PacJobScannedCreateTrip> pacJobList) {
        // The caller's list is the row data, so table row i shows element i of that list.
        super(context, pacJobList);
    }

    public CommonHeaderTableAdapter getHeaderTableAdapter() {
        Context context = getContext();
        // There are six labels, one per getCellView column from 0 to 5. A reorder here has to be
        // matched there.
        return new CommonHeaderTableAdapter(context,
                context.getString(R.string.table_header_no),
                context.getString(R.string.label_transport_order_no),
                context.getString(R.string.label_order_no),
                context.getString(R.string.label_work_type),
                context.getString(R.string.label_customer),
                context.getString(R.string.table_header_zone));
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        PacJobScannedCreateTrip pacJob = getRowData(rowIndex);
        switch (columnIndex) {
            case 0:
                // rowIndex starts at 0, so the first row is numbered "1".
                return textCell(Integer.toString(rowIndex + 1));
            case 1:
                return textCell(pacJob.getTransportOrderNo());
            case 2:
                return textCell(pacJob.getOrderNo());
            case 3:
                return textCell(pacJob.getWorkTypeName());
            case 4:
                return textCell(pacJob.getCustomerName());
            // Column 5 shows the zone, and so would any index past it. The header only declares
            // six columns.
            default:
                return textCell(pacJob.getZoneName());
        }
    }

    /**
     * A job that lacks a field, such as a customer name, still shows "-" in that cell instead of
     * an empty gap.
     */
    private TextView textCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(TextUtils.isEmpty(text) ? "-" : text);
        textView.setPadding(8, 12, 8, 12);
        return textView;
    }
}
