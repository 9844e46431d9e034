/*
 * Builds a table's header row from a fixed list of labels: column i shows headers[i] as bold,
 * vertically centred text with the same padding the body cells use.
 */
package dev.ttx.adapter.table.header;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableHeaderAdapter;

/**
 * Header row of a table: one bold text cell per given header, in order.
 */
public class CommonHeaderTableAdapter extends TableHeaderAdapter {
    private final String[] headers;

    public CommonHeaderTableAdapter(Context context, String... headers) {
        super(context);
        // The label array's length is the column count, so callers pass exactly one label per body
        // column.
        this.headers = headers;
    }

    public int getHeaderColumnCount() {
        return headers.length;
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(getContext());
        // A columnIndex at or past headers.length throws ArrayIndexOutOfBoundsException.
        textView.setText(headers[columnIndex]);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(8, 12, 8, 12);
        return textView;
    }
}
