/*
 * Decides, for one job and the current user's role, which action buttons a job screen shows and
 * what each does when tapped. The job and its status code are fixed when the manager is built,
 * since no setter replaces them. Callers set the buttons and callbacks, then call manipulate,
 * which reads the role from UserManager, shows or hides each button and attaches one of the click
 * handlers held in fields. Taps open the detail or product screen for a result, call the check-in
 * service, show the signature dialog or open the obstacle dialog. Outcomes reach the caller
 * through the callback interfaces it registered or through activity results.
 */
package dev.ttx.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import dev.ttx.PacJobDetailActivity;
import dev.ttx.PacJobProductCheckListActivity;
import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobDirectionList;
import dev.ttx.api.model.PacJobRejectRemark;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.async.ClosePacJobZoneAsyncTask;
import dev.ttx.async.UploadSignatureAsyncTask;
import dev.ttx.common.AppConstant;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.dialog.JobObstacleDialog;
import dev.ttx.listeners.OnPacJobDataChangedListener;
import dev.ttx.plugin.gpstracker.LocationTracker;
import dev.ttx.plugin.signature.OnAcceptSignatureListeners;
import dev.ttx.plugin.signature.SignatureDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Wires the buttons of a job (detail screen or list card) and shows or hides them by the job's
 * status and the user's role. Set the buttons, listeners and breakpoint first, then call
 * manipulate(). Buttons that were not set are left alone.
 */
public class PacJobButtonManager {
    private AppCompatActivity activity;
    private PacJob pacJob;
    /**
     * Derived once in the constructor. manipulate, getActionText, the signature click handler and
     * the dialog title all branch on this cached value, not on the job's live fields.
     */
    private PacJobStatusCode pacJobStatusCode;
    /**
     * Read on each manipulate call, so a role change shows after the next call.
     */
    private UserManager userManager;

    private Button btnAction;
    private Button btnBack;
    private Button btnSignature;
    private Button btnCheckIn;
    private Button btnJobObstacle;
    private Button btnDetail;

    private OnUploadSignatureSuccess onUploadSignatureSuccess;
    private OnCheckedInSuccess onCheckedInSuccess;
    private OnJobClosedSuccess onJobClosedSuccess;
    private ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener;
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    /**
     * Starts empty rather than null, so the detail and obstacle taps work without a setter call.
     * The setter may still put null here, which onClickDetail checks for.
     */
    private List<PacJobRejectRemark> pacJobRejectRemarkList = new ArrayList<>();
    /**
     * The stop the driver checks in at. It gates the check-in button and supplies the direction id
     * and list order sent to the server.
     */
    private PacJobDirectionList breakpointToCheckIn;
    /** The zone the receiver signs for on a multi-destination job. */
    private PacJobZone signatureZone;

    public interface OnUploadSignatureSuccess {
        void uploadSuccess(PacJob pjob, PacJobZone pacJobZone);
    }

    public interface OnCheckedInSuccess {
        void checkedIn(PacJob pjob);
    }

    public interface OnJobClosedSuccess {
        void jobClosed(PacJob pjob);
    }

    public PacJobButtonManager(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        this.userManager = UserManager.getInstance();
    }

    public void setBtnAction(Button btnAction) {
        this.btnAction = btnAction;
    }

    public void setBtnBack(Button btnBack) {
        this.btnBack = btnBack;
    }

