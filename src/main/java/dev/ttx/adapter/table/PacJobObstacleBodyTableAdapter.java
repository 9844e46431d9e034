/*
 * Shows the obstacles reported on a job as a four-column table. The header from
 * getHeaderTableAdapter names the same four columns, 0 to 3, that getCellView fills. getCellView
 * first picks the text for the column, then builds one TextView for it, so every column shares the
 * 13sp size and the padding.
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
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobRejectRemarkValue;
import dev.ttx.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The obstacles reported on a job: no., obstacle name, remark and date. A null list shows no rows.
 */
public class PacJobObstacleBodyTableAdapter extends TableDataAdapter<PacJobRejectRemarkValue> {

    public PacJobObstacleBodyTableAdapter(Context context, PacJob pacJob, List<PacJobRejectRemarkValue> data) {
        // An empty list replaces null, so the table starts with zero rows instead of passing null
        // to TableDataAdapter.
        super(context, data != null ? data : new ArrayList<PacJobRejectRemarkValue>());
    }

    public CommonHeaderTableAdapter getHeaderTableAdapter() {
        Context context = getContext();
        return new CommonHeaderTableAdapter(context,
                context.getString(R.string.job_obstacle_header_no),
                context.getString(R.string.job_obstacle_header_name),
                context.getString(R.string.job_obstacle_header_remark),
                context.getString(R.string.job_obstacle_header_date));
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        PacJobRejectRemarkValue value = getRowData(rowIndex);
        // text starts as null, so a column index outside 0..3 falls through the switch and shows
        // "-".
        String text = null;
        switch (columnIndex) {
            case 0:
                text = Integer.toString(rowIndex + 1);
                break;
            case 1:
                text = value.getRejectName();
                break;
            case 2:
                text = value.getRejectRemark();
                break;
            case 3:
                // A missing date is checked before formatting and shows "-". A set date shows as
                // day/month/year with 24-hour time.
                text = value.getAddDate() != null ? DateUtils.formatDate(value.getAddDate(), "dd/MM/yyyy HH:mm") : null;
                break;
        }

        TextView textView = new TextView(getContext());
        // Null or empty text, such as an obstacle without a remark, shows "-".
        textView.setText(!TextUtils.isEmpty(text) ? text : "-");
        textView.setTextSize(13);
        textView.setPadding(8, 8, 8, 8);
        return textView;
    }
}
