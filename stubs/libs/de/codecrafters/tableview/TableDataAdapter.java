// Stand-in for de.codecrafters TableView's TableDataAdapter, which the registry does not serve:
// an ArrayAdapter over the caller's own list whose row views are horizontal rows of the cell views
// getCellView gives, each column as wide as its weight in the TableView's column model.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import de.codecrafters.tableview.model.TableColumnModel;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    /** Set by the TableView the adapter is given to. */
    int columnCount;
    TableColumnModel columnModel;

    /** Keeps data by reference: changes to it show after notifyDataSetChanged. */
    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    /** The view of one cell; parentView is the row it goes into. */
    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            row.removeAllViews();
        } else {
            row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            View cell = getCellView(position, columnIndex, row);
            row.addView(cell, TableView.columnLayoutParams(columnModel, columnIndex));
        }
        return row;
    }
}
