/*
 * Shows a four-item menu for one zone of a job and carries out the chosen item. Navigation hands
 * the zone's point to the maps app. The remark is saved with a direct service call. Rating and
 * closing run async tasks against the job's option of type 1 or 2 and then fetch the job again.
 * The remark save and both fetches share onPacJobResponse, which clears the progress dialog and
 * either passes on the server's job or shows the error.
 */
package dev.ttx.manager;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOption;
import dev.ttx.api.model.PacJobOptionValue;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.async.ClosePacJobZoneAsyncTask;
import dev.ttx.async.SavePacJobSatisfactionRatingAsyncTask;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.dialog.InputRemarkDialog;
import dev.ttx.listeners.OnPacJobDataChangedListener;
import dev.ttx.plugin.googlemap.GoogleMapManager;

/**
 * The menu of one zone of a job: navigate there, the driver's remark, the satisfaction rating and
 * closing the zone. Each change ends in onPacJobChanged with the job the server returns.
 */
public class PacJobZoneMenuManager {
    /**
     * These are positions in the items array built in showMenuList, so the two must be reordered
     * together.
     */
    private static final int MENU_NAVIGATE = 0;
    private static final int MENU_DRIVER_REMARK = 1;
    private static final int MENU_SATISFACTION_RATING = 2;
    private static final int MENU_CLOSE_ZONE = 3;

    private AppCompatActivity activity;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    /**
     * Optional; when it is not set, a successful save or fetch just dismisses the progress dialog.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    public PacJobZoneMenuManager(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
    }

    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    public void showMenuList() {
        String[] items = new String[]{
                activity.getString(R.string.menu_zone_navigate),
                activity.getString(R.string.menu_zone_driver_remark),
                activity.getString(R.string.menu_zone_satisfaction_rating),
                activity.getString(R.string.menu_zone_close)
        };
        new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(pacJobZone.getZoneName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The four cases match the four items, so every position has a handler.
                        switch (which) {
                            case MENU_NAVIGATE:
                                GoogleMapManager.launchGoogleMapAppWithLocation(activity, pacJobZone.getZonePoint());
                                break;
                            case MENU_DRIVER_REMARK:
                                inputDriverRemark();
                                break;
                            case MENU_SATISFACTION_RATING:
                                chooseSatisfactionRating();
                                break;
                            case MENU_CLOSE_ZONE:
                                confirmCloseZone();
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    private void inputDriverRemark() {
        InputRemarkDialog inputRemarkDialog = new InputRemarkDialog(activity, new InputRemarkDialog.InputRemarkCallback() {
            @Override
            public void onConfirmed(String remark) {
                // Shown before the request and dismissed in onPacJobResponse on success, error or
                // failure.
                DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.saving), false);
                ApiRequester.Request(ApiRequester.getService().savePacJobZoneDriverRemark(pacJob.getPacId(), pacJobZone.getZoneId(), remark),
                        PacJob.class, onPacJobResponse);
            }
        });
        inputRemarkDialog.setInputRemarkTitle(activity.getString(R.string.menu_zone_driver_remark));
        // The zone's current remark is filled in, so confirming edits it rather than starting
        // empty.
        inputRemarkDialog.setExistRemark(pacJobZone.getZoneDriverRemark());
        inputRemarkDialog.show();
    }

    private void chooseSatisfactionRating() {
        String[] ratings = new String[]{"1", "2", "3", "4", "5"};
        new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(R.string.title_satisfaction_rating)
                .setItems(ratings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so tapping "4" at position 3 sends 4. The rating
                        // option, or null when the job has none, is passed through unchanged.
                        new SavePacJobSatisfactionRatingAsyncTask(activity, pacJob, pacJobZone, getPacJobOption(1), which + 1,
                                new SavePacJobSatisfactionRatingAsyncTask.OnSatisfactionRatingSaved() {
                                    @Override
                                    public void onSaved(PacJobOptionValue pacJobOptionValue) {
                                        // The saved value is not used directly. The job is fetched
                                        // again so the listener gets the server's full state.
                                        reloadPacJob();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .create()
                .show();
    }

    private void confirmCloseZone() {
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.confirm_close_pac_job_zone),
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms. Closing uses the job's option of type
                        // 2.
                        new ClosePacJobZoneAsyncTask(activity, pacJob, pacJobZone, getPacJobOption(2),
                                new ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener() {
                                    @Override
                                    public void onClosed(PacJobOptionValue pacJobOptionValue) {
                                        reloadPacJob();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is sent.
                        dialog.dismiss();
                    }
                },
                activity.getString(R.string.confirm),
                activity.getString(R.string.cancel));
    }

    /** The job's option of that type (1 the satisfaction rating, 2 closing a zone); null when it has none. */
    private PacJobOption getPacJobOption(int type) {
        // A null option list gives null, and the first option of a matching type wins.
        if (pacJob.getPacjobOptionList() != null) {
            for (PacJobOption option : pacJob.getPacjobOptionList()) {
                if (option != null && option.getType() == type) {
                    return option;
                }
            }
        }
        return null;
    }

    /** Fetches the job again, so the listener gets it with the saved option value. */
    private void reloadPacJob() {
        // No progress dialog is shown for this fetch, but onPacJobResponse still calls
        // dismissProgressDialog on every outcome.
        ApiRequester.Request(ApiRequester.getService().getPacJobDetail(pacJob.getPacId()), PacJob.class, onPacJobResponse);
    }

    /**
     * One listener for the remark save and both fetches, so they all end the same way: dismiss,
     * then either notify or alert.
     */
    private ResponseAsyncListener<PacJob> onPacJobResponse = new ResponseAsyncListener<PacJob>() {
        @Override
        public void OnSuccess(PacJob response) {
            DialogUtils.dismissProgressDialog();
            if (onPacJobDataChangedListener != null) {
                onPacJobDataChangedListener.onPacJobChanged(response);
            }
        }

        @Override
        public void OnError(String message) {
            DialogUtils.dismissProgressDialog();
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
        }

        @Override
        public void OnFailure(String message, Throwable t) {
            DialogUtils.dismissProgressDialog();
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
        }
    };
}
