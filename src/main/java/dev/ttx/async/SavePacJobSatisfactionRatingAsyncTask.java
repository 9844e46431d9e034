/*
 * Sends a 1-to-N satisfaction rating for one option of a job zone to the server and reports the
 * saved option value to a caller-supplied listener. A progress dialog opens in onPreExecute.
 * doInBackground either rejects missing inputs by returning false or fires the request and returns
 * null. The request listener then drives onPostExecute with true or false, which closes the dialog
 * and shows a thank-you or retry alert.
 */
package dev.ttx.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOption;
import dev.ttx.api.model.PacJobOptionValue;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;

public class SavePacJobSatisfactionRatingAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private PacJobOption pacJobOption;
    private int rating;
    private String errorMsg;
    private SavePacJobSatisfactionRatingAsyncTask.OnSatisfactionRatingSaved onSavedListeners;
    /**
     * Holds the server's reply from OnSuccess until onPostExecute passes it to the listener.
     */
    private PacJobOptionValue pacJobOptionValueResult;

    public interface OnSatisfactionRatingSaved{
        void onSaved(PacJobOptionValue pacJobOptionValue);
    }
    public SavePacJobSatisfactionRatingAsyncTask(Context context, PacJob pacJob, PacJobZone pacJobZone, PacJobOption pacJobOption, int rating, OnSatisfactionRatingSaved onSavedListeners) {
        this.context = context;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.pacJobOption = pacJobOption;
        this.rating = rating;
        this.onSavedListeners = onSavedListeners;
    }

    @Override
    protected void onPreExecute() {
        DialogUtils.showProgressDialog(context, null, context.getString(R.string.alert_sending_evaluate_result), false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try{
            // If any of the job, zone or option is empty, no request is sent. The false result
            // makes the framework show the retry alert, with no detail appended.
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJobZone) && BeanUtils.isNotEmpty(pacJobOption)) {
                ApiRequester.Request(ApiRequester.getService().savePacJobSatisfactionRating(pacJob.getPacId(), pacJobZone.getZoneId(), pacJobOption.getId(), rating), PacJobOptionValue.class, new ResponseAsyncListener<PacJobOptionValue>() {
                    @Override
                    public void OnSuccess(PacJobOptionValue data) {
                        pacJobOptionValueResult = data;
                        SavePacJobSatisfactionRatingAsyncTask.this.onPostExecute(true);
                    }

                    @Override
                    public void OnError(String msgError) {
                        errorMsg = msgError;
                        SavePacJobSatisfactionRatingAsyncTask.this.onPostExecute(false);
                    }

                    @Override
                    public void OnFailure(String errorMsg, Throwable throwable) {
                        SavePacJobSatisfactionRatingAsyncTask.this.errorMsg = errorMsg;
                        SavePacJobSatisfactionRatingAsyncTask.this.onPostExecute(false);
                    }
                });
                // Null tells onPostExecute to ignore the framework call and wait for the
                // listener's call.
                return null;
            }
            return false;

        }catch (Exception e){
            // An exception during request setup is reported to Crashlytics, and its message is
            // shown in the retry alert.
            Crashlytics.logException(e);
            e.printStackTrace();
            errorMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();

            if (result) {
                DialogUtils.showAlertDialog(context, null, context.getString(R.string.alert_thank_you_for_evaluate));
                if (onSavedListeners != null){
                    onSavedListeners.onSaved(pacJobOptionValueResult);
                }
            } else {

                String msg = context.getString(R.string.alert_please_try_again);
                if (!TextUtils.isEmpty(errorMsg)) {
                    // The detail is appended in brackets. For example, an errorMsg of "timeout"
                    // gives the retry text followed by " (timeout) ".
                    msg = msg + " ("+errorMsg+") ";
                }

                DialogUtils.showAlertDialog(context, null, msg);
            }
            super.onPostExecute(result);
        }
    }
}
