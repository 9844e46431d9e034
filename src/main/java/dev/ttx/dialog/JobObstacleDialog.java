/*
 * Records an obstacle for one PacJob: the user picks a reject remark from a spinner, optionally
 * adds text and a return-to-sender flag, and submits. The constructor inflates and wires the
 * views. show() fills the spinner and only then opens the dialog; it does nothing when pacJob is
 * null. The spinner is filled from the given remark list, or from a JSON list in shared
 * preferences when that list is empty. Each spinner label is also the key in pacJobObstacleMapper,
 * which validateDataAndSave uses to get the chosen remark back before confirming and calling the
 * web service. On success the listener gets the job returned by the service and the dialog closes;
 * on error the dialog stays open behind an alert.
 */
package dev.ttx.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobRejectRemark;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.JsonUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.listeners.OnPacJobDataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobObstacleDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    /**
     * Supplies the id sent to the service; when null, show() does nothing.
     */
    private PacJob pacJob;
    private Spinner spnJobObstacleSelect;
    private EditText edtJobObstacleRemark;
    private CheckBox chkReturnToSender;
    private TextView txtReturnToSenderDesc;
    private Button btnSave;
    private Button btnCancel;
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    /**
     * Defaults to an empty list. A non-null list from the constructor is kept by reference, so
     * loading from preferences clears and refills that same list.
     */
    private List<PacJobRejectRemark> pacJobRejectRemarkList = new ArrayList<>();
    /**
     * Maps each spinner label to its remark. Remarks that yield the same label share one key, and
     * the later one in the list wins.
     */
    private Map<String, PacJobRejectRemark> pacJobObstacleMapper = new HashMap<>();
    /**
     * Created in displayData, so it is null until show() has run; Save cannot be pressed earlier
     * because the dialog is not visible.
     */
    private ArrayAdapter<String> spnJobObstacleAdapter;

    /**
     * A null list is ignored and the empty default is kept.
     */
    public JobObstacleDialog(AppCompatActivity activity, PacJob pacJob, List<PacJobRejectRemark> pacJobRejectRemarkList, OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.activity = activity;
        this.pacJob = pacJob;
        if (pacJobRejectRemarkList != null) {
            this.pacJobRejectRemarkList = pacJobRejectRemarkList;
        }
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
        initialDialog();
    }

    /**
     * Private section
     */
    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_job_obstacle, null);
        initInstance(dialogView);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // Outside taps are ignored; the back key can still cancel.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View v) {
        spnJobObstacleSelect = v.findViewById(R.id.spnJobObstacleSelect);
        edtJobObstacleRemark = v.findViewById(R.id.edtJobObstacleRemark);
        chkReturnToSender = v.findViewById(R.id.chkReturnToSender);
        txtReturnToSenderDesc = v.findViewById(R.id.txtReturnToSenderDesc);

        btnSave = v.findViewById(R.id.btnSave);
        btnCancel = v.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                validateDataAndSave();
            }
        });

        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // Keeps the description visible only while return to sender is checked.
        chkReturnToSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (txtReturnToSenderDesc != null) {
                    if (isChecked) {
                        txtReturnToSenderDesc.setVisibility(View.VISIBLE);
                    } else {
                        txtReturnToSenderDesc.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Set after the listener is registered, so a change from unchecked fires it and shows the
        // description. Return to sender therefore starts checked.
        chkReturnToSender.setChecked(true);
    }

    /**
     * Public section
     */
    public void show() {
        // Showing happens inside displayData after the spinner is filled, so nothing appears when
        // pacJob is null.
        displayData();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    private void loadPacJobRejectRemarkListFromSharedPreference() {
        // The list is stored as a JSON string under a fixed preference key.
        String data = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.PACJOB_REJECT_REMARK_LIST");

        if (!TextUtils.isEmpty(data)) {
            try {
                List<PacJobRejectRemark> storePacJobRejectRemarks = JsonUtils.fromJsonToObjectList(activity, data, PacJobRejectRemark.class);
                // A null or empty parse result leaves the current list as it is; parse exceptions
                // are printed and otherwise ignored.
                if (storePacJobRejectRemarks != null && storePacJobRejectRemarks.size() > 0) {
                    //clear exist
                    if (pacJobRejectRemarkList != null) {
                        pacJobRejectRemarkList.clear();
                        //add data from store
                        pacJobRejectRemarkList.addAll(storePacJobRejectRemarks);
                    } else {
                        //load into data list
                        pacJobRejectRemarkList = storePacJobRejectRemarks;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void displayData() {
        if (pacJob != null) {
            //load from shared preference
            if (pacJobRejectRemarkList == null || pacJobRejectRemarkList.size() == 0) {
                loadPacJobRejectRemarkListFromSharedPreference();
            }

            List<String> displayPacJobObstacleList = new ArrayList<>();
            StringBuilder builder;
            //init data
            for (PacJobRejectRemark obs : pacJobRejectRemarkList) {
                if (obs != null) {
                    builder = new StringBuilder();

                    if (!TextUtils.isEmpty(obs.getName())) {
                        builder.append(obs.getName());
                    }
                    if (!TextUtils.isEmpty(obs.getDetail())) {
                        builder.append(" - ");
                        builder.append(obs.getDetail());
                    }
                    //add into display data
                    displayPacJobObstacleList.add(builder.toString());
                    //store to mapper list
                    pacJobObstacleMapper.put(builder.toString(), obs);
                }
            }

            if (spnJobObstacleSelect != null) {
                // A fresh adapter is built on each show() from the labels just computed.
                spnJobObstacleAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, displayPacJobObstacleList);
                spnJobObstacleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnJobObstacleSelect.setAdapter(spnJobObstacleAdapter);
            }
            //display
            alertDialog.show();
        }
    }

    private void validateDataAndSave() {
        int selectedObstacleIndex = spnJobObstacleSelect.getSelectedItemPosition();
        //no selection when the list is empty
        final String selectedText = selectedObstacleIndex >= 0 ? spnJobObstacleAdapter.getItem(selectedObstacleIndex) : null;

        // Both checks must pass: the label must be non-empty and must map back to a remark.
        // Otherwise a "select an obstacle" alert is shown and no request is sent.
        if (!TextUtils.isEmpty(selectedText) && pacJobObstacleMapper.get(selectedText) != null) {
            //have selected job obstacle, user may select or not input additional remark

            //confirm
            DialogUtils.showConfirmDialog(activity, activity.getString(R.string.confirm_save_job_obstacle), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    //show progress
                    DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.saving), false);

                    // The label was captured when Save was pressed. The extra text and the
                    // checkbox are read now, when Confirm is tapped.
                    final PacJobRejectRemark pacJobRejectRemark = pacJobObstacleMapper.get(selectedText);
                    final String additionalRemarkValue = (edtJobObstacleRemark != null) ? edtJobObstacleRemark.getText().toString() : null;
                    // False when the checkbox view is missing.
                    boolean isReturnToSender = chkReturnToSender != null && chkReturnToSender.isChecked();

                    //submit to web service
                    ApiRequester.Request(
                            ApiRequester
                                    .getService()
                                    .addPacJobReJectRemarkValue(pacJob.getPacId(), pacJobRejectRemark.getId(), additionalRemarkValue, isReturnToSender),
                            PacJob.class,
                            new ResponseAsyncListener<PacJob>() {
                                @Override
                                public void OnSuccess(PacJob pacJobDetail) {
                                    // Order on success: hide progress, show the success alert,
                                    // notify the listener, then close this dialog. The alert is a
                                    // separate dialog, so it stays on screen.
                                    DialogUtils.dismissProgressDialog();

                                    //show success message
                                    DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.save_successfully), new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    //notify listener
                                    if (onPacJobDataChangedListener != null) {
                                        // The listener gets the job object from the response; the
                                        // pacJob field here is not updated.
                                        onPacJobDataChangedListener.onPacJobChanged(pacJobDetail);
                                    }

                                    dismiss();
                                }

                                @Override
                                public void OnError(String errorMessage) {
                                    // The obstacle dialog stays open, so the user can change the
                                    // input and save again.
                                    DialogUtils.dismissProgressDialog();
                                    //show error message
                                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMessage);
                                }

                                @Override
                                public void OnFailure(String message, Throwable throwable) {
                                    //hide progress
                                    DialogUtils.dismissProgressDialog();
                                    // Transport failures are handled like errors: progress hidden,
                                    // message shown, and the dialog left open.
                                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
                                }
                            });
                }
            }, new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    // Declining only closes the confirmation; the obstacle dialog and its input
                    // remain.
                    dialog.dismiss();
                }
            }, activity.getString(R.string.confirm), activity.getString(R.string.cancel));

        } else {
            //alert select job obstacle and cannot be empty
            DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.title_select_job_obstacle));
            return;
        }

    }
}
