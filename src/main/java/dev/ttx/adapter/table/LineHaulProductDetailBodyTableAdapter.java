/*
 * Shows a line haul's parcels as a three-column table. The constructor hands the line haul's
 * product list to TableDataAdapter, and getHeaderTableAdapter builds the matching header.
 * getCellView then builds a new TextView for each cell, and textCell writes "-" into any empty
 * one.
 */
package dev.ttx.adapter.table;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ttx.R;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.model.PacJobLineHaul;
import dev.ttx.api.model.PacJobLineHaulProduct;

/**
 * Rows of a line haul's parcels, backed by the line haul's own product list: #, barcode and a
 * mark for a parcel scanned on this screen.
 */
public class LineHaulProductDetailBodyTableAdapter extends TableDataAdapter<PacJobLineHaulProduct> {

    public LineHaulProductDetailBodyTableAdapter(Context context, PacJobLineHaul lineHaul, Bundle extras) {
        // The line haul's product list is the row data, so table row i shows element i of that
        // list.
        super(context, lineHaul.getPacJobLineHaulProductList());
    }

    /**
     * The three labels follow the order of getCellView's columns 0, 1 and 2, so any new column has
     * to be added in both places.
     */
    public CommonHeaderTableAdapter getHeaderTableAdapter() {
        Context context = getContext();
        return new CommonHeaderTableAdapter(context,
                context.getString(R.string.table_header_no),
                context.getString(R.string.table_header_barcode),
                context.getString(R.string.table_header_scan));
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        PacJobLineHaulProduct product = getRowData(rowIndex);
        switch (columnIndex) {
            case 0:
                // rowIndex starts at 0, so the first row shows "1".
                return textCell(Integer.toString(rowIndex + 1));
            case 1:
                return textCell(product.getProductBarcode());
            default:
                // Every column after 1 is the scan column. A parcel not scanned here passes null,
                // which textCell shows as "-".
                return textCell(product.isNewScan() ? "\u2713" : null);
        }
    }

    /**
     * Null and "" both become "-", so no cell is left blank.
     */
    private TextView textCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(TextUtils.isEmpty(text) ? "-" : text);
        textView.setPadding(8, 12, 8, 12);
        return textView;
    }
}
