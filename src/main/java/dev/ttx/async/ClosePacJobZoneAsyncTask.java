/*
 * Asks the server to close one zone of a job for a chosen option, behind a progress dialog.
 * onPreExecute opens the dialog and doInBackground starts the request. The request's callbacks
 * store either the returned value or the error text, then call onPostExecute themselves. The null
 * that doInBackground returns is ignored, so the dialog stays until a callback reports; success
 * reaches the listener and failure raises a retry alert.
 */
package dev.ttx.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOption;
import dev.ttx.api.model.PacJobOptionValue;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;

/**
 * Closes one zone of a job for the given option. The option value the server stores goes to the
 * listener.
 */
public class ClosePacJobZoneAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private PacJobOption pacJobOption;
    private OnPacJobZoneClosedListener onPacJobZoneClosedListener;
    /**
     * Written by a callback just before it calls onPostExecute, which reads it for the alert; it
     * stays null on the missing-input path.
     */
    private String errorMsg;
    /**
     * Set only by OnSuccess; onClosed receives it as it is.
     */
    private PacJobOptionValue pacJobOptionValueResult;

    public interface OnPacJobZoneClosedListener {
        void onClosed(PacJobOptionValue pacJobOptionValue);
    }

    public ClosePacJobZoneAsyncTask(Context context, PacJob pacJob, PacJobZone pacJobZone, PacJobOption pacJobOption, OnPacJobZoneClosedListener onPacJobZoneClosedListener) {
        this.context = context;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.pacJobOption = pacJobOption;
        this.onPacJobZoneClosedListener = onPacJobZoneClosedListener;
    }

    @Override
    protected void onPreExecute() {
        // Opened on the main thread before the work starts; only a non-null result in
        // onPostExecute dismisses it.
        DialogUtils.showProgressDialog(context, null, context.getString(R.string.closing_location), false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // All three objects are required; otherwise the retry alert is shown.
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJobZone) && BeanUtils.isNotEmpty(pacJobOption)) {
            ApiRequester.Request(ApiRequester.getService().closePacJobZone(pacJob.getPacId(), pacJobZone.getZoneId(), pacJobOption.getId()), PacJobOptionValue.class, new ResponseAsyncListener<PacJobOptionValue>() {
                @Override
                public void OnSuccess(PacJobOptionValue data) {
                    pacJobOptionValueResult = data;
                    ClosePacJobZoneAsyncTask.this.onPostExecute(true);
                }

                @Override
                public void OnError(String msgError) {
                    errorMsg = msgError;
                    // OnError and OnFailure end the same way, so the alert cannot tell a server
                    // error from a transport failure.
                    ClosePacJobZoneAsyncTask.this.onPostExecute(false);
                }

                @Override
                public void OnFailure(String msgError, Throwable throwable) {
                    errorMsg = msgError;
                    ClosePacJobZoneAsyncTask.this.onPostExecute(false);
                }
            });
            // Null means the outcome is pending; the listener calls onPostExecute itself.
            return null;
        }
        // AsyncTask hands this false to onPostExecute; the alert then has no detail, because
        // errorMsg is still null.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();

            if (result) {
                if (onPacJobZoneClosedListener != null) {
                    // Only success reaches the listener; failures end in the alert alone.
                    onPacJobZoneClosedListener.onClosed(pacJobOptionValueResult);
                }
            } else {
                String msg = context.getString(R.string.alert_please_try_again);
                if (!TextUtils.isEmpty(errorMsg)) {
                    // For example, an errorMsg of "timeout" appends " (timeout) " to the retry
                    // text, trailing space included.
                    msg = msg + " (" + errorMsg + ") ";
                }
                DialogUtils.showAlertDialog(context, null, msg);
            }
            super.onPostExecute(result);
        }
    }
}
