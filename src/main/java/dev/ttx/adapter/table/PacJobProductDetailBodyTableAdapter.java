/*
 * Shows a job's products as a six-column table whose time column and last column depend on the
 * job's status. The constructor reads the status and three flags from the extras once. getStepTime
 * maps that status to the one product timestamp the screen cares about, and both the time column
 * and the last column are drawn from it. In check-list mode, ticking a box runs checkProduct,
 * which writes or clears that same timestamp on the product object and then redraws the table, so
 * the time column follows.
 */
package dev.ttx.adapter.table;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ttx.R;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.DataUtils;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.api.model.PacJobProduct;
import dev.ttx.common.util.DateUtils;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of a job's products, backed by the job's own product list: #, name, number, time of the
 * step the job's status asks for, barcode (or the job's customer) and a last column that shows the
 * scan mark ("PRODUCT_TABLE_SHOW_SCAN") or a check box ("PRODUCT_TABLE_SHOW_CHECK_LIST").
 */
public class PacJobProductDetailBodyTableAdapter extends TableDataAdapter<PacJobProduct> {
    /**
     * This is set once at construction, so a later status change on the job does not change which
     * step the rows show.
     */
    private final PacJobStatusCode pacJobStatusCode;
    private final boolean showScan;
    private final boolean showCheckList;
    /**
     * When set, column 4 shows the job's customer on every row in place of each product's barcode.
     */
    private final boolean showCustomerInsteadBarcode;
    /**
     * The name is built once because it is the same on every row. It is "-" when the job has no
     * name.
     */
    private final String customerName;

    public PacJobProductDetailBodyTableAdapter(Context context, PacJob pacJob, Bundle extras) {
        super(context, productListOf(pacJob));
        this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        this.showScan = extras.getBoolean("PRODUCT_TABLE_SHOW_SCAN", false);
        this.showCheckList = extras.getBoolean("PRODUCT_TABLE_SHOW_CHECK_LIST", false);
        this.showCustomerInsteadBarcode = extras.getBoolean("PRODUCT_TABLE_SHOW_CUSTOMER_INSTEAD_BARCODE", false);
        this.customerName = customerNameOf(pacJob);
    }

    /** The job's list, so changes to it show after a notify; a job without one gets an empty one. */
    private static List<PacJobProduct> productListOf(PacJob pacJob) {
        if (pacJob == null) return new ArrayList<>();
        // The empty list is stored on the job itself, so products added to the job later go into
        // the same list the table reads.
        if (pacJob.getPacjobProductList() == null) pacJob.setPacjobProductList(new ArrayList<PacJobProduct>());
        return pacJob.getPacjobProductList();
    }