    /**
     * Sets the button and the callback run after a signature upload.
     */
    public void setBtnSignature(Button btnSignature, OnUploadSignatureSuccess onUploadSignatureSuccess) {
        // The later call of this or setOnUploadSignatureSuccess wins, since both write the same
        // field.
        this.btnSignature = btnSignature;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    public void setBtnCheckIn(Button btnCheckIn) {
        this.btnCheckIn = btnCheckIn;
    }

    public void setBtnJobObstacle(Button btnJobObstacle) {
        this.btnJobObstacle = btnJobObstacle;
    }

    public void setBtnDetail(Button btnDetail) {
        this.btnDetail = btnDetail;
    }

    public void setOnUploadSignatureSuccess(OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    public void setOnCheckedInSuccess(OnCheckedInSuccess onCheckedInSuccess) {
        this.onCheckedInSuccess = onCheckedInSuccess;
    }

    public void setOnJobClosedSuccess(OnJobClosedSuccess onJobClosedSuccess) {
        this.onJobClosedSuccess = onJobClosedSuccess;
    }

    public void setOnPacJobZoneClosedListener(ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener) {
        this.onPacJobZoneClosedListener = onPacJobZoneClosedListener;
    }

    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    /** Kept by reference, so later changes to the caller's list reach the obstacle dialog. */
    public void setPacJobRejectRemarkList(List<PacJobRejectRemark> pacJobRejectRemarkList) {
        this.pacJobRejectRemarkList = pacJobRejectRemarkList;
    }

    public void setBreakpointToCheckIn(PacJobDirectionList breakpointToCheckIn) {
        this.breakpointToCheckIn = breakpointToCheckIn;
    }

    /**
     * Shows, labels and wires every button that was set, for the job's status and the user's role.
     */
    public void manipulate() {
        boolean isDriver = userManager.isDriver();
        // Open means any status except finished, closed or cancelled. Only the obstacle button
        // uses it.
        boolean isOpen = pacJobStatusCode != PacJobStatusCode.FINISHED
                && pacJobStatusCode != PacJobStatusCode.CLOSED
                && pacJobStatusCode != PacJobStatusCode.CANCELLED;

        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(onClickBack);
        }

        if (btnDetail != null) {
            btnDetail.setVisibility(View.VISIBLE);
            btnDetail.setOnClickListener(onClickDetail);
        }

        // action: the product screen of the scanning statuses
        if (btnAction != null) {
            int actionText = getActionText(isDriver);
            // 0 is getActionText's value for no label. For example, a hub user who is not a
            // driver, on a WAIT_RECEIVE job, gets 0, so the button is hidden.
            if (actionText != 0) {
                btnAction.setText(actionText);
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(onClickAction);
            } else {
                // The listener is cleared as well as hidden, so a hidden button keeps no handler
                // from an earlier manipulate call.
                btnAction.setOnClickListener(null);
                btnAction.setVisibility(View.GONE);
            }
        }

        // check-in: only with a breakpoint from the caller
        if (btnCheckIn != null) {
            if (breakpointToCheckIn != null && isDriver) {
                btnCheckIn.setVisibility(View.VISIBLE);
                btnCheckIn.setOnClickListener(onClickCheckIn);
            } else {
                btnCheckIn.setOnClickListener(null);
                btnCheckIn.setVisibility(View.GONE);
            }
        }

        // signature: the driver accepts the job, or the receiver signs on delivery
        if (btnSignature != null) {
            // Recomputed on every call and kept in a field, so the click and accept handlers later
            // use the same zone. For zones [type 2, type 1 signed, type 1 unsigned] it picks the
            // third; single-destination jobs get null.
            signatureZone = pacJob.isMultiDest() ? findUnsignedShippingZone() : null;
            // Driver acceptance of a job waiting for confirmation. This needs no zone.
            if (isDriver && pacJobStatusCode == PacJobStatusCode.WAIT_CONFIRM) {
                btnSignature.setText(R.string.btn_signature_accept_job);
                btnSignature.setVisibility(View.VISIBLE);
                btnSignature.setOnClickListener(onClickSignature);
            } else if (isDriver && pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING
                    && (!pacJob.isMultiDest() || signatureZone != null)) {
                btnSignature.setText(R.string.btn_signature_receiver);
                btnSignature.setVisibility(View.VISIBLE);
                btnSignature.setOnClickListener(onClickSignature);
            } else {
                btnSignature.setOnClickListener(null);
                btnSignature.setVisibility(View.GONE);
            }
        }

        // obstacle: the driver reports one on any open job
        if (btnJobObstacle != null) {
            if (isDriver && isOpen) {
                btnJobObstacle.setVisibility(View.VISIBLE);
                btnJobObstacle.setOnClickListener(onClickJobObstacle);
            } else {
                btnJobObstacle.setOnClickListener(null);
                btnJobObstacle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The action label for this status and role, 0 when this user has nothing to scan: the driver
     * receives at the vendor, loads and delivers; the hub (or DC) receives from the vendor and may
     * load too.
     */
    private int getActionText(boolean isDriver) {
        // DC users count as hub users here. The switch below needs a non-null status, since
        // switching on a null enum throws NullPointerException.
        boolean isHub = userManager.isHubUser() || userManager.isDcUser();
        switch (pacJobStatusCode) {
            case WAIT_RECEIVE:
                return isDriver ? R.string.btn_pacjob_action_receive : 0;
            case WAIT_TO_HUB:
                return isHub ? R.string.btn_pacjob_action_receive_to_hub : 0;
            case WAIT_PICK_UP_TO_CAR:
                // Loading is the one status both drivers and hub or DC users can act on. A user
                // who is both gets the same label.
                return (isDriver || isHub) ? R.string.btn_pacjob_action_pick_up_to_car : 0;
            case WAIT_SHIPPING:
                return isDriver ? R.string.btn_pacjob_action_shipping : 0;
            default:
                return 0;
        }
    }

    /** The first shipping zone (type 1) the receiver has not signed yet, or null. */
    private PacJobZone findUnsignedShippingZone() {
        if (pacJob.getPacjobZone() != null) {
            for (PacJobZone zone : pacJob.getPacjobZone()) {
                // Null entries are skipped, and the order of the job's zone list decides which
                // unsigned zone counts as first.
                if (zone != null && zone.getZoneType() == 1 && zone.getZoneSignatureDate() == null) {
                    return zone;
                }
            }
        }
        return null;
    }

    /**
     * Returns the job, wrapped with Parceler under "PACJOB", as an OK result and closes the host
     * screen. The previous screen gets the job as this manager holds it, not a refetched copy.
     */
    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("PACJOB", Parcels.wrap(pacJob));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    };

    private OnOneClickListener onClickDetail = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
            // The remark list is added only when it has entries, so the detail screen gets no
            // PACJOB_REJECT_REMARK_LIST key for a null or empty list.
            if (pacJobRejectRemarkList != null && pacJobRejectRemarkList.size() > 0) {
                bundle.putParcelable("PACJOB_REJECT_REMARK_LIST", Parcels.wrap(pacJobRejectRemarkList));
            }
            // Started for a result under request code 98, so the host's onActivityResult sees what
            // the detail screen returns.
            AppUtils.startNewActivityWithResult(activity, PacJobDetailActivity.class, bundle, 98);
        }
    };

    /** The product screen; the detail screen reads its result under request code 97. */
    private OnOneClickListener onClickAction = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
            // 0 is the first spinner position, which PacJobProductSortManager maps to
            // PRODUCT_NUMBER.
            bundle.putInt("PRODUCT_TABLE_SORT_BY", 0);
            AppUtils.startNewActivityWithResult(activity, PacJobProductCheckListActivity.class, bundle, 97);
        }
    };

    private OnOneClickListener onClickCheckIn = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            // Location is optional: with no tracker the check-in is still sent, with a null point.
            String checkInPoint = locationTracker != null ? locationTracker.getLocation() : null;

            // The progress dialog cannot be cancelled by the user. Each of the three callbacks
            // below dismisses it first.
            DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.checking_in), false);
            // Uses breakpointToCheckIn without a null check. That holds because manipulate
            // attaches this handler only while the breakpoint is set, so after
            // setBreakpointToCheckIn, call manipulate again.
            ApiRequester.Request(ApiRequester.getService().checkInBreakPoint(
                    breakpointToCheckIn.getDirectionId(),
                    breakpointToCheckIn.getDirectionListOrder(),
                    checkInPoint), PacJob.class, new ResponseAsyncListener<PacJob>() {
                @Override
                public void OnSuccess(PacJob response) {
                    DialogUtils.dismissProgressDialog();
                    if (onCheckedInSuccess != null) {
                        // Passes on the job the server returns. This manager's own pacJob and
                        // buttons stay as they were, so refreshing them is up to the callback.
                        onCheckedInSuccess.checkedIn(response);
                    }
                }

                @Override
                public void OnError(String message) {
                    DialogUtils.dismissProgressDialog();
                    // Server errors and transport failures are reported the same way, with the
                    // message as given.
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
                }

                @Override
                public void OnFailure(String message, Throwable t) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
                }
            });
        }
    };

    private OnOneClickListener onClickSignature = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
            // The zone goes in the bundle only for a receiver signature. onAcceptSignature uses
            // the PACJOB_ZONE key to choose the zone upload over the whole-job upload.
            if (signatureZone != null && pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                bundle.putParcelable("PACJOB_ZONE", Parcels.wrap(signatureZone));
            }

            SignatureDialog signatureDialog = new SignatureDialog(activity, onAcceptSignature, bundle);
            signatureDialog.setCanceledOnTouchOutside(false);
            // No signer name is asked for, so the name passed to onAccept is not used below.
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            // The title adds the driver label while the job waits for confirmation, and the
            // receiver label for any other status.
            signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                    + activity.getString(pacJobStatusCode == PacJobStatusCode.WAIT_CONFIRM ? R.string.driver : R.string.label_receiver));
            signatureDialog.show();
        }
    };

    /**
     * The detail screen uploads the signature itself from a bundle holding the PNG's path (as for
     * request code 153); any other host uploads it here.
     */
    private OnAcceptSignatureListeners onAcceptSignature = new OnAcceptSignatureListeners() {
        @Override
        public void onAccept(Bitmap bitmap, String signatureName, Bundle bundle) {
            // When the host is the detail screen, the bitmap is saved to a file and the bundle is
            // handed over as if it came back as an activity result. If the save fails, an error is
            // shown and nothing is uploaded.
            if (activity instanceof PacJobDetailActivity) {
                try {
                    bundle.putString("SignatureDialog.SIGNATURE_FILE_PATH", saveSignatureFile(bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.error_cannot_save_signature));
                    return;
                }
                ((PacJobDetailActivity) activity).processSignatureDataFromActivityResult(bundle);
            } else if (bundle.containsKey("PACJOB_ZONE")) {
                // Uploads against signatureZone from the last manipulate call. This is the same
                // zone the click handler put in the bundle, unless manipulate ran again in
                // between.
                new UploadSignatureAsyncTask(activity, pacJob, signatureZone, bitmap, onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Whole-job signature: driver acceptance, or delivery on a single-destination job.
                new UploadSignatureAsyncTask(activity, pacJob, bitmap, onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /** Writes the signature to a temp PNG under DIR_APP_TMP, or the app's cache dir if that fails. */
    private String saveSignatureFile(Bitmap bitmap) throws IOException {
        // The name depends only on the job id, so signing the same job again reuses the same path.
        String fileName = "signature_" + pacJob.getPacId() + ".png";
        String filePath;
        try {
            FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            filePath = AppConstant.DIR_APP_TMP + File.separator + fileName;
            ImageUtils.saveImageFile(activity, filePath, bitmap, Bitmap.CompressFormat.PNG, null);
        } catch (Exception e) {
            filePath = new File(activity.getCacheDir(), fileName).getAbsolutePath();
            ImageUtils.saveImageFile(activity, filePath, bitmap, Bitmap.CompressFormat.PNG, null);
        }
        return filePath;
    }

    private OnOneClickListener onClickJobObstacle = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // Passes the shared remark list and data-changed listener, so what the dialog changes
            // reaches the host through that listener, if one was set.
            new JobObstacleDialog(activity, pacJob, pacJobRejectRemarkList, onPacJobDataChangedListener).show();
        }
    };
}
