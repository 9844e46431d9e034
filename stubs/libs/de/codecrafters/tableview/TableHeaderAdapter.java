// Stand-in for de.codecrafters TableView's TableHeaderAdapter, which the registry does not serve:
// gives the TableView one header view per column.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TableHeaderAdapter {

    private final Context context;

    public TableHeaderAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The header view of the given column; parentView is the header row it goes into. */
    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