    private static String customerNameOf(PacJob pacJob) {
        // First and last name are joined with one space, and an empty part is skipped. For
        // example, first "A" and last "B" give "A B", first "A" alone gives "A", and neither gives
        // "-".
        PacJobCustomer customer = pacJob != null ? pacJob.getPacjobCustomer() : null;
        if (customer == null) return "-";
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(customer.getCustomerFirstName())) name.append(customer.getCustomerFirstName());
        if (!TextUtils.isEmpty(customer.getCustomerLastName())) {
            if (name.length() > 0) name.append(" ");
            name.append(customer.getCustomerLastName());
        }
        return name.length() > 0 ? name.toString() : "-";
    }

    public CommonHeaderTableAdapter getHeaderTableAdapter() {
        Context context = getContext();
        return new CommonHeaderTableAdapter(context,
                context.getString(R.string.table_header_no),
                context.getString(R.string.table_header_product_name),
                context.getString(R.string.table_header_product_number),
                context.getString(R.string.table_header_time),
                context.getString(showCustomerInsteadBarcode ? R.string.label_customer : R.string.table_header_barcode),
                context.getString(showCheckList ? R.string.table_header_check : R.string.table_header_scan));
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final PacJobProduct product = getRowData(rowIndex);
        // The step time is looked up for every cell, because both the time column and the last
        // column depend on it.
        Date stepTime = getStepTime(product);
        switch (columnIndex) {
            case 0:
                return textCell(Integer.toString(rowIndex + 1));
            case 1:
                return textCell(product.getProductName());
            case 2:
                return textCell(product.getProductNumber());
            case 3:
                // Only HH:mm is shown, so the day of the step does not appear.
                return textCell(DateUtils.formatDate(stepTime, "HH:mm"));
            case 4:
                return textCell(showCustomerInsteadBarcode ? customerName : product.getProductBarcode());
            default:
                if (showCheckList) {
                    CheckBox checkBox = new CheckBox(getContext());
                    // The box is ticked whenever the step's time is set, whether the time came
                    // from a saved record or from this screen.
                    checkBox.setChecked(stepTime != null);
                    // Saved steps stay checked; only unsaved checks can be taken back.
                    checkBox.setEnabled(stepTime == null || product.isNewChecked());
                    // The listener is attached after setChecked, so setting the first state does
                    // not run checkProduct.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            checkProduct(product, pacJobStatusCode, isChecked);
                            // This redraws every row so the time column and the box's enabled
                            // state follow the new stamp. For example, unticking a new check
                            // clears the time, so stepTime is null and the box stays enabled.
                            notifyDataSetChanged();
                        }
                    });
                    return checkBox;
                }
                // Scan mode shows a tick for any stamped step. With no stamp, or without showScan,
                // the text is "", which textCell turns into "-".
                return textCell(showScan && stepTime != null ? "\u2713" : "");
        }
    }

    /**
     * Stamps (checked) or clears (not checked) the product's step for the status, as a scan does,
     * and flags it newChecked. WAIT_RECEIVE also covers the pick-up step for drivers. Other
     * statuses change nothing.
     */
    public static void checkProduct(PacJobProduct product, PacJobStatusCode status, boolean checked) {
        // The user and the time are chosen together, so ticking stamps both and unticking sets
        // both to null.
        String user = checked ? UserManager.getInstance().getUser() : null;
        Date time = checked ? new Date() : null;
        switch (status) {
            case WAIT_RECEIVE:
                product.setProductReceiveFromVendorBy(user);
                product.setProductReceiveFromVendorTime(time);
                // For a driver, receiving from the vendor also counts as the pick-up, so both
                // steps get the same user and time.
                if (UserManager.getInstance().isDriver()) {
                    product.setProductPickedUpBy(user);
                    product.setProductPickedUpTime(time);
                }
                break;
            case WAIT_TO_HUB:
                product.setProductReceiveFromVendorBy(user);
                product.setProductReceiveFromVendorTime(time);
                break;
            case WAIT_PICK_UP_TO_CAR:
                product.setProductPickedUpBy(user);
                product.setProductPickedUpTime(time);
                break;
            case WAIT_SHIPPING:
                product.setProductCustomerReceiveBy(user);
                product.setProductCustomerReceiveTime(time);
                break;
            default:
                // This returns before setNewChecked, so a status without a step leaves the flag
                // unchanged.
                return;
        }
        // newChecked marks the stamp as made on this device. Together with a set time, it keeps
        // the box enabled so the check can be undone.
        product.setNewChecked(checked);
    }

    /**
     * Uses the same status-to-step mapping as checkProduct, except that WAIT_RECEIVE reads only
     * the receive time, even for drivers. Null means there is nothing to show.
     */
    private Date getStepTime(PacJobProduct product) {
        switch (pacJobStatusCode) {
            case WAIT_RECEIVE:
            case WAIT_TO_HUB:
                return product.getProductReceiveFromVendorTime();
            case WAIT_PICK_UP_TO_CAR:
                return product.getProductPickedUpTime();
            case WAIT_SHIPPING:
                return product.getProductCustomerReceiveTime();
            default:
                return null;
        }
    }

    private TextView textCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(TextUtils.isEmpty(text) ? "-" : text);
        textView.setPadding(8, 12, 8, 12);
        return textView;
    }
}
