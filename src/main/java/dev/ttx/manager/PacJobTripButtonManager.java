/*
 * Wires the buttons of a screen for one trip: back returns the trip to the caller, detail opens a
 * detail screen, and the signature button opens a signature dialog whose accepted bitmap is
 * uploaded in the background. Callers construct it with an activity and a trip, hand over buttons
 * and listeners through the setters, then call manipulate(). manipulate() reads the status code
 * cached from the trip and the current user's roles to pick visibility, text and click handlers.
 * The trip, its status, the single signature dialog built in the constructor and the remark held
 * in tmpPacJobTripRemark are shared by the listeners, and upload results end in
 * uploadSignatureListener.
 */
package dev.ttx.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import dev.ttx.PacJobTripDetailActivity;
import dev.ttx.R;
import dev.ttx.api.DataUtils;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.async.UploadPacJobTripSignatureAsyncTask;
import dev.ttx.common.Controller;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobTripSignatureType;
import dev.ttx.data.PacJobTripStatusCode;
import dev.ttx.dialog.InputRemarkDialog;
import dev.ttx.listeners.OnPacJobTripDataChangedListener;
import dev.ttx.plugin.signature.OnAcceptSignatureListeners;
import dev.ttx.plugin.signature.SignatureDialog;

import org.parceler.Parcels;

/**
 * Holds no views of its own; every button is optional and is skipped wherever it is still null
 * when manipulate() or a listener runs.
 */
public class PacJobTripButtonManager {
    private AppCompatActivity activity;
    private PacJobTrip pacJobTrip;
    /**
     * Derived from the trip by DataUtils; stays null when the constructor got an empty trip, and
     * manipulate() then treats it as INACTIVE.
     */
    private PacJobTripStatusCode pacJobTripStatusCode;
    private UserManager userManager;

    private Button btnAction;
    private Button btnSignature;
    private Button btnBack;
    private Button btnDetail;
    /**
     * Called only after an upload the server accepted, with the trip the upload task returns.
     */
    private OnUploadSignatureSuccess onUploadSignatureSuccess;
    private OnPacJobTripDataChangedListener onPacJobTripDataChangedListener;

    /**
     * Built once and reused by the start and end signature flows; manipulate() changes only its
     * title.
     */
    private SignatureDialog signatureDialog;
    /**
     * Created before the dialog because the dialog constructor takes it as its accept callback.
     */
    private OnAcceptPacJobTripSignatureListeners onAcceptPacJobTripSignatureListeners;

    public PacJobTripButtonManager(AppCompatActivity activity, PacJobTrip pacJobTrip) {
        this.activity = activity;
        this.pacJobTrip = pacJobTrip;
        this.onAcceptPacJobTripSignatureListeners = new OnAcceptPacJobTripSignatureListeners();

        if (BeanUtils.isNotEmpty(pacJobTrip)) {
            this.pacJobTripStatusCode = DataUtils.getPacJobTripStatusCode(pacJobTrip);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(this.pacJobTrip));

        // The dialog keeps the bundle built here, which wraps the trip given at construction; the
        // name field is off and optional, and a touch outside does not cancel it.
        this.signatureDialog = new SignatureDialog(activity, this.onAcceptPacJobTripSignatureListeners, bundle);
        this.signatureDialog.setCanceledOnTouchOutside(false);
        this.signatureDialog.setSignatureNameEnabled(false);
        this.signatureDialog.setSignatureNameRequired(false);

        // Role checks in manipulate() and onClickSignature read this singleton each time, so they
        // follow the user logged in when they run.
        this.userManager = UserManager.getInstance();
    }

    /**
     * An empty trip leaves the earlier status code in place, and neither buttons nor dialog change
     * until manipulate() is called again.
     */
    public void setPacJobTrip(PacJobTrip pacJobTrip) {
        this.pacJobTrip = pacJobTrip;

        if (BeanUtils.isNotEmpty(pacJobTrip)) {
            this.pacJobTripStatusCode = DataUtils.getPacJobTripStatusCode(pacJobTrip);
        }
    }

    public PacJobTrip getPacJobTrip() {
        return pacJobTrip;
    }

    public Button getBtnAction() {
        return btnAction;
    }

    public void setBtnAction(Button btnAction) {
        this.btnAction = btnAction;
    }

    public Button getBtnSignature() {
        return btnSignature;
    }

    public void setBtnSignature(Button btnSignature) {
        this.btnSignature = btnSignature;
    }

