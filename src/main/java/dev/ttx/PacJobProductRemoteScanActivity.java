/*
 * Runs a scanning screen for one job passed in through the intent: each entered code is matched
 * against the job's products, and the first unscanned match is stamped with the current user and
 * time. The job's status code decides which pair of by/time fields a scan writes, which fields
 * count as already scanned, and which action code is sent when saving. Every scan changes the
 * shared pacJob product list in place and sets a newScan flag. Leaving through back, the cancel
 * button, or either forward handler clears those flagged stamps after a confirmation. Saving posts
 * the list and returns the server's job to the caller.
 */
package dev.ttx;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ttx.adapter.table.PacJobProductDetailBodyTableAdapter;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.api.model.PacJobProduct;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.activity.InitialActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.data.ResultCheckScanBarcode;
import dev.ttx.manager.PacJobProductSortManager;
import dev.ttx.manager.UserManager;

import java.util.Collections;
import java.util.Date;

import org.parceler.Parcels;

public class PacJobProductRemoteScanActivity extends InitialActivity {
    /**
     * Job being scanned, read from the "PACJOB" extra; its product list is mutated by scanning,
     * sorting and reverting, and is what gets sent back in results.
     */
    private PacJob pacJob;
    /**
     * Derived once in onCreate; it selects the timestamp fields used by the match, stamp, revert
     * and save steps, and stays null when no job was passed.
     */
    private PacJobStatusCode pacJobStatusCode;

    // view
    private TextView titleScanType;
    private TextView pacjobTransportOrderNo, pacjobOrderNo, pacjobWorkTypeName, pacjobSender, pacjobReceiver;
    private LinearLayout productSortByContainer;
    private Spinner spnProductSortBy;
    private EditText edtBarcode;
    private Button btnAction, btnBack;
    private TableView pacJobProductListTable;

    // table
    private Bundle productTableExtraData;
    /**
     * Stays null until the user picks an entry in the sort spinner, so the table adapter gets no
     * sort key before that.
     */
    private PacJobProductSortManager.PacJobProductSortBy currentPacJobProductSortBy;
    /**
     * Starts from the "PRODUCT_TABLE_SORT_BY" int extra (0 when absent) and is used to restore the
     * spinner selection.
     */
    private int currentPacJobProductSortByPosition;
    /**
     * True only when getJobMode() and getJobModeCondition() both return 2; it changes the column
     * weights, the customer column flag and whether sorting is offered.
     */
    private boolean isJobReceiveAtVendor;

    private ArrayAdapter spnProductSortByAdapter;

    /**
     * Replaced on every displayProductTableData call, so updateScannedProduct always notifies the
     * adapter currently attached to the table.
     */
    private PacJobProductDetailBodyTableAdapter pacJobProductBodyTableAdapter;
    private CommonHeaderTableAdapter pacJobProductHeaderTableAdapter;

