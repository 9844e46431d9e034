/*
 * Screen that collects pack jobs by camera barcode scan or typed code, checks each code with the
 * server, and lists the accepted jobs in a table before sending all their ids in one save request.
 * Setup is gated on the camera permission: onPostCreate asks for it, and the view binding, table
 * and sounds are set up only once it is granted, either at once or in onRequestPermissionsResult.
 * Camera results arrive in handleResult and typed codes come from the search button or the Enter
 * key; all of them go through checkAndAddScannedPacJobToList. pacJobList is the shared state: the
 * table adapter is built on it, the server check deduplicates against it, row deletion edits it,
 * and the save request reads its ids.
 */
package dev.ttx;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.Result;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ttx.adapter.table.PacJobForCreateTripBodyTableAdapter;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJobScannedCreateTrip;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.manager.PermissionManager;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Receives decoded barcodes from the camera view through handleResult, because
 * initCameraScannerView registers this activity as the view's result handler.
 */
public class ScanGetJobActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * MODE_CAMERA is the only mode; switchScannerMode switches on this value to choose what goes
     * into scannerFrame.
     */
    private enum ScannerMode {
        MODE_CAMERA
    }

    // Variables display on view
    private ZXingScannerView mScannerView;
    /** Set when onPause stopped the camera, so onResume starts it again. */
    private boolean cameraStoppedOnPause;
    private FrameLayout scannerFrame;
    private EditText edtBarcode;
    private ImageButton btnSearch;
    private Button btnBack;
    private Button btnAction;
    private TextView rtPacJobTotal;
    private TableView pacjobListTable;
    private CommonHeaderTableAdapter pacJobHeaderTableAdapter;
    private PacJobForCreateTripBodyTableAdapter pacJobForCreateTripBodyTableAdapter;

    // Variables using for working
    private ScannerMode currentScannerMode;
    private LayoutInflater inflater;
    private UserManager userManager;
    private PermissionManager permissionManager;
    /**
     * Rows of the table, in scan order. The body adapter is created with this list, so any change
     * to it must be followed by notifyPacJobTableDataChanged to refresh the table and the total.
     */
    private List<PacJobScannedCreateTrip> pacJobList = new ArrayList<>();
    /**
     * Found on the first scroll by scrollTableToBottom and cached; stays null if the table's
     * internal layout has no ListView where it is looked for.
     */
    private ListView pacJobTableBodyListView;

    // Sound, vibrator
    private MediaPlayer soundPeep;
    private MediaPlayer soundError;
    private Vibrator vibrator;

    /**
     * Only the layout and managers are set up here. View fields stay null until initInstance runs
     * after the camera permission is granted, which is why later code checks edtBarcode and
     * mScannerView for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_get_job);
        userManager = UserManager.getInstance();
        permissionManager = new PermissionManager(this);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppUtils.hideKeyboard(this);
    }

    /**
     * The permission check runs here, after onCreate, so setContentView has already happened by
     * the time initInstance looks up the views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 55 is the request code passed in checkPermission; results for any other request are
        // ignored.
        if (requestCode != 55) {
            return;
        }

        // Only the first entry is checked, because the request asks for the camera permission
        // alone. An interrupted request gives empty arrays and is ignored.
        if (permissions.length == 0 || TextUtils.isEmpty(permissions[0]) || !permissions[0].equals(Manifest.permission.CAMERA)) {
            return;
        }

        // Without the camera permission the screen closes, since the camera view is always the
        // scanner mode; when it is granted, setup runs the same way as in checkPermission.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {// Cannot use Camera
            finish();
        } else {
            initInstance();
            initSound();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraStoppedOnPause) {
            cameraStoppedOnPause = false;
            mScannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera while the screen is in the background; onResume starts it again.
        if (mScannerView != null) {
            mScannerView.stopCamera();
            cameraStoppedOnPause = true;
        }
    }

    @Override
    protected void onDestroy() {
        // MediaPlayer.create returns null when it cannot load a sound, so each player is released
        // only if it was created.
        if (soundPeep != null) soundPeep.release();
        if (soundError != null) soundError.release();
        super.onDestroy();
    }

    @Override
    public void handleResult(Result result) {
        if (mScannerView != null) {
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mScannerView.resumeCameraPreview(ScanGetJobActivity.this);
                        }
                    });
                }
            }, 1000);
        }

        if (result != null) {
            String docNo = result.getText();
            if (TextUtils.isEmpty(docNo)) {
                DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
                playSoundError();
            } else {
                // The decoded text is shown in the input box. It is cleared again once the server
                // answers with a job.
                if (edtBarcode != null) edtBarcode.setText(docNo);
                checkAndAddScannedPacJobToList(docNo);
            }
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
            playSoundError();
        }
    }

    @Override
    public void onBackPressed() {
        // Discarding scanned rows needs confirmation. Both ways out report RESULT_OK, so the
        // caller cannot tell from the result code whether any rows were scanned.
        if (checkHasPacJob()) {
            DialogUtils.showConfirmDialog(this, getString(R.string.confirm_has_some_product_scanned), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            }, new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(R.string.confirm), getString(R.string.cancel));
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void checkPermission() {
        if (!permissionManager.isCameraPermissionGranted()) {
            // The code 55 must match the check in onRequestPermissionsResult, or the grant is
            // never handled and setup never runs.
            permissionManager.requestCameraPermission(this, 55);
        } else {
            initInstance();
            initSound();
        }
    }

    /**
     * A failure here leaves some players null. The play methods check for null, so the screen
     * still works without sound or vibration.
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

    private void playSoundPeep() {
        try {
            if (soundPeep != null) soundPeep.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Plays the error sound and vibrates for 500 ms. From API 26 the vibration is given as a
     * one-shot VibrationEffect at the default amplitude; older versions use the plain duration
     * call.
     */
    private void playSoundError() {
        try {
            if (soundError != null) soundError.start();
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                            VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE)
                    );
                } else vibrator.vibrate(500L);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs once the camera permission is known to be granted: it binds the views, wires the input
     * handlers and the table, shows the row count (0 on first entry), and starts the camera.
     */
    private void initInstance() {
        scannerFrame = findViewById(R.id.scannerFrame);
        edtBarcode = findViewById(R.id.edtBarcode);
        btnSearch = findViewById(R.id.btnSearch);
        rtPacJobTotal = findViewById(R.id.rtPacJobTotal);
        btnAction = findViewById(R.id.btnAction);
        btnBack = findViewById(R.id.btnBack);

        // Register listener
        btnAction.setOnClickListener(onClickSave);
        btnBack.setOnClickListener(onClickBack);
        btnSearch.setOnClickListener(onClickSearch);

        // Sets the label of the keyboard action key; typed codes are submitted through
        // onKeyEdtBarcodeListener, which acts on the Enter key.
        edtBarcode.setImeActionLabel("BARCODE", KeyEvent.KEYCODE_ENTER);
        edtBarcode.setOnKeyListener(onKeyEdtBarcodeListener);

        setupPacJobListTable();

        rtPacJobTotal.setText(String.format("%s", pacJobList.size()));
        switchScannerMode(ScannerMode.MODE_CAMERA);
    }

    /**
     * If the layout has no table view, the adapter is never created; notifyPacJobTableDataChanged
     * and onClickSave use that adapter.
     */
    private void setupPacJobListTable() {
        pacjobListTable = findViewById(R.id.pacjobListTable);

        if (pacjobListTable != null) {
            pacJobForCreateTripBodyTableAdapter = new PacJobForCreateTripBodyTableAdapter(this, pacJobList);
            pacJobForCreateTripBodyTableAdapter.setNotifyOnChange(true);
            pacJobHeaderTableAdapter = pacJobForCreateTripBodyTableAdapter.getHeaderTableAdapter();

            // Weights 1+3+2+3+3+3 add up to 15, the value given to setWeightSum below. The first
            // column takes 1/15 of the width and the third takes 2/15, so a changed weight needs a
            // matching change to the sum.
            final TableColumnWeightModel columnModel = new TableColumnWeightModel(pacJobHeaderTableAdapter.getHeaderColumnCount());
            columnModel.setColumnWeight(0, 1);
            columnModel.setColumnWeight(1, 3);
            columnModel.setColumnWeight(2, 2);
            columnModel.setColumnWeight(3, 3);
            columnModel.setColumnWeight(4, 3);
            columnModel.setColumnWeight(5, 3);

            // Sum column weight should equal this value
            pacjobListTable.setWeightSum(15);

            // Set number of columns
            pacjobListTable.setColumnCount(pacJobHeaderTableAdapter.getHeaderColumnCount());

            // Set space between cell
            pacjobListTable.setDividerPadding(1);

            // Set column width weight
            pacjobListTable.setColumnModel(columnModel);

            // Set header adapter
            pacjobListTable.setHeaderAdapter(pacJobHeaderTableAdapter);

            // Set adapter
            pacjobListTable.setDataAdapter(pacJobForCreateTripBodyTableAdapter);

            // Set header background color
            pacjobListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));

            // One listener instance builds its delete dialog once and keeps it for every row
            // click.
            pacjobListTable.addDataClickListener(new TableDataClickListener());
        }
    }

    /**
     * The frame is emptied first because the scanner view is reused across calls, and adding a
     * view that already has a parent throws.
     */
    private void switchScannerMode(ScannerMode mode) {
        currentScannerMode = mode;
        scannerFrame.removeAllViews();

        switch (currentScannerMode) {
            case MODE_CAMERA:
                // The scanner view is created on the first call only; later calls add the same
                // instance back.
                if (mScannerView == null) initCameraScannerView();

                scannerFrame.addView(mScannerView);
                mScannerView.startCamera();
                break;
        }
    }

    private void initCameraScannerView() {
        mScannerView = new ZXingScannerView(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        mScannerView.setLayoutParams(params);
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
    }

    private boolean checkHasPacJob() {
        // True when at least one row is listed, even if entries are null.
        return pacJobList.size() > 0;
    }

    /**
     * Empty codes give an error at once. Otherwise the code is sent to the server behind a modal
     * progress dialog, and each of the three callbacks dismisses that dialog before showing a
     * sound or alert.
     */
    private void checkAndAddScannedPacJobToList(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            // Show progress loading
            DialogUtils.showProgressDialog(this, null, getString(R.string.finding_and_checking_pac_job_data), false);

            // Check on server
            ApiRequester.Request(ApiRequester.getService().checkPacJobByCodeForCreateTrip(orderNo), PacJobScannedCreateTrip.class, new ResponseAsyncListener<PacJobScannedCreateTrip>() {
                @Override
                public void OnSuccess(PacJobScannedCreateTrip result) {
                    DialogUtils.dismissProgressDialog();

                    if (result != null) {
                        // Duplicates are found by pac id rather than by the scanned text, so two
                        // different codes that resolve to the same job count as the same job.
                        boolean isExisted = false;
                        for (PacJobScannedCreateTrip pacJob : pacJobList) {
                            if (pacJob != null && pacJob.getPacId() == result.getPacId()) {
                                isExisted = true;
                                break;
                            }
                        }

                        if (!isExisted) {
                            pacJobList.add(result);
                            notifyPacJobTableDataChanged();

                            // Scrolls so that the newly added last row is visible.
                            scrollTableToBottom();
                            playSoundPeep();
                        } else {
                            playSoundError();
                            DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), getString(R.string.error_pac_job_is_scanned));
                        }
                        // The input box is cleared once a job comes back, whether it was added or
                        // was a duplicate. After the not-found or error paths it keeps the code so
                        // it can be edited and searched again.
                        if (edtBarcode != null) edtBarcode.setText(null);
                    } else {
                        playSoundError();
                        DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), getString(R.string.error_pacjob_not_found));
                    }
                }

                @Override
                public void OnError(String errorCode) {
                    playSoundError();
                    String msg = "";

                    // The two known server codes map to localized messages; any other code is
                    // shown to the user as the raw text.
                    switch (errorCode) {
                        case "ERR_PAC_JOB_NOT_FOUND":
                            msg = getString(R.string.error_pacjob_not_found);
                            break;
                        case "ERR_CREATED_IN_OTHER_TRIP":
                            msg = getString(R.string.error_pac_job_created_in_other_route_trip);
                            break;
                        default:
                            msg = errorCode;
                            break;
                    }

                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), msg);
                }

                @Override
                public void OnFailure(String errorMessage, Throwable throwable) {
                    playSoundError();

                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), errorMessage);
                }
            });
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_cannot_read_barcode));
            playSoundError();
        }
    }

    private void notifyPacJobTableDataChanged() {
        pacJobForCreateTripBodyTableAdapter.notifyDataSetChanged();
        // The total is read from the adapter count, which follows pacJobList after
        // notifyDataSetChanged. Adding a third row shows "3".
        rtPacJobTotal.setText(String.format("%s", pacJobForCreateTripBodyTableAdapter.getCount()));
    }

    private void scrollTableToBottom() {
        if (pacJobTableBodyListView == null) {
            // Finds the ListView that TableView builds internally: its last child is a
            // SwipeRefreshLayout holding the ListView among its children (its own progress view
            // comes first). It is looked up once and cached. If that layout differs, nothing is
            // found and the table simply does not scroll.
            View lastChild = pacjobListTable.getChildAt(pacjobListTable.getChildCount() - 1);

            if (lastChild instanceof SwipeRefreshLayout) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) lastChild;
                for (int i = 0; i < swipeRefreshLayout.getChildCount(); i++) {
                    View child = swipeRefreshLayout.getChildAt(i);

                    if (child instanceof ListView) {
                        pacJobTableBodyListView = (ListView) child;
                    }
                }
            }
        }

        // Selects the last position. With 4 rows the selection becomes index 3; with an empty
        // adapter nothing is selected.
        if (pacJobTableBodyListView != null
                && pacJobTableBodyListView.getAdapter() != null
                && pacJobTableBodyListView.getAdapter().getCount() > 0) {
            pacJobTableBodyListView.setSelection(pacJobTableBodyListView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Saving needs at least one row, then confirmation. The request carries every non-null row's
     * pac id in list order.
     */
    private OnOneClickListener onClickSave = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (pacJobForCreateTripBodyTableAdapter.getCount() == 0) {
                DialogUtils.showAlertDialog(ScanGetJobActivity.this, null, getString(R.string.alert_pac_job_doc_no_list_lease_one));
                return;
            }

            DialogUtils.showConfirmDialog(ScanGetJobActivity.this, getString(R.string.confirm_save_data), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    // Show progress loading
                    DialogUtils.showProgressDialog(ScanGetJobActivity.this, null, getString(R.string.saving), false);

                    // List PAC ID
                    List<Integer> pacIds = new ArrayList<>();
                    for (PacJobScannedCreateTrip pacJob : pacJobList) if (pacJob != null) pacIds.add(pacJob.getPacId());

                    // Call API
                    ApiRequester.Request(ApiRequester.getService().savePickedOrderAndCreateTrip(TextUtils.join(",", pacIds)), Boolean.class, new ResponseAsyncListener<Boolean>() {
                        @Override
                        public void OnSuccess(Boolean result) {
                            DialogUtils.dismissProgressDialog();

                            // The screen closes only when the success dialog is dismissed through
                            // its button. The list is not cleared, so cancelling the save keeps
                            // every row for another try.
                            DialogUtils.showAlertDialog(ScanGetJobActivity.this, null, getString(R.string.save_successfully), new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void OnError(String errorCode) {
                            DialogUtils.dismissProgressDialog();

                            DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), errorCode);
                        }

                        @Override
                        public void OnFailure(String errorMessage, Throwable throwable) {
                            DialogUtils.dismissProgressDialog();

                            DialogUtils.showAlertDialog(ScanGetJobActivity.this, getString(R.string.title_error), errorMessage);
                        }
                    });
                }
            }, new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(R.string.save), getString(R.string.cancel));
        }
    };

    /**
     * The on-screen back button goes through onBackPressed, so it asks for the same confirmation
     * when rows are listed.
     */
    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Looks up the code typed in the box. An empty box plays the error feedback and asks for a
     * document number without calling the server.
     */
    private OnOneClickListener onClickSearch = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (edtBarcode != null) {
                String orderNo = edtBarcode.getText().toString();
                if (!TextUtils.isEmpty(orderNo)) {
                    checkAndAddScannedPacJobToList(orderNo);
                } else {
                    playSoundError();
                    DialogUtils.showAlertDialog(ScanGetJobActivity.this, null, getString(R.string.alert_please_input_doc_no));
                }
            }
        }
    };

    private View.OnKeyListener onKeyEdtBarcodeListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is handled and consumed (returns true); its key-up and
            // all other keys fall through to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // The peep plays on every Enter, even for an empty box, and before the server has
                // answered; the server result then plays a second sound.
                playSoundPeep();

                if (edtBarcode != null) {
                    String barcode = edtBarcode.getText().toString();
                    if (!TextUtils.isEmpty(barcode)) {
                        checkAndAddScannedPacJobToList(barcode);
                    }

                    // The box is cleared right after the code is read, so the next scan or typed
                    // code starts empty. The lookup itself already holds its own copy of the text.
                    edtBarcode.setText(null);
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Shows an action list when a table row is tapped. It remembers the row and job tapped,
     * because the action runs later from the dialog callbacks.
     */
    private class TableDataClickListener implements de.codecrafters.tableview.listeners.TableDataClickListener<PacJobScannedCreateTrip> {

        private AlertDialog choiceDialog;

        private PacJobScannedCreateTrip currentPacJob;
        private int currentRowIndex;
        /**
         * The action list has a single entry, delete, at position 0; the switch in
         * onItemClickListener relies on that position.
         */
        List<String> items = new ArrayList<>();

        public TableDataClickListener() {
            items.add(getString(R.string.delete));

            final AlertDialog.Builder builder = new AlertDialog.Builder(ScanGetJobActivity.this, R.style.AppAlertDialog);
            builder.setAdapter(new ArrayAdapter<>(ScanGetJobActivity.this, android.R.layout.simple_list_item_1, items), onItemClickListener);
            choiceDialog = builder.create();
        }

        @Override
        public void onDataClicked(int rowIndex, final PacJobScannedCreateTrip pacJob) {
            // Both values are overwritten on every tap. The delete confirmation reads them only
            // when confirmed, so they always refer to the last row tapped.
            currentRowIndex = rowIndex;
            currentPacJob = pacJob;

            if (pacJob != null) choiceDialog.show();
        }

        /**
         * Closes the action list first, then for delete asks for confirmation with the job's order
         * number filled into the message.
         */
        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (currentPacJob != null) {
                    switch (which) {
                        case 0:// Delete
                            String confirmText = String.format(getString(R.string.confirm_delete_pac_job_doc_no), currentPacJob.getOrderNo());

                            DialogUtils.showConfirmDialog(ScanGetJobActivity.this, confirmText, new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    // Removal is by row index, which matches a pacJobList position
                                    // because the table shows that list in order; the refresh then
                                    // updates the table and the total.
                                    pacJobList.remove(currentRowIndex);
                                    notifyPacJobTableDataChanged();
                                }
                            }, new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.confirm), getString(R.string.cancel));
                            break;
                    }
                }
            }
        };
    }
}
