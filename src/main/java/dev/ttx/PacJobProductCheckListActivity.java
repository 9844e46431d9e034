/*
 * Lets the user tick a job's products off by hand instead of scanning them. onCreate unwraps the
 * job and derives its status code and the receive-at-vendor flag. onPostCreate then wires the
 * buttons and table and fills the header fields, in that order because displayData writes to views
 * that initInstance looks up. The screen reads and reverts the new-checked flag on the products of
 * the same pacJob the table adapter was built on, and that flag decides whether leaving asks
 * first. Saving posts the products and replaces pacJob with the server's reply before returning
 * it.
 */
package dev.ttx;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ttx.adapter.table.PacJobProductDetailBodyTableAdapter;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobProduct;
import dev.ttx.common.activity.InitialActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobStatusCode;

import org.parceler.Parcels;

/**
 * Lists a job's products with a check box each; a check stamps the product for the job's status
 * as a scan does. Save sends the checked products and returns the server's job ("PACJOB"); the
 * remote scan button returns FORWARD_TO_PRODUCT_REMOTE_SCAN instead. Leaving reverts unsaved checks.
 */
public class PacJobProductCheckListActivity extends InitialActivity {
    /**
     * Replaced by the server's reply after a save; this is the object wrapped into each "PACJOB"
     * result.
     */
    private PacJob pacJob;
    /**
     * Derived once from the incoming job; revertNewChecked passes it to checkProduct, and
     * saveCheckedProduct maps it to the action code.
     */
    private PacJobStatusCode pacJobStatusCode;
    private boolean isJobReceiveAtVendor;
    private int currentPacJobProductSortByPosition;