    /**
     * Sets the button and the upload callback together, the same as calling both single setters.
     */
    public void setBtnSignature(Button btnSignature, OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.btnSignature = btnSignature;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    public Button getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(Button btnBack) {
        this.btnBack = btnBack;
    }

    public Button getBtnDetail() {
        return btnDetail;
    }

    public void setBtnDetail(Button btnDetail) {
        this.btnDetail = btnDetail;
    }

    public OnPacJobTripDataChangedListener getOnPacJobTripDataChangedListener() {
        return onPacJobTripDataChangedListener;
    }

    public void setOnPacJobTripDataChangedListener(OnPacJobTripDataChangedListener onPacJobTripDataChangedListener) {
        this.onPacJobTripDataChangedListener = onPacJobTripDataChangedListener;
    }

    public OnUploadSignatureSuccess getOnUploadSignatureSuccess() {
        return onUploadSignatureSuccess;
    }

    public void setOnUploadSignatureSuccess(OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    /**
     * Call after the setters, since listeners and visibility are applied only to buttons already
     * set; calling it again reapplies the rules to the current status.
     */
    public void manipulate() {
        if (this.btnBack != null) {
            this.btnBack.setOnClickListener(this.onClickBackListeners);
        }

        if (this.btnDetail != null) {
            this.btnDetail.setOnClickListener(this.onClickDetailListeners);
        }

        // Nothing in this class makes the action button visible or gives it a listener; every path
        // below leaves it hidden.
        if (this.btnAction != null) this.btnAction.setVisibility(View.GONE);
        // Users who are neither pac-job users nor vendors stop here with back and detail already
        // wired and the signature button left as it was.
        if (!this.userManager.isPacJobUser() && !this.userManager.isVendor()) {
            if (this.btnAction != null) {
                this.btnAction.setText(null);
                this.btnAction.setVisibility(View.GONE);
            }

            return;
        }

        // With no trip there is no status; it is taken as INACTIVE, as DataUtils reads a missing
        // trip.
        switch (this.pacJobTripStatusCode != null ? this.pacJobTripStatusCode : PacJobTripStatusCode.INACTIVE) {
            // Trip still running: the signature button is shown only to drivers, driver vendors
            // and vendors, and detail is made visible for everyone.
            case WAIT_START_TRIP:
            case WAIT_END_TRIP:
            case WAIT_END_BACK_HUB:
            case WORKING:
                if (this.btnSignature != null) {
                    if (!this.userManager.isDriver() && !this.userManager.isDriverVendor() && !this.userManager.isVendor()) {
                        this.btnSignature.setVisibility(View.GONE);
                    } else {
                        this.btnSignature.setVisibility(View.VISIBLE);

                        // The button and the shared dialog get the same title: WAIT_START_TRIP
                        // uses the leaving-hub text, the three end states use the end-trip text.
                        if (this.pacJobTripStatusCode == PacJobTripStatusCode.WAIT_START_TRIP) {
                            this.btnSignature.setText(this.activity.getString(R.string.title_signature_go_out_hub));
                            this.signatureDialog.setSignatureTitle(this.activity.getString(R.string.title_signature_go_out_hub));
                            this.btnSignature.setOnClickListener(this.onClickSignature);
                        } else if (this.pacJobTripStatusCode == PacJobTripStatusCode.WAIT_END_BACK_HUB ||
                                this.pacJobTripStatusCode == PacJobTripStatusCode.WAIT_END_TRIP ||
                                this.pacJobTripStatusCode == PacJobTripStatusCode.WORKING) {
                            this.btnSignature.setText(this.activity.getString(R.string.title_signature_end_trip));
                            this.signatureDialog.setSignatureTitle(this.activity.getString(R.string.title_signature_end_trip));
                            this.btnSignature.setOnClickListener(this.onClickSignature);
                        }
                    }
                }

                if (this.btnDetail != null) this.btnDetail.setVisibility(View.VISIBLE);
                break;

            // Closed or checked trips hide action and signature but leave the detail button's
            // visibility as it already was.
            case INACTIVE:
            case FINISHED:
            case CHECKED:
                if (this.btnAction != null) this.btnAction.setVisibility(View.GONE);
                if (this.btnSignature != null) this.btnSignature.setVisibility(View.GONE);
                break;

            // Any other status hides all three buttons.
            default:
                if (this.btnAction != null) this.btnAction.setVisibility(View.GONE);
                if (this.btnSignature != null) this.btnSignature.setVisibility(View.GONE);
                if (this.btnDetail != null) this.btnDetail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Puts the current trip in the result under "PACJOB_TRIP" with RESULT_OK, so the calling
     * screen can read back a trip updated by an upload.
     */
    private OnOneClickListener onClickBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("PACJOB_TRIP", Parcels.wrap(pacJobTrip));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    };

    private OnOneClickListener onClickDetailListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(pacJobTrip));

            // Starts the detail screen for a result with request code 98, so the activity's
            // onActivityResult must match that code.
            AppUtils.startNewActivityWithResult(activity, PacJobTripDetailActivity.class, bundle, 98);
        }
    };