    // sound
    private MediaPlayer soundPeep;
    private MediaPlayer soundError;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pac_job_product_remote_scan);
        // A missing or empty extra leaves pacJob null, and displayData then shows nothing; the
        // status code and vendor flag keep their defaults.
        pacJob = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB"));
        if (pacJob != null) {
            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
            isJobReceiveAtVendor = (pacJob.getJobMode() == 2 && pacJob.getJobModeCondition() == 2);
        }
        currentPacJobProductSortByPosition = getIntent().getIntExtra("PRODUCT_TABLE_SORT_BY", 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: initInstance finds the views and builds the table extras that displayData
        // relies on, and it reads isJobReceiveAtVendor, which onCreate has already set.
        initInstance();
        initSound();
        displayData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // MediaPlayer instances hold native resources, so both are released here; either may be
        // null when creation failed in initSound.
        if (soundPeep != null) soundPeep.release();
        if (soundError != null) soundError.release();
        super.onDestroy();
    }

    private void initSound() {
        try {
            // MediaPlayer.create returns null when the resource can't be prepared, so the play
            // methods check for null rather than relying on the catch block.
            soundPeep = MediaPlayer.create(this, R.raw.peep);
            soundError = MediaPlayer.create(this, R.raw.error);
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void playSoundPeep() {
        try {
            if (soundPeep != null)
                soundPeep.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Signals a rejected scan with the error sound plus a 500 ms vibration. API 26 and above use
     * VibrationEffect; older versions fall back to the plain duration overload.
     */
    private void playSoundError() {
        try {
            if (soundError != null)
                soundError.start();
            if (vibrator != null) {
                // Vibrate for 500 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                else vibrator.vibrate(500);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void initInstance() {
        titleScanType = findViewById(R.id.titleScanType);
        pacjobTransportOrderNo = findViewById(R.id.pacjobTransportOrderNo);
        pacjobOrderNo = findViewById(R.id.pacjobOrderNo);
        pacjobWorkTypeName = findViewById(R.id.pacjobWorkTypeName);
        pacjobSender = findViewById(R.id.pacjobSender);
        pacjobReceiver = findViewById(R.id.pacjobReceiver);

        edtBarcode = findViewById(R.id.edtBarcode);
        // Key presses, not the IME action, drive scanning: onKeyEdtBarcodeListener reacts to ENTER
        // key-down and clears the field after each entry.
        edtBarcode.setImeActionLabel("BARCODE", KeyEvent.KEYCODE_ENTER);
        edtBarcode.setOnKeyListener(onKeyEdtBarcodeListener);

        // The soft keyboard is hidden 300 ms after setup, after the view has attached, so the
        // field can take key input without the keyboard covering the table.
        edtBarcode.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideKeyboard(getApplicationContext(), edtBarcode);
                    }
                });
            }
        }, 300);

        productSortByContainer = findViewById(R.id.productSortByContainer);
        spnProductSortBy = findViewById(R.id.spnProductSortBy);

        btnAction = findViewById(R.id.btnAction);
        btnBack = findViewById(R.id.btnBack);

        btnAction.setOnClickListener(onClickSave);

        btnBack.setText(getString(R.string.cancel));
        // OnOneClickListener routes the cancel button through onBackPressed, so it gets the same
        // revert confirmation as the system back key.
        btnBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onBackPressed();
            }
        });

        // One bundle is shared by the first adapter and every adapter built later in
        // displayProductTableData, so the sort key added there carries over to each rebuild.
        productTableExtraData = new Bundle();
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_SCAN", true);
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_CHECK_LIST", false);
        productTableExtraData.putBoolean("PRODUCT_TABLE_SHOW_CUSTOMER_INSTEAD_BARCODE", isJobReceiveAtVendor);

        setupProductListTable();
    }

    /**
     * Fills the header texts, sets up or hides the sort spinner, attaches the product data, and
     * hides the save button once every product is scanned; it does nothing when pacJob is null.
     */
    private void displayData() {
        if (pacJob != null) {
            // The status only changes the title here; a status outside these five cases leaves the
            // layout's default title.
            switch (pacJobStatusCode) {
                case WAIT_TO_HUB:
                    titleScanType.setText(R.string.title_scan_receive_to_hub);
                    break;
                case WAIT_PICK_UP_TO_CAR:
                    titleScanType.setText(R.string.title_scan_pick_up_to_car);
                    break;
                case WAIT_RECEIVE:
                    titleScanType.setText(R.string.title_scan_receive);
                    break;
                case WAIT_SHIPPING:
                    titleScanType.setText(R.string.title_scan_shipping);
                    break;
                case WAIT_RETURN_HUB:
                    titleScanType.setText(R.string.title_scan_return_hub);
                    break;
                default:
                    break;
            }

            pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
            pacjobOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getOrderNo()) ? pacJob.getOrderNo() : "-");
            pacjobWorkTypeName.setText(BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-");

            // When several zones share a type, the last one in the list wins; zones whose type is
            // neither 0 nor 1, or whose name is empty, are skipped, and "-" stays when nothing
            // matches.
            String pacjobFromZone = "-"; // zoneType = 0
            String pacjobToZone = "-"; // zoneType = 1
            if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                    if (BeanUtils.isNotEmpty(pacJobZone) && BeanUtils.isNotEmpty(pacJobZone.getZoneName())) {
                        // Builds "name - detail", or just "name" when the detail is empty; for
                        // example zone name "A" with detail "B" gives "A - B".
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(pacJobZone.getZoneName());
                        if (!TextUtils.isEmpty(pacJobZone.getZoneDetail())) {
                            stringBuilder.append(" - ");
                            stringBuilder.append(pacJobZone.getZoneDetail());
                        }
                        if (pacJobZone.getZoneType() == 0) {
                            pacjobFromZone = stringBuilder.toString();
                        } else if (pacJobZone.getZoneType() == 1) {
                            pacjobToZone = stringBuilder.toString();
                        }
                    }
                }
            }

            // Mode 3 shows both zones. Mode 1 uses the from-zone as sender. Any other mode prefers
            // the owner name and falls back to the from-zone.
            if (pacJob.getJobMode() == 3) {
                pacjobSender.setText(pacjobFromZone);
                pacjobReceiver.setText(pacjobToZone);
            } else {
                if (pacJob.getJobMode() == 1) {
                    pacjobSender.setText(pacjobFromZone);
                } else
                    pacjobSender.setText(!TextUtils.isEmpty(pacJob.getOwnerName()) ? pacJob.getOwnerName() : pacjobFromZone);
                if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                    PacJobCustomer pacJobCustomer = pacJob.getPacjobCustomer();
                    // Joins first and last name with one space only when both exist: first "Ann"
                    // with an empty last name gives "Ann", and neither name gives "-".
                    StringBuilder customerNameStringBuilder = new StringBuilder();
                    if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerFirstName())) {
                        customerNameStringBuilder.append(pacJobCustomer.getCustomerFirstName());
                    }
                    if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerLastName())) {
                        if (customerNameStringBuilder.length() > 0) customerNameStringBuilder.append(" ");
                        customerNameStringBuilder.append(pacJobCustomer.getCustomerLastName());
                    }
                    pacjobReceiver.setText(customerNameStringBuilder.length() > 0 ? customerNameStringBuilder.toString() : "-");
                } else pacjobReceiver.setText(pacjobToZone);
            }

            // Sorting is offered only to drivers on receive-at-vendor jobs; otherwise the
            // container and spinner are both hidden.
            if (UserManager.getInstance().isDriver() && isJobReceiveAtVendor) {
                if (spnProductSortBy != null) {
                    spnProductSortByAdapter = PacJobProductSortManager.getSortTextListAdapter(this);
                    spnProductSortBy.setAdapter(spnProductSortByAdapter);

                    // The listener is removed before setSelection and put back only in a posted
                    // runnable, so the restored position is applied while no listener is attached
                    // and does not re-sort on entry.
                    spnProductSortBy.setOnItemSelectedListener(null);
                    spnProductSortBy.setSelection(currentPacJobProductSortByPosition);
                    spnProductSortBy.post(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    spnProductSortBy.setOnItemSelectedListener(onSelectedProductSortBy);
                                }
                            });
                        }
                    });
                }
            } else {
                productSortByContainer.setVisibility(View.GONE);
                spnProductSortBy.setVisibility(View.GONE);
            }

            displayProductTableData();

            // With every product already scanned, the save button is hidden, and back is the only
            // way out.
            if (DataUtils.isAllProductScanned(pacJob)) {
                btnAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the table frame: the first adapter is used only to get the header adapter and column
     * count, while the data rows are attached later by displayProductTableData.
     */
    private void setupProductListTable() {
        pacJobProductListTable = findViewById(R.id.pacJobProductListTable);
        if (pacJobProductListTable != null) {
            pacJobProductBodyTableAdapter = new PacJobProductDetailBodyTableAdapter(this, pacJob, productTableExtraData);
            pacJobProductHeaderTableAdapter = pacJobProductBodyTableAdapter.getHeaderTableAdapter();

            // Columns 0 and 5 get weight 1 in both layouts; the weights add up to each weight sum,
            // 1+7+5+3+3+1 = 20 for receive-at-vendor and 1+5+3+3+10+1 = 23 otherwise.
            TableColumnWeightModel columnModel = new TableColumnWeightModel(pacJobProductHeaderTableAdapter.getHeaderColumnCount());
            columnModel.setColumnWeight(0, 1);
            columnModel.setColumnWeight(5, 1);
            if (isJobReceiveAtVendor) {
                columnModel.setColumnWeight(1, 7);
                columnModel.setColumnWeight(2, 5);
                columnModel.setColumnWeight(3, 3);
                columnModel.setColumnWeight(4, 3);
                pacJobProductListTable.setWeightSum(20);
            } else {
                columnModel.setColumnWeight(1, 5);
                columnModel.setColumnWeight(2, 3);
                columnModel.setColumnWeight(3, 3);
                columnModel.setColumnWeight(4, 10);
                pacJobProductListTable.setWeightSum(23);
            }

            pacJobProductListTable.setColumnCount(pacJobProductHeaderTableAdapter.getHeaderColumnCount());
            pacJobProductListTable.setDividerPadding(1);
            pacJobProductListTable.setColumnModel(columnModel);
            pacJobProductListTable.setHeaderAdapter(pacJobProductHeaderTableAdapter);
            pacJobProductListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));
        }
    }

    /**
     * Sorts the job's own product list in place, so later index lookups and the saved list use the
     * new order, then rebuilds the table adapter.
     */
    AdapterView.OnItemSelectedListener onSelectedProductSortBy = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentPacJobProductSortByPosition = position;
            if (pacJob != null && pacJob.getPacjobProductList() != null) {
                currentPacJobProductSortBy = PacJobProductSortManager.getPacJobProductSortByFromSelectedPosition(position);
                PacJobProductSortManager.PacJobProductListSortComparator productListSortComparator = new PacJobProductSortManager.PacJobProductListSortComparator(currentPacJobProductSortBy);
                Collections.sort(pacJob.getPacjobProductList(), productListSortComparator);
                displayProductTableData();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnKeyListener onKeyEdtBarcodeListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on key-down, so one ENTER press is handled once; returning true consumes
            // it, which keeps ENTER from going on to other handlers.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String barcode = edtBarcode.getText().toString();
                Log.e("TEST", " BARCODE ===> " + barcode);
                if (!TextUtils.isEmpty(barcode)) {
                    checkProductWithBarcode(barcode);
                }
                // The field is cleared even for an empty entry, ready for the next code.
                edtBarcode.setText(null);
                return true;
            }
            return false;
        }
    };

    /**
     * Saves straight away when every product is scanned; otherwise a confirmation must be accepted
     * before a partial scan is saved.
     */
    private OnOneClickListener onClickSave = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (DataUtils.isAllProductScanned(pacJob)) {
                saveScannedProduct();
            } else {
                DialogUtils.showConfirmDialog(PacJobProductRemoteScanActivity.this,
                        getString(R.string.confirm_has_some_product_not_scan),
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveScannedProduct();
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm), getString(R.string.cancel));
            }
        }
    };

    /**
     * Before leaving for the remote-scan flow, any products stamped in this session are reverted
     * once the user confirms; with none, it leaves at once.
     */
    private OnOneClickListener onClickRemoteScan = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (checkHasScannedProduct()) {
                DialogUtils.showConfirmDialog(PacJobProductRemoteScanActivity.this,
                        getString(R.string.confirm_has_some_product_scanned),
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                revertNewScanned();
                                goToRemoteScan();
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm), getString(R.string.cancel));
            } else {
                goToRemoteScan();
            }
        }
    };

    /**
     * Same confirm-revert-leave pattern as onClickRemoteScan, but the result flag asks the caller
     * to open the product check list.
     */
    private OnOneClickListener onClickGoToCheckList = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (checkHasScannedProduct()) {
                DialogUtils.showConfirmDialog(PacJobProductRemoteScanActivity.this,
                        getString(R.string.confirm_has_some_product_scanned),
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                revertNewScanned();
                                goToProductCheckList();
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm), getString(R.string.cancel));
            } else {
                goToProductCheckList();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With new scans present, confirming clears them and still returns the job with RESULT_OK,
        // so the caller gets the reverted list. With none, finish() sets no result data.
        if (checkHasScannedProduct()) {
            DialogUtils.showConfirmDialog(this,
                    getString(R.string.confirm_has_some_product_scanned),
                    new DialogUtils.OnOneClickListener() {
                        public void onOneClick(DialogInterface dialog, int which) {
                            revertNewScanned();
                            Intent data = new Intent();
                            data.putExtra("PACJOB", Parcels.wrap(pacJob));
                            AppUtils.finishActivityWithResult(PacJobProductRemoteScanActivity.this, data, RESULT_OK);
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.confirm), getString(R.string.cancel));
        } else {
            finish();
        }
    }

    /**
     * Creates a fresh adapter, so each sort or reload rebuilds the rows from pacJob's current
     * list; the sort key is put into the shared bundle first so the new adapter can read it.
     */
    private void displayProductTableData() {
        if (currentPacJobProductSortBy != null)
            productTableExtraData.putSerializable("PRODUCT_TABLE_SORT_BY", currentPacJobProductSortBy);
        pacJobProductBodyTableAdapter = new PacJobProductDetailBodyTableAdapter(this, pacJob, productTableExtraData);
        pacJobProductListTable.setDataAdapter(pacJobProductBodyTableAdapter);
    }

    /**
     * Undoes only stamps made in this session, found by their newScan flag, by clearing the same
     * fields updateScannedProduct set for the current status. Products stamped before the screen
     * opened keep their values.
     */
    private void revertNewScanned() {
        for (int i = 0; i < pacJob.getPacjobProductList().size(); i++) {
            PacJobProduct pacJobProduct = pacJob.getPacjobProductList().get(i);
            if (pacJobProduct != null && pacJobProduct.isNewScan()) {
                switch (pacJobStatusCode) {
                    case WAIT_RECEIVE:
                        pacJob.getPacjobProductList().get(i).setProductReceiveFromVendorBy(null);
                        pacJob.getPacjobProductList().get(i).setProductReceiveFromVendorTime(null);
                        pacJob.getPacjobProductList().get(i).setNewScan(false);
                        // Mirrors the driver branch of updateScannedProduct, which also stamps
                        // pick-up in WAIT_RECEIVE, so both pairs are cleared together.
                        if (UserManager.getInstance().isDriver()) {
                            pacJob.getPacjobProductList().get(i).setProductPickedUpBy(null);
                            pacJob.getPacjobProductList().get(i).setProductPickedUpTime(null);
                            pacJob.getPacjobProductList().get(i).setNewScan(false);
                        }
                        break;
                    case WAIT_PICK_UP_TO_CAR:
                        pacJob.getPacjobProductList().get(i).setProductPickedUpBy(null);
                        pacJob.getPacjobProductList().get(i).setProductPickedUpTime(null);
                        pacJob.getPacjobProductList().get(i).setNewScan(false);
                        break;
                    case WAIT_TO_HUB:
                        pacJob.getPacjobProductList().get(i).setProductReceiveFromVendorBy(null);
                        pacJob.getPacjobProductList().get(i).setProductReceiveFromVendorTime(null);
                        pacJob.getPacjobProductList().get(i).setNewScan(false);
                        break;
                    case WAIT_SHIPPING:
                        pacJob.getPacjobProductList().get(i).setProductCustomerReceiveBy(null);
                        pacJob.getPacjobProductList().get(i).setProductCustomerReceiveTime(null);
                        pacJob.getPacjobProductList().get(i).setNewScan(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Looks up the product barcode first and falls back to the product number only when no barcode
     * matched at all. When a barcode matches but every such product is already scanned, the number
     * lookup is skipped and the scanned error is shown.
     */
    private void checkProductWithBarcode(String barcode) {
        ResultCheckScanBarcode resultCheckScanBarcode = checkScannedDataWithProductBarcode(barcode);
        if (resultCheckScanBarcode.isFound()) {
            if (!resultCheckScanBarcode.isScanned()) {
                updateScannedProduct(resultCheckScanBarcode.getIndex());
            } else {
                AppUtils.showToast(this, getString(R.string.error_product_is_scanned), Toast.LENGTH_SHORT);
                playSoundError();
            }
        } else {
            ResultCheckScanBarcode resultCheckScanBarcodeWithNumber = checkScannedDataWithProductNumber(barcode);
            if (resultCheckScanBarcodeWithNumber.isFound()) {
                if (!resultCheckScanBarcodeWithNumber.isScanned()) {
                    updateScannedProduct(resultCheckScanBarcodeWithNumber.getIndex());
                } else {
                    AppUtils.showToast(this, getString(R.string.error_product_is_scanned), Toast.LENGTH_SHORT);
                    playSoundError();
                }
            } else {
                AppUtils.showToast(this, getString(R.string.error_product_not_found), Toast.LENGTH_SHORT);
                playSoundError();
            }
        }
    }

    /**
     * Returns the first product whose barcode equals the input and is not yet scanned for the
     * current status. Duplicates are allowed: with two products coded X where index 0 is scanned,
     * the loop moves on and returns index 1. When every match is scanned, found and scanned are
     * both true with no index set.
     */
    private ResultCheckScanBarcode checkScannedDataWithProductBarcode(String barcode) {
        ResultCheckScanBarcode resultCheckScanBarcode = new ResultCheckScanBarcode();
        for (int i = 0; i < pacJob.getPacjobProductList().size(); i++) {
            PacJobProduct pacJobProduct = pacJob.getPacjobProductList().get(i);
            if (pacJobProduct != null && !TextUtils.isEmpty(pacJobProduct.getProductBarcode())) {
                if (pacJobProduct.getProductBarcode().equals(barcode)) {
                    resultCheckScanBarcode.setFound(true);
                    switch (pacJobStatusCode) {
                        case WAIT_RECEIVE:
                        case WAIT_TO_HUB:
                            // WAIT_RECEIVE and WAIT_TO_HUB both count a product as scanned by its
                            // receive-from-vendor time, the same field updateScannedProduct writes
                            // for those statuses.
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductReceiveFromVendorTime()));
                            break;
                        case WAIT_PICK_UP_TO_CAR:
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductPickedUpTime()));
                            break;
                        case WAIT_SHIPPING:
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductCustomerReceiveTime()));
                            break;
                        default:
                            break;
                    }
                    // Only an unscanned match stops the loop; a scanned match sets the flags and
                    // the search goes on to later duplicates.
                    if (!resultCheckScanBarcode.isScanned()) {
                        resultCheckScanBarcode.setPacJobProduct(pacJobProduct);
                        resultCheckScanBarcode.setIndex(i);
                        return resultCheckScanBarcode;
                    }
                }
            }
        }
        return resultCheckScanBarcode;
    }

    /**
     * Same search as checkScannedDataWithProductBarcode, but it compares against the product
     * number, so a typed number can stand in for an unreadable barcode.
     */
    private ResultCheckScanBarcode checkScannedDataWithProductNumber(String barcode) {
        ResultCheckScanBarcode resultCheckScanBarcode = new ResultCheckScanBarcode();
        for (int i = 0; i < pacJob.getPacjobProductList().size(); i++) {
            PacJobProduct pacJobProduct = pacJob.getPacjobProductList().get(i);
            if (pacJobProduct != null && !TextUtils.isEmpty(pacJobProduct.getProductNumber())) {
                if (pacJobProduct.getProductNumber().equals(barcode)) {
                    resultCheckScanBarcode.setFound(true);
                    switch (pacJobStatusCode) {
                        case WAIT_RECEIVE:
                        case WAIT_TO_HUB:
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductReceiveFromVendorTime()));
                            break;
                        case WAIT_PICK_UP_TO_CAR:
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductPickedUpTime()));
                            break;
                        case WAIT_SHIPPING:
                            resultCheckScanBarcode.setScanned(BeanUtils.isNotEmpty(pacJobProduct.getProductCustomerReceiveTime()));
                            break;
                        default:
                            break;
                    }
                    if (!resultCheckScanBarcode.isScanned()) {
                        resultCheckScanBarcode.setPacJobProduct(pacJobProduct);
                        resultCheckScanBarcode.setIndex(i);
                        return resultCheckScanBarcode;
                    }
                }
            }
        }
        return resultCheckScanBarcode;
    }

    /**
     * The confirmation sound plays before the checks, at the moment a match is accepted. Each
     * status writes the current user and time into its own by/time pair and sets newScan, so
     * revertNewScanned and checkHasScannedProduct can find it.
     */
    private void updateScannedProduct(int index) {
        playSoundPeep();
        if (pacJob != null && BeanUtils.isNotEmpty(pacJob.getPacjobProductList()) && BeanUtils.isNotEmpty(pacJob.getPacjobProductList().get(index))) {
            switch (pacJobStatusCode) {
                case WAIT_RECEIVE:
                    pacJob.getPacjobProductList().get(index).setProductReceiveFromVendorBy(UserManager.getInstance().getUser());
                    pacJob.getPacjobProductList().get(index).setProductReceiveFromVendorTime(new Date());
                    pacJob.getPacjobProductList().get(index).setNewScan(true);
                    // A driver receiving in WAIT_RECEIVE also gets the pick-up pair stamped, so
                    // one scan covers both steps.
                    if (UserManager.getInstance().isDriver()) {
                        pacJob.getPacjobProductList().get(index).setProductPickedUpBy(UserManager.getInstance().getUser());
                        pacJob.getPacjobProductList().get(index).setProductPickedUpTime(new Date());
                        pacJob.getPacjobProductList().get(index).setNewScan(true);
                    }
                    break;
                case WAIT_PICK_UP_TO_CAR:
                    pacJob.getPacjobProductList().get(index).setProductPickedUpBy(UserManager.getInstance().getUser());
                    pacJob.getPacjobProductList().get(index).setProductPickedUpTime(new Date());
                    pacJob.getPacjobProductList().get(index).setNewScan(true);
                    break;
                case WAIT_TO_HUB:
                    pacJob.getPacjobProductList().get(index).setProductReceiveFromVendorBy(UserManager.getInstance().getUser());
                    pacJob.getPacjobProductList().get(index).setProductReceiveFromVendorTime(new Date());
                    pacJob.getPacjobProductList().get(index).setNewScan(true);
                    break;
                case WAIT_SHIPPING:
                    pacJob.getPacjobProductList().get(index).setProductCustomerReceiveBy(UserManager.getInstance().getUser());
                    pacJob.getPacjobProductList().get(index).setProductCustomerReceiveTime(new Date());
                    pacJob.getPacjobProductList().get(index).setNewScan(true);
                    break;
                default:
                    break;
            }
            // The adapter holds the same job object, so a change notification is enough and no
            // rebuild is needed.
            pacJobProductBodyTableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns RESULT_OK with a flag telling the caller to open the remote-scan flow; no job data
     * is attached.
     */
    private void goToRemoteScan() {
        Intent data = new Intent();
        data.putExtra("FORWARD_TO_PRODUCT_REMOTE_SCAN", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void goToProductCheckList() {
        Intent data = new Intent();
        data.putExtra("FORWARD_TO_PRODUCT_CHECK_LIST", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reports whether any product carries the newScan flag from this session; it reads pacJob's
     * product list directly, so the job and its list must be non-null.
     */
    private boolean checkHasScannedProduct() {
        for (PacJobProduct product : pacJob.getPacjobProductList()) {
            if (product.isNewScan()) return true;
        }
        return false;
    }

    /**
     * Maps the status to the action code that is sent along with the product JSON: WAIT_TO_HUB and
     * WAIT_RECEIVE give 1, WAIT_PICK_UP_TO_CAR gives 2 and WAIT_SHIPPING gives 3. Any other
     * status, such as WAIT_RETURN_HUB, keeps -1.
     */
    private void saveScannedProduct() {
        int actionCode = -1;
        switch (pacJobStatusCode) {
            case WAIT_TO_HUB:
            case WAIT_RECEIVE:
                actionCode = 1;
                break;
            case WAIT_PICK_UP_TO_CAR:
                actionCode = 2;
                break;
            case WAIT_SHIPPING:
                actionCode = 3;
                break;
            default:
                break;
        }

        // The progress dialog stays up until one of the three callbacks dismisses it, so each path
        // has to dismiss it before showing its own dialog.
        DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
        ApiRequester.Request(ApiRequester.getService().savePacJobProductScan(
                pacJob.getPacId(),
                actionCode,
                1,
                DataUtils.generateJSONProductFromScanOrCheck(pacJob.getPacjobProductList(), actionCode)
        ), PacJob.class, new ResponseAsyncListener<PacJob>() {
            @Override
            public void OnSuccess(PacJob response) {
                DialogUtils.dismissProgressDialog();
                // The server's job replaces the local one, so the caller gets the saved state
                // rather than the locally stamped list.
                pacJob = response;
                DialogUtils.showAlertDialog(PacJobProductRemoteScanActivity.this,
                        null,
                        getString(R.string.save_successfully),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // The result is set and the screen closes only after the success
                                // dialog is acknowledged.
                                Intent data = new Intent();
                                data.putExtra("PACJOB", Parcels.wrap(pacJob));
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
            }

            @Override
            public void OnError(String errorMessage) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobProductRemoteScanActivity.this,
                        getString(R.string.title_error),
                        errorMessage);
            }

            @Override
            public void OnFailure(String errorMessage, Throwable throwable) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobProductRemoteScanActivity.this,
                        getString(R.string.title_error),
                        errorMessage);
            }
        });
    }
}
