// Stand-in for de.codecrafters TableView, which the registry does not serve: a vertical
// LinearLayout whose first child is the header row (a horizontal LinearLayout of the header
// adapter's views) and whose last child is a SwipeRefreshLayout holding the body ListView, whose
// adapter is the data adapter itself. Columns share the width by the column model's weights.
package de.codecrafters.tableview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnModel;

public class TableView<T> extends LinearLayout {

    private final List<TableDataClickListener<T>> dataClickListeners = new ArrayList<>();
    private LinearLayout headerRow;
    private ListView bodyListView;
    private int columnCount;
    private TableColumnModel columnModel;
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;

    public TableView(Context context) {
        super(context);
        init(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bodyListView = new ListView(context);
        bodyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T rowData = dataAdapter.getRowData(position);
                for (TableDataClickListener<T> listener : new ArrayList<>(dataClickListeners)) {
                    listener.onDataClicked(position, rowData);
                }
            }
        });
        // No refresh listener can be set, so pulling down is turned off.
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        refreshLayout.addView(bodyListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No weight: the body takes the height the header leaves, whatever setWeightSum says.
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        columnsChanged();
    }

    public void setColumnModel(TableColumnModel columnModel) {
        this.columnModel = columnModel;
        columnsChanged();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.columnCount = columnCount;
        dataAdapter.columnModel = columnModel;
        bodyListView.setAdapter(dataAdapter);
    }

    public TableDataAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public void setHeaderBackgroundColor(int color) {
        headerRow.setBackgroundColor(color);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.add(listener);
    }

    private void columnsChanged() {
        renderHeader();
        if (dataAdapter != null) {
            dataAdapter.columnCount = columnCount;
            dataAdapter.columnModel = columnModel;
            dataAdapter.notifyDataSetChanged();
        }
    }

    private void renderHeader() {
        headerRow.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            View headerView = headerAdapter.getHeaderView(columnIndex, headerRow);
            headerRow.addView(headerView, columnLayoutParams(columnModel, columnIndex));
        }
    }

    /** Width 0 and the column's weight (1 without a model); as tall as the row. */
    static LayoutParams columnLayoutParams(TableColumnModel columnModel, int columnIndex) {
        int weight = columnModel != null ? columnModel.getColumnWeight(columnIndex) : 1;
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
    }
}