    private TextView pacjobTransportOrderNo, pacjobOrderNo, pacjobWorkTypeName;
    private Button btnAction, btnBack, btnRemoteScan;
    private TableView pacJobProductListTable;
    private PacJobProductDetailBodyTableAdapter pacJobProductBodyTableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pac_job_product_check_list);
        pacJob = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB"));
        pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        // Both values must be 2; for example, mode 2 with condition 1 gives false, so the table
        // shows the barcode and uses the 23-weight layout.
        isJobReceiveAtVendor = (pacJob.getJobMode() == 2 && pacJob.getJobModeCondition() == 2);
        // Only passed back with the forward to the remote scan.
        currentPacJobProductSortByPosition = getIntent().getIntExtra("PRODUCT_TABLE_SORT_BY", 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initInstance must run first, because displayData writes to the text views and the action
        // button it finds.
        initInstance();
        displayData();
    }

    private void initInstance() {
        pacjobTransportOrderNo = findViewById(R.id.pacjobTransportOrderNo);
        pacjobOrderNo = findViewById(R.id.pacjobOrderNo);
        pacjobWorkTypeName = findViewById(R.id.pacjobWorkTypeName);

        btnAction = findViewById(R.id.btnAction);
        btnBack = findViewById(R.id.btnBack);
        btnRemoteScan = findViewById(R.id.btnRemoteScan);

        btnAction.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The button is hidden by displayData once every product is scanned, so this runs
                // only while something is left.
                saveCheckedProduct();
            }
        });
        btnBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onBackPressed();
            }
        });
        btnRemoteScan.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Confirming reverts unsaved checks before forwarding, and cancel keeps the user
                // here; the result carries no job, only the forward flag and the sort position
                // that came in.
                confirmRevertThen(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("FORWARD_TO_PRODUCT_REMOTE_SCAN", true);
                        data.putExtra("PRODUCT_TABLE_SORT_BY", currentPacJobProductSortByPosition);
                        AppUtils.finishActivityWithResult(PacJobProductCheckListActivity.this, data, RESULT_OK);
                    }
                });
            }
        });

        setupProductListTable();
    }

    private void setupProductListTable() {
        pacJobProductListTable = findViewById(R.id.pacJobProductListTable);

        Bundle productTableExtraData = new Bundle();
        // The table hides its scan column and shows check boxes; the receive-at-vendor flag makes
        // it show the customer instead of the barcode.
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_SCAN", false);
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_CHECK_LIST", true);
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_CUSTOMER_INSTEAD_BARCODE", isJobReceiveAtVendor);
        pacJobProductBodyTableAdapter = new PacJobProductDetailBodyTableAdapter(this, pacJob, productTableExtraData);
        CommonHeaderTableAdapter headerTableAdapter = pacJobProductBodyTableAdapter.getHeaderTableAdapter();

        // Same six columns and weights as the remote scan screen.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(headerTableAdapter.getHeaderColumnCount());
        // Columns 0 and 5 get weight 1 in both layouts; the four middle columns share the rest.
        columnModel.setColumnWeight(0, 1);
        columnModel.setColumnWeight(5, 1);
        if (isJobReceiveAtVendor) {
            columnModel.setColumnWeight(1, 7);
            columnModel.setColumnWeight(2, 5);
            columnModel.setColumnWeight(3, 3);
            columnModel.setColumnWeight(4, 3);
            // 1+7+5+3+3+1 = 20, so the table's weight sum equals the weights set.
            pacJobProductListTable.setWeightSum(20);
        } else {
            columnModel.setColumnWeight(1, 5);
            columnModel.setColumnWeight(2, 3);
            columnModel.setColumnWeight(3, 3);
            columnModel.setColumnWeight(4, 10);
            // 1+5+3+3+10+1 = 23, matching the weights of this layout.
            pacJobProductListTable.setWeightSum(23);
        }

        pacJobProductListTable.setColumnCount(headerTableAdapter.getHeaderColumnCount());
        pacJobProductListTable.setColumnModel(columnModel);
        pacJobProductListTable.setHeaderAdapter(headerTableAdapter);
        pacJobProductListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));
        pacJobProductListTable.setDataAdapter(pacJobProductBodyTableAdapter);
    }

    private void displayData() {
        // Any value BeanUtils.isNotEmpty rejects is shown as "-", here and in the next two fields.
        pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
        pacjobOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getOrderNo()) ? pacJob.getOrderNo() : "-");
        pacjobWorkTypeName.setText(BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-");

        // Nothing is left to check.
        if (DataUtils.isAllProductScanned(pacJob)) {
            btnAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // With no unsaved check the screen just finishes with no result data; otherwise a confirm
        // reverts the checks and returns the job with RESULT_OK, and cancel keeps the user on this
        // screen.
        if (checkHasCheckedProduct()) {
            confirmRevertThen(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("PACJOB", Parcels.wrap(pacJob));
                    AppUtils.finishActivityWithResult(PacJobProductCheckListActivity.this, data, RESULT_OK);
                }
            });
        } else {
            finish();
        }
    }

    /** With unsaved checks, asks first and reverts them; then runs next. */
    private void confirmRevertThen(final Runnable next) {
        if (!checkHasCheckedProduct()) {
            next.run();
            return;
        }
        // next runs only from the confirm button, after revertNewChecked, and never if the user
        // cancels.
        DialogUtils.showConfirmDialog(this,
                getString(R.string.confirm_has_some_product_scanned),
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        revertNewChecked();
                        next.run();
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.confirm), getString(R.string.cancel));
    }

    /**
     * Returns true at the first non-null product with the new-checked flag; null entries are
     * skipped, and an empty list gives false.
     */
    private boolean checkHasCheckedProduct() {
        for (PacJobProduct product : pacJob.getPacjobProductList()) {
            if (product != null && product.isNewChecked()) return true;
        }
        return false;
    }

    private void revertNewChecked() {
        for (PacJobProduct product : pacJob.getPacjobProductList()) {
            if (product != null && product.isNewChecked()) {
                // Passing false undoes the check for the job's status, the reverse of a tick in
                // the table.
                PacJobProductDetailBodyTableAdapter.checkProduct(product, pacJobStatusCode, false);
            }
        }
        // One refresh after the loop redraws every reverted row.
        pacJobProductBodyTableAdapter.notifyDataSetChanged();
    }

    private void saveCheckedProduct() {
        // Same action codes as the remote scan screen.
        int actionCode = DataUtils.getProductActionCode(pacJobStatusCode);

        // Each of the three callbacks below dismisses this dialog before doing anything else.
        DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
        // DataUtils builds the JSON from the full product list together with the action code.
        ApiRequester.Request(ApiRequester.getService().savePacJobProductScan(
                pacJob.getPacId(),
                actionCode,
                1,
                DataUtils.generateJSONProductFromScanOrCheck(pacJob.getPacjobProductList(), actionCode)
        ), PacJob.class, new ResponseAsyncListener<PacJob>() {
            @Override
            public void OnSuccess(PacJob response) {
                DialogUtils.dismissProgressDialog();
                // The reply replaces the local job, so the result handed back is the server's
                // state, not the locally checked copy.
                pacJob = response;
                DialogUtils.showAlertDialog(PacJobProductCheckListActivity.this,
                        null,
                        getString(R.string.save_successfully),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // Finishing waits until the user closes the success alert.
                                Intent data = new Intent();
                                data.putExtra("PACJOB", Parcels.wrap(pacJob));
                                AppUtils.finishActivityWithResult(PacJobProductCheckListActivity.this, data, RESULT_OK);
                            }
                        });
            }

            @Override
            public void OnError(String errorMessage) {
                DialogUtils.dismissProgressDialog();
                // On error the screen stays open with the checks still set, so the user can save
                // again or leave.
                DialogUtils.showAlertDialog(PacJobProductCheckListActivity.this, getString(R.string.title_error), errorMessage);
            }

            @Override
            public void OnFailure(String errorMessage, Throwable throwable) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobProductCheckListActivity.this, getString(R.string.title_error), errorMessage);
            }
        });
    }
}
