package dev.ttx.manager;

import android.content.Context;
import android.widget.ArrayAdapter;

import dev.ttx.R;
import dev.ttx.api.model.PacJobProduct;

import java.util.Comparator;

/**
 * The product table's sort choices: the spinner's entries follow the order of PacJobProductSortBy,
 * so a spinner position maps straight to a constant.
 */
public class PacJobProductSortManager {

    public enum PacJobProductSortBy {
        PRODUCT_NUMBER,
        PRODUCT_NAME,
        PRODUCT_BARCODE
    }

    public static ArrayAdapter<String> getSortTextListAdapter(Context context) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{
                context.getString(R.string.sort_by_product_number),
                context.getString(R.string.sort_by_product_name),
                context.getString(R.string.sort_by_product_barcode)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** The first choice for a position outside the list. */
    public static PacJobProductSortBy getPacJobProductSortByFromSelectedPosition(int position) {
        PacJobProductSortBy[] values = PacJobProductSortBy.values();
        return (position >= 0 && position < values.length) ? values[position] : values[0];
    }

    /** Orders products by the chosen text, ignoring case; products without it go last. */
    public static class PacJobProductListSortComparator implements Comparator<PacJobProduct> {
        private final PacJobProductSortBy sortBy;

        public PacJobProductListSortComparator(PacJobProductSortBy sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public int compare(PacJobProduct p1, PacJobProduct p2) {
            String s1 = textOf(p1);
            String s2 = textOf(p2);
            if (s1 == null) return s2 == null ? 0 : 1;
            if (s2 == null) return -1;
            return s1.compareToIgnoreCase(s2);
        }

        private String textOf(PacJobProduct product) {
            if (product == null) return null;
            switch (sortBy) {
                case PRODUCT_NAME:
                    return product.getProductName();
                case PRODUCT_BARCODE:
                    return product.getProductBarcode();
                default:
                    return product.getProductNumber();
            }
        }
    }
}
