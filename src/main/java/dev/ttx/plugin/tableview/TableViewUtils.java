/*
 * Measures the header (child 0) and then every row the adapter produces for the ListView found
 * under the last child. Each view gets an unbounded height, and padding and dividers are added to
 * the total. The sum is written into the table's layout params. Rows come from adapter.getView
 * with no view to recycle, so each row is inflated fresh, and the cost grows with the row count.
 */
package dev.ttx.plugin.tableview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.codecrafters.tableview.TableView;

/**
 * Sizing for TableView inside scrolling screens.
 */
public class TableViewUtils {

    /**
     * Sets the table's height to its header plus all of its rows, so it shows every row without
     * scrolling of its own.
     */
    public static void setTableViewHeight(TableView tableView) {
        // A null table, or one with no children, is left unchanged.
        if (tableView == null || tableView.getChildCount() == 0) {
            return;
        }
        int width = tableView.getWidth();
        // Once the table has a width, each row is limited to it, so wrapping text measures taller.
        // Before layout the width is 0, and the views are measured without a width limit.
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unbounded height makes each view report its full natural height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int height = tableView.getPaddingTop() + tableView.getPaddingBottom();

        View header = tableView.getChildAt(0);
        header.measure(widthSpec, heightSpec);
        height += header.getMeasuredHeight();

        // The header is taken to be child 0 and the rows are looked for under the last child,
        // which may be nested.
        ListView listView = findListView(tableView.getChildAt(tableView.getChildCount() - 1));
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, listView);
                    row.measure(widthSpec, heightSpec);
                    height += row.getMeasuredHeight();
                }
                if (adapter.getCount() > 1) {
                    // Dividers sit only between rows: three rows with a 2 px divider add 4 px.
                    height += listView.getDividerHeight() * (adapter.getCount() - 1);
                }
            }
        }

        ViewGroup.LayoutParams params = tableView.getLayoutParams();
        // Without layout params (for example, when the table is not attached to a parent) the
        // computed height is discarded.
        if (params != null) {
            params.height = height;
            tableView.setLayoutParams(params);
        }
    }

    /**
     * Depth-first search in child order; the first ListView found is returned.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