    private OnOneClickListener onClickAction = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(pacJobTrip));
        }
    };

    private OnOneClickListener onClickSignature = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Signs at once for WAIT_START_TRIP, or for WAIT_END_BACK_HUB and WAIT_END_TRIP with
            // no working job; WORKING, or an end state with working jobs, goes to the confirm
            // path. Example: WAIT_END_TRIP with 2 working jobs asks for confirmation showing "2".
            if ((pacJobTripStatusCode == PacJobTripStatusCode.WAIT_START_TRIP) ||
                    (!DataUtils.isPacJobTripHasWorkingJob(pacJobTrip) &&
                            (pacJobTripStatusCode == PacJobTripStatusCode.WAIT_END_BACK_HUB || pacJobTripStatusCode == PacJobTripStatusCode.WAIT_END_TRIP))) {
                signatureDialog.show();
            } else {
                // The working-job count is turned into a string before it fills the format
                // placeholder.
                String message = String.format(activity.getString(R.string.confirm_end_trip_with_unfinished_pac_job), Integer.toString(DataUtils.countPacJobTripWorkingJob(pacJobTrip)));

                DialogUtils.showConfirmDialog(activity, null, message, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // Confirming asks for a driver remark before the signature dialog is
                        // opened.
                        new InputRemarkDialog(activity, new InputRemarkDialog.InputRemarkCallback() {
                            @Override
                            public void onConfirmed(String remarkDriver) {
                                // An empty remark shows an alert and leaves the signature dialog
                                // closed; the user has to tap the signature button again.
                                if (!TextUtils.isEmpty(remarkDriver)) {
                                    tmpPacJobTripRemark = remarkDriver;
                                    signatureDialog.show();
                                } else {
                                    DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.alert_please_input_remark));
                                }
                            }
                        }).show();
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // Cancelling only dismisses the confirmation; no remark is stored and no
                        // dialog opens.
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.confirm), activity.getString(R.string.cancel));
            }
        }
    };

    /**
     * Set only after a non-empty remark. The shared dialog's upload sends this value, not the
     * name the dialog passes in.
     */
    private String tmpPacJobTripRemark;

    /**
     * Passes on whatever tmpPacJobTripRemark holds at accept time, which is null until the remark
     * flow has stored a value in this instance.
     */
    private class OnAcceptPacJobTripSignatureListeners implements OnAcceptSignatureListeners {
        @Override
        public void onAccept(Bitmap bitmap, String signatureName, Bundle bundle) {
            // Runs on the thread pool executor, so uploads can run alongside other AsyncTasks
            // instead of waiting in the serial queue; the result arrives in
            // uploadSignatureListener.
            new UploadPacJobTripSignatureAsyncTask(activity, pacJobTrip, bitmap, tmpPacJobTripRemark, uploadSignatureListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private OnOneClickListener onClickSenderSignature = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(pacJobTrip));

            SignatureDialog signatureDialog = new SignatureDialog(activity, new OnAcceptSignatureListeners() {
                @Override
                public void onAccept(Bitmap bitmap, String signatureName, Bundle bundle) {
                    new UploadPacJobTripSignatureAsyncTask(activity, pacJobTrip, bitmap, null, uploadSignatureListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, bundle);

            signatureDialog.setCanceledOnTouchOutside(false);
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + activity.getString(R.string.sender));

            signatureDialog.show();
        }
    };

    private OnOneClickListener onClickConfirmTrip = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_TRIP", Parcels.wrap(pacJobTrip));

            SignatureDialog signatureDialog = new SignatureDialog(activity, new OnAcceptSignatureListeners() {
                @Override
                public void onAccept(Bitmap bitmap, String signatureName, Bundle bundle) {
                    new UploadPacJobTripSignatureAsyncTask(activity, pacJobTrip, bitmap, null, uploadSignatureListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, bundle);

            signatureDialog.setCanceledOnTouchOutside(false);
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + activity.getString(R.string.driver));

            signatureDialog.show();
        }
    };

    private UploadPacJobTripSignatureAsyncTask.Listener uploadSignatureListener = new UploadPacJobTripSignatureAsyncTask.Listener() {
        @Override
        public void onUploaded(PacJobTrip pacJobTrip, boolean uploaded, String type) {
            // The type string returned by the upload task is mapped to a signature type before it
            // is checked below.
            PacJobTripSignatureType pacJobTripSignatureType = PacJobTripSignatureType.get(type);

            // A signature the server did not take is not reported as saved.
            if (!uploaded) {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.alert_please_try_again));
                return;
            }
            // Success is shown before the follow-up work, so the alert opens even when no callback
            // is set.
            DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.save_successfully));

            // Start, end and receive signatures make the Controller check whether location track
            // uploading is allowed and start it.
            if (pacJobTripSignatureType == PacJobTripSignatureType.END ||
                    pacJobTripSignatureType == PacJobTripSignatureType.START ||
                    pacJobTripSignatureType == PacJobTripSignatureType.RECEIVE) {
                Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();
            }

            // The callback gets the trip returned by the upload, not the field held here; it is
            // skipped when no callback was set.
            if (onUploadSignatureSuccess != null) onUploadSignatureSuccess.uploadSuccess(pacJobTrip);
        }
    };

    /**
     * Lets the screen react to a saved signature, for example by reloading the trip and calling
     * setPacJobTrip and manipulate again.
     */
    public interface OnUploadSignatureSuccess{
        void uploadSuccess(PacJobTrip pacJobTrip);
    }
}
