/*
 * Lets a user build a new line haul by scanning product barcodes, choose a destination hub and
 * optionally a driver, and submit it to the server. Setup waits for camera permission.
 * onPostCreate checks it, and only once it is granted are the views wired, the hub and driver
 * lists fetched and the sounds loaded; a denial closes the screen. Barcodes arrive either from the
 * ZXing camera view or from a text field that submits on Enter. Both paths go through one method
 * that rejects empty and duplicate codes and appends the rest to the product list inside lineHaul.
 * That list is the shared state: the table adapter is built over lineHaul and refreshed after
 * every add or delete, the back button asks for confirmation while the list is non-empty, and
 * saving joins its barcodes into one comma-separated string for the create call.
 */
package dev.ttx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.Result;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ttx.adapter.table.LineHaulProductDetailBodyTableAdapter;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.Hub;
import dev.ttx.api.model.PacJobDriver;
import dev.ttx.api.model.PacJobLineHaul;
import dev.ttx.api.model.PacJobLineHaulProduct;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.ResponseCreateLineHaul;
import dev.ttx.manager.PermissionManager;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements the ZXing result handler so the camera view hands each decoded code to handleResult
 * on this activity.
 */
public class LineHaulCreateActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private FrameLayout scannerFrame;
    /**
     * Null until the first switchScannerMode call, which therefore always picks camera mode; after
     * that it alternates between the two modes.
     */
    private ScannerMode currentScannerMode;
    /**
     * Created the first time camera mode is entered and kept for the activity's life, so switching
     * back reuses it. It stays null if permission is never granted, which onPause checks.
     */
    private ZXingScannerView mScannerView;
    /** Set when onPause stopped the camera of camera mode, so onResume starts it again. */
    private boolean cameraStoppedOnPause;
    private ImageButton btnScannerMode;
    /**
     * Both players are created by initSound and may be null if creation fails. The play methods
     * check for that, and onDestroy releases whichever exist.
     */
    private MediaPlayer soundPeep, soundError;
    private Vibrator vibrator;

    /**
     * Inflated on the first switch to remote mode, together with edtBarcode, and then reused;
     * edtBarcode is null until then.
     */
    private View remoteScannerView;
    private EditText edtBarcode;

    private Spinner spnHubSelect;
    /**
     * Null until the hub list loads with at least one entry. The save handler treats a null
     * adapter as no hub chosen.
     */
    private ArrayAdapter<String> spnHubSelectAdapter;
    private SearchableSpinner spnDriverSelect;
    private ArrayAdapter<String> spnDriverSelectAdapter;

    /**
     * Shows how many products have been scanned. It is refreshed from the adapter count after each
     * add or delete.
     */
    private TextView lhProductTotal;
    private TableView productListTable;
    /**
     * Built over lineHaul in setupProductListTable. Its count is what the save check and the total
     * label use.
     */
    private LineHaulProductDetailBodyTableAdapter productDetailBodyTableAdapter;
    private CommonHeaderTableAdapter productHeaderTableAdapter;
    /**
     * Found once by scrollTableToBottom, by walking the TableView's children, and cached after
     * that.
     */
    private ListView productTableBodyListView; // ListView dùng để scroll Table

    private Button btnAction, btnBack;

    private UserManager userManager;
    private PermissionManager permissionManager;
    private LayoutInflater inflater;

    /**
     * Holds the product list that every scan, delete and save works on. onCreate gives it an empty
     * list before anything can read it.
     */
    private PacJobLineHaul lineHaul = new PacJobLineHaul();
    private List<Hub> hubList = new ArrayList<>();
    /**
     * Maps each label shown in the hub spinner back to its Hub. The placeholder label maps to
     * null, so a spinner left on the placeholder yields null. Entries are added on load and never
     * cleared.
     */
    private Map<String, Hub> hubMapper = new HashMap<>();
    private List<PacJobDriver> driverList = new ArrayList<>();
    /**
     * Maps each driver spinner label (the driver's number, or its name when the number is empty)
     * back to its driver. The placeholder label maps to null.
     */
    private Map<String, PacJobDriver> driverMapper = new HashMap<>();

    private OnOneClickListener onClickSave = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // Position 0 is the placeholder, which looks up to null and stops the save here, as
            // does a hub list that never loaded (no adapter).
            int currentSelectedHub = spnHubSelect.getSelectedItemPosition();
            String selectedHubName = spnHubSelectAdapter != null ? spnHubSelectAdapter.getItem(currentSelectedHub) : null;
            Hub selectedHub = hubMapper.get(selectedHubName);
            if(BeanUtils.isNull(selectedHub)){
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, null, getString(R.string.alert_select_destination_hub));
                return;
            }

            // Rows are counted through the table adapter; an empty table stops the save before any
            // request is sent.
            int productCount = productDetailBodyTableAdapter.getCount();
            if(productCount == 0){
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, null, getString(R.string.alert_product_least_one));
                return;
            }

            // No check follows. A driver is optional, and the placeholder or a driver list that
            // never loaded gives a null driver, which is sent as null ids.
            int currentSelectedDriver = spnDriverSelect.getSelectedItemPosition();
            String selectedDriverName = spnDriverSelectAdapter != null ? spnDriverSelectAdapter.getItem(currentSelectedDriver) : null;
            PacJobDriver selectedDriver = driverMapper.get(selectedDriverName);

            saveNewLineHaul(selectedHub, selectedDriver);
        }
    };

    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            onBackPressed();
        }
    };

    private OnOneClickListener onClickScannerMode = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            switchScannerMode();
        }
    };

    private View.OnKeyListener onKeyEdtBarcodeListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter is handled, so one press adds the code once rather
            // than a second time on key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        String barcode = edtBarcode.getText().toString();
                        Log.e("TEST", " BARCODE ===> " + barcode);
                        if (!TextUtils.isEmpty(barcode)) {
                            checkAndAddScannedProductToList(barcode);
                        }
                        // The field is cleared even when it was empty, ready for the next code.
                        // Returning true consumes Enter, so the view does not process it further.
                        edtBarcode.setText(null);
                        return true;
                    default:

                }
            }

            // Every other key, and every key-up, returns false, so the field handles it as normal
            // typing.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_haul_create);

        // The list must exist before the table adapter is built over lineHaul and before any scan
        // or back press reads it.
        lineHaul.setPacJobLineHaulProductList(new ArrayList<>());

        userManager = UserManager.getInstance();
        permissionManager = new PermissionManager(this);
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Setup is deferred until after onCreate has set the content view. It continues either
        // directly from here or from onRequestPermissionsResult.
        checkPermission();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 55 must match the one passed in checkPermission. Only the first permission
        // in the result is inspected; an interrupted request (empty arrays) is ignored.
        if (requestCode == 55 && permissions.length > 0
                && !TextUtils.isEmpty(permissions[0])
                && permissions[0].equals(Manifest.permission.CAMERA)) {
            // A denied camera permission closes the screen. A grant runs the same three setup
            // steps as checkPermission, in the same order.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                initInstance();
                loadDropDownData();
                initSound();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means only the resume that follows a camera-mode pause restarts
        // the camera.
        if (cameraStoppedOnPause) {
            cameraStoppedOnPause = false;
            mScannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera when the screen leaves the foreground; onResume starts it again in
        // camera mode. The view may still be null if permission was never granted.
        if (mScannerView != null) {
            mScannerView.stopCamera();
            cameraStoppedOnPause = currentScannerMode == ScannerMode.MODE_CAMERA;
        }
    }

    @Override
    protected void onDestroy() {
        // The players are released before super so their native resources go away with the screen.
        // Each may be null if initSound failed or never ran.
        if (soundPeep != null) soundPeep.release();
        if (soundError != null) soundError.release();
        super.onDestroy();
    }

    @Override
    public void handleResult(Result rawResult) {
        // ZXing stops delivering results after a decode until resumeCameraPreview is called.
        // Re-arming it after 1000 ms keeps scanning going and leaves a one-second gap between
        // reads.
        if (mScannerView != null) {
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mScannerView.resumeCameraPreview(LineHaulCreateActivity.this);
                        }
                    });
                }
            }, 1000);
        }


        // Do something with the result here
        if (rawResult != null) {

            // Null and empty text are both reported as unreadable, with the error sound and
            // vibration, and add nothing.
            String barcode = rawResult.getText();

            if (TextUtils.isEmpty(barcode)) { // Can't read Barcode
                DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
                playSoundError();
            } else {
                checkAndAddScannedProductToList(barcode);
            }

        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
            playSoundError();
        }
    }

    @Override
    public void onBackPressed() {
        // With at least one scanned product the user must confirm before leaving, because
        // finishing discards the unsaved list; Cancel only dismisses the dialog.
        if (checkHasScannedProduct()) {
            DialogUtils.showConfirmDialog(this, getString(R.string.confirm_has_some_product_scanned),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.confirm), getString(R.string.cancel));
        } else {
            finish();
        }
    }

    // Inner Functions ======================================================================
    private void checkPermission() {
        // Request code 55 ties this request to the check in onRequestPermissionsResult. When
        // permission is already held, setup runs at once.
        if (!permissionManager.isCameraPermissionGranted()) {
            permissionManager.requestCameraPermission(this, 55);
        } else {
            initInstance();
            loadDropDownData();
            initSound();
        }
    }

    /**
     * MediaPlayer.create returns null on failure rather than throwing, so the players can be null
     * afterwards. Any exception is logged to Crashlytics, and the screen then works without sound.
     */
    private void initSound() {
        try {
            soundPeep = MediaPlayer.create(this, R.raw.peep);
            soundError = MediaPlayer.create(this, R.raw.error);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Success cue for an accepted code. A failure here is logged and never interrupts scanning.
     */
    private void playSoundPeep() {
        try {
            if (soundPeep != null) {
                soundPeep.start();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Error cue: the error sound plus a 500 ms vibration. API 26 and later need a VibrationEffect
     * at default amplitude; older versions take the duration directly.
     */
    private void playSoundError() {
        try {
            if (soundError != null) {
                soundError.start();
            }
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Views and listeners are bound only after permission is granted. The first switchScannerMode
     * call finds no mode set and so opens the camera. The total label starts at the list size,
     * which is 0 on a fresh screen.
     */
    private void initInstance() {
        btnScannerMode = findViewById(R.id.btnScannerMode);
        spnHubSelect = findViewById(R.id.spnHubSelect);
        spnDriverSelect = findViewById(R.id.spnDriverSelect);
        scannerFrame = findViewById(R.id.scannerFrame);
        lhProductTotal = findViewById(R.id.lhProductTotal);

        btnAction = findViewById(R.id.btnAction);
        btnBack = findViewById(R.id.btnBack);

        btnAction.setOnClickListener(onClickSave);
        btnBack.setOnClickListener(onClickBack);
        btnScannerMode.setOnClickListener(onClickScannerMode);

        setupProductListTable();
        switchScannerMode();
        lhProductTotal.setText(Integer.toString(lineHaul.getPacJobLineHaulProductList().size()));
    }

    private void setupProductListTable() {
        productListTable = findViewById(R.id.productListTable);
        // Skipped if the layout lacks the table, which leaves both adapters null.
        if (productListTable != null) {
            Bundle bundle = new Bundle();
            // The flag is handed to the adapter's constructor; its effect lives in the adapter.
            bundle.putBoolean("PRODUCT_TABLE_FOR_CREATION", true);
            productDetailBodyTableAdapter = new LineHaulProductDetailBodyTableAdapter(this, lineHaul, bundle);
            productDetailBodyTableAdapter.setNotifyOnChange(true);
            productHeaderTableAdapter = productDetailBodyTableAdapter.getHeaderTableAdapter();

            TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(productHeaderTableAdapter.getHeaderColumnCount());
            // Weights 1, 8 and 2 add up to the weight sum of 11, so the three columns take 1/11,
            // 8/11 (about 73%) and 2/11 of the width. Changing a weight means changing the sum as
            // well.
            tableColumnWeightModel.setColumnWeight(0, 1);
            tableColumnWeightModel.setColumnWeight(1, 8);
            tableColumnWeightModel.setColumnWeight(2, 2);

            productListTable.setWeightSum(11f);
            productListTable.setColumnCount(productHeaderTableAdapter.getHeaderColumnCount());
            productListTable.setDividerPadding(1);
            productListTable.setColumnModel(tableColumnWeightModel);
            productListTable.setHeaderAdapter(productHeaderTableAdapter);
            productListTable.setDataAdapter(productDetailBodyTableAdapter);
            productListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));

            // A tap on a row opens the delete choice dialog of TableDataClickListener.
            productListTable.addDataClickListener(new TableDataClickListener());
        }
    }

    private void loadDropDownData() {
        // One progress dialog covers both requests. The hub success path leaves it shown; the
        // driver success path, or an error from either request, dismisses it.
        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);
        ApiRequester.RequestList(ApiRequester.getService().getHubList(), Hub.class, new ResponseAsyncListener<List<Hub>>() {
            @Override
            public void OnSuccess(List<Hub> responseEntity) {
                try {
                    // An empty or null hub list leaves spnHubSelectAdapter null, and the save
                    // check then reports that no hub is selected.
                    if (responseEntity != null && responseEntity.size() > 0) {
                        setHubListToSpinner(responseEntity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), ex.getMessage());
                }
            }

            @Override
            public void OnError(String error) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), error);
            }

            @Override
            public void OnFailure(String reason, Throwable cause) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), reason);
            }
        });

        ApiRequester.RequestList(ApiRequester.getService().getObjectListForLineHaul(), PacJobDriver.class, new ResponseAsyncListener<List<PacJobDriver>>() {
            @Override
            public void OnSuccess(List<PacJobDriver> responseEntity) {
                DialogUtils.dismissProgressDialog();
                try {
                    // An empty driver list is reported as data not found. A driver is optional, so
                    // saving still works without one.
                    if (responseEntity != null && responseEntity.size() > 0) {
                        setDriverListToSpinner(responseEntity);
                    } else {
                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, null, getString(R.string.error_data_not_found));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), ex.getMessage());
                }

            }

            @Override
            public void OnError(String error) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), error);
            }

            @Override
            public void OnFailure(String reason, Throwable cause) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), reason);
            }
        });
    }

    private void setHubListToSpinner(List<Hub> hubList) {
        ArrayList<String> dataList = new ArrayList<>();
        // The placeholder goes first, so position 0 means no choice, and it maps to null in
        // hubMapper. Null hubs and hubs with empty names are dropped. Example: hubs named A and B
        // give the list [placeholder, A, B], and position 2 looks up B.
        dataList.add(getString(R.string.title_please_select));
        hubMapper.put(getString(R.string.title_please_select), null);
        for (Hub h : hubList) {
            if (h != null && !TextUtils.isEmpty(h.getName())) {
                dataList.add(h.getName());
                hubMapper.put(h.getName(), h);
            }
        }
        // dataList always holds at least the placeholder, so only a missing spinner view skips the
        // adapter.
        if (dataList.size() > 0 && spnHubSelect != null) {
            spnHubSelectAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList);
            spnHubSelectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnHubSelect.setAdapter(spnHubSelectAdapter);
        }
    }

    private void setDriverListToSpinner(List<PacJobDriver> driverList) {
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.title_please_select));
        driverMapper.put(getString(R.string.title_please_select), null);
        for (PacJobDriver driver : driverList) {
            if (driver != null) {
                // The label is the driver's number if set, else its name; a driver with neither is
                // left out. Example: an empty number and the name X give the label X.
                String key = !TextUtils.isEmpty(driver.getNumber()) ? driver.getNumber() : driver.getName();

                if(!TextUtils.isEmpty(key)) {
                    dataList.add(key);
                    driverMapper.put(key, driver);
                }
            }
        }

        if (dataList.size() > 0 && spnDriverSelect != null) {
            spnDriverSelectAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList);
            spnDriverSelectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDriverSelect.setAdapter(spnDriverSelectAdapter);
        }
    }

    private void saveNewLineHaul(Hub selectedHub, PacJobDriver selectedDriver) {
        DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
        // Only non-empty barcodes are sent. Example: products with the codes A1 and B2 give the
        // string A1,B2.
        List<String> barcodeList = new ArrayList<>();
        for (PacJobLineHaulProduct p : lineHaul.getPacJobLineHaulProductList()) {
            if (p != null && !TextUtils.isEmpty(p.getProductBarcode())) {
                barcodeList.add(p.getProductBarcode());
            }
        }
        String strBarcodeList = TextUtils.join(",", barcodeList);

        // Hub id, driver id and driver type go as separate arguments, and with no driver the last
        // two are null. The driver's type name must hold a decimal integer, because
        // Integer.parseInt throws otherwise.
        ApiRequester.Request(ApiRequester.getService()
                        .createLineHaul(selectedHub != null ? selectedHub.getId() : null,
                                selectedDriver != null ? selectedDriver.getId() : null,
                                selectedDriver != null ? Integer.parseInt(selectedDriver.getTypeName()) : null,
                                strBarcodeList),
                ResponseCreateLineHaul.class, new ResponseAsyncListener<ResponseCreateLineHaul>() {
                    @Override
                    public void OnSuccess(ResponseCreateLineHaul responseEntity) {
                        DialogUtils.dismissProgressDialog();
                        if (responseEntity != null) {

                            // The response code picks the message. Any unknown, empty or missing
                            // code falls back to asking the user to try again.
                            if (!TextUtils.isEmpty(responseEntity.getRespCode())) {
                                String respCode = responseEntity.getRespCode();
                                switch (respCode) {
                                    case "OK": {
                                        // Save successfully
                                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, null,
                                                getString(R.string.save_successfully), new DialogUtils.OnOneClickListener() {
                                                    @Override
                                                    public void onOneClick(DialogInterface dialog, int which) {
                                                        // RESULT_OK tells the caller that a line haul was
                                                        // created. It is set only after the user dismisses
                                                        // the success alert.
                                                        setResult(Activity.RESULT_OK);
                                                        finish();
                                                    }
                                                });
                                        break;
                                    }
                                    // The response carries the transport order and rental numbers
                                    // plus the product total, scanned and remaining counts, which
                                    // fill the format string in that order.
                                    case "ERROR_PRODUCT_UNMATCHED": {
                                        // Show Error Details
                                        String message = String.format(getString(R.string.error_scanned_product_not_matched_for_create),
                                                responseEntity.getTransportOrderNo(), responseEntity.getRentalNo(),
                                                Integer.toString(responseEntity.getProductTotal()),
                                                Integer.toString(responseEntity.getProductScanned()),
                                                Integer.toString(responseEntity.getProductRemain()));
                                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), message);
                                        break;
                                    }
                                    case "ERROR_PRODUCT_LIST_NOT_FOUND": {
                                        // Show Error
                                        String message = getString(R.string.error_scanned_product_not_found_for_create);
                                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), message);
                                        break;
                                    }
                                    case "ERROR_HAVE_PRODUCT_NOT_IN_SELECTED_HUB": {
                                        // Show Error Have Product(AWB) is Not in Hub
                                        String listBarcode = TextUtils.join(",", responseEntity.getBarcodeList());
                                        // selectedHub is not null here, because the save handler
                                        // returns early without a hub. The barcodes the server
                                        // lists are joined with commas for the message.
                                        String message = String.format(getString(R.string.error_product_not_in_selected_hub), selectedHub.getName(), listBarcode);
                                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), message);
                                        break;
                                    }
                                    default: {
                                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), getString(R.string.alert_please_try_again));
                                        break;
                                    }
                                }
                            } else {
                                DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), getString(R.string.alert_please_try_again));
                            }

                        } else {
                            DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), getString(R.string.alert_please_try_again));
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), error);
                    }

                    @Override
                    public void OnFailure(String reason, Throwable cause) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(LineHaulCreateActivity.this, getString(R.string.title_error), reason);
                    }
                });

    }

    private void switchScannerMode() {
        // A null mode, as on the first call, counts as not camera and so becomes camera.
        if (currentScannerMode == ScannerMode.MODE_CAMERA) {
            currentScannerMode = ScannerMode.MODE_REMOTE;
        } else {
            currentScannerMode = ScannerMode.MODE_CAMERA;
        }

        // The frame holds only the active mode's view. Clearing it first means the reused view has
        // no parent when it is added; adding a view that still has a parent throws.
        scannerFrame.removeAllViews();
        switch (currentScannerMode) {
            case MODE_CAMERA: {
                btnScannerMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_remote_theme));
                if (mScannerView == null) {
                    initCameraScannerView();
                }
                scannerFrame.addView(mScannerView);
                // The camera is started on every entry to camera mode and stopped on every switch
                // to remote mode below.
                mScannerView.startCamera();
                break;
            }
            case MODE_REMOTE: {
                btnScannerMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_theme));
                if (mScannerView != null) {
                    // The camera is released in remote mode so it is not held while unused.
                    mScannerView.stopCamera();
                }
                if (remoteScannerView == null) {
                    initRemoteScannerView();
                }
                scannerFrame.addView(remoteScannerView);
                // After a 300 ms delay the field takes focus and the soft keyboard is hidden, so
                // input that arrives as key events lands in the field without the keyboard
                // covering the screen.
                edtBarcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                edtBarcode.requestFocus();
                                AppUtils.hideKeyboard(getApplicationContext(), edtBarcode);
                            }
                        });
                    }
                }, 300);
                break;
            }
            default:
                break;
        }
    }

    private void initCameraScannerView() {
        // The view fills the frame, returns results to this activity's handleResult and uses
        // autofocus.
        mScannerView = new ZXingScannerView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScannerView.setLayoutParams(lp);
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
    }

    private void initRemoteScannerView() {
        // Inflated without a parent because switchScannerMode adds it to scannerFrame itself.
        remoteScannerView = inflater.inflate(R.layout.view_remote_scanner, null);
        edtBarcode = remoteScannerView.findViewById(R.id.edtBarcode);
        // This only labels the IME action; submission itself is caught by the key listener on
        // Enter.
        edtBarcode.setImeActionLabel("BARCODE", KeyEvent.KEYCODE_ENTER);
        edtBarcode.setOnKeyListener(onKeyEdtBarcodeListener);
    }

    private boolean checkHasScannedProduct() {
        // True as soon as one code is in the list; this decides whether leaving needs
        // confirmation.
        return lineHaul.getPacJobLineHaulProductList().size() > 0;
    }

    private void checkAndAddScannedProductToList(String barcode) {
        if (!TextUtils.isEmpty(barcode)) {
            // Check duplication
            boolean isDuplicated = false;
            // A linear scan with exact string matching, so codes that differ only by case or by
            // spaces count as distinct.
            for (PacJobLineHaulProduct p : lineHaul.getPacJobLineHaulProductList()) {
                if (p != null && barcode.equals(p.getProductBarcode())) {
                    isDuplicated = true;
                    break;
                }
            }

            if (!isDuplicated) {
                PacJobLineHaulProduct lineHaulProduct = new PacJobLineHaulProduct();
                lineHaulProduct.setProductBarcode(barcode);
                // New products are flagged as new scans before being appended.
                lineHaulProduct.setNewScan(true);
                lineHaul.getPacJobLineHaulProductList().add(lineHaulProduct);

                // After an add, the table is refreshed, scrolled so the new last row shows, and
                // the success sound is played.
                notifyProductTableDataChanged();
                scrollTableToBottom();
                playSoundPeep();
            } else {
                DialogUtils.showAlertDialog(this, null, getString(R.string.error_product_is_scanned));
                playSoundError();
            }
        } else { // Can't read Barcode
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
            playSoundError();
        }
    }

    private void notifyProductTableDataChanged() {
        productDetailBodyTableAdapter.notifyDataSetChanged();
        // The total label reads the adapter count after the refresh, so it matches the rows shown.
        lhProductTotal.setText(Integer.toString(productDetailBodyTableAdapter.getCount()));
    }

    private void scrollTableToBottom() {
        // Get ListView of Table ==> Chỉ lấy 1 lần đầu tiên. Sau đó sẽ Dùng tiếp.
        if (productTableBodyListView == null) {
            // TableView exposes no body list. This relies on its last child being a
            // SwipeRefreshLayout that wraps the ListView (after its own progress view). If the
            // structure differs, the list is not found and no scrolling happens.
            View lastChild = productListTable.getChildAt(productListTable.getChildCount() - 1);
            if (lastChild instanceof SwipeRefreshLayout) {
                // If more than one ListView child exists, the last one found is kept.
                for (int i = 0; i < ((SwipeRefreshLayout) lastChild).getChildCount(); i++) {
                    View lastInnerChild = ((SwipeRefreshLayout) lastChild).getChildAt(i);
                    if (lastInnerChild instanceof ListView) {
                        productTableBodyListView = (ListView) lastInnerChild;
                    }
                }
            }
        }

        // Scroll to Bottom of Table
        if (productTableBodyListView != null && productTableBodyListView.getAdapter() != null && productTableBodyListView.getAdapter().getCount() > 0) {
            // Selecting the last index brings that row into view; with 5 rows, index 4 is
            // selected.
            productTableBodyListView.setSelection(productTableBodyListView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Tracks which input feeds barcodes; switchScannerMode alternates between the two values.
     */
    private enum ScannerMode {
        MODE_CAMERA,
        MODE_REMOTE
    }

    // Inner Classes ====================================================================
    private class TableDataClickListener implements de.codecrafters.tableview.listeners.TableDataClickListener<PacJobLineHaulProduct> {

        /**
         * The row index and the product are stored on each tap and read later by the delete
         * confirmation.
         */
        private PacJobLineHaulProduct currentProduct;
        /**
         * The choice list. Its one entry, Delete, sits at index 0, which matches case 0 in the
         * click handler below.
         */
        List<String> items = new ArrayList<>();
        private AlertDialog choiceDialog;
        private int currentRowIndex;

        /**
         * The dialog is built once per listener and shown again on each row tap.
         */
        public TableDataClickListener() {
            items.add(getString(R.string.delete));

            AlertDialog.Builder builder = new AlertDialog.Builder(LineHaulCreateActivity.this, R.style.AppAlertDialog);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(LineHaulCreateActivity.this, android.R.layout.simple_list_item_1, items);
            builder.setAdapter(adapter, onItemClickListener);
            choiceDialog = builder.create();
        }

        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                // currentProduct is set by onDataClicked before the dialog can show.
                if (currentProduct != null) {
                    switch (which) {
                        case 0: { // Delete Product
                            String message = String.format(getString(R.string.confirm_delete_scanned_product_with_barcode),
                                    currentProduct.getProductBarcode());
                            DialogUtils.showConfirmDialog(LineHaulCreateActivity.this, message,
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            // Removes the product at the row index stored when the
                                            // row was tapped, then refreshes the table and the
                                            // total. No sound plays for a delete.
                                            lineHaul.getPacJobLineHaulProductList().remove(currentRowIndex);
                                            notifyProductTableDataChanged();
                                        }
                                    },
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, getString(R.string.confirm), getString(R.string.cancel));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };

        @Override
        public void onDataClicked(int rowIndex, PacJobLineHaulProduct clickedData) {
            currentRowIndex = rowIndex;
            currentProduct = clickedData;

            // A tap on a row with no product data opens nothing.
            if (currentProduct != null) {
                choiceDialog.show();
            }
        }
    }
}
