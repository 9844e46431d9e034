/*
 * Sends one job photo as a multipart request and reports back. doInBackground builds the file part
 * and three text parts and hands them, with responseAsyncListener, to ApiRequester. It returns
 * null once the request is started. Every ending closes the caller's dialog: OnSuccess passes on
 * the returned job, while OnError, OnFailure and any exception thrown while starting the request
 * all go through failed.
 */
package dev.ttx.async;

import android.app.Activity;
import android.os.AsyncTask;

import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobAttachType;

import java.io.File;

import okhttp3.MultipartBody;

/**
 * Uploads one photo file of a job (uploadPacJobPhoto: pac_id, zone_id, photo_type, file part
 * "photo"). It closes the progress dialog the caller opened, then calls the listener with the
 * job the server returns or the error.
 */
public class UploadPacJobPhotoAsyncTask extends AsyncTask<Void, Void, String> {

    public interface OnUploadPhotoListeners {
        void onUploadSuccess(PacJob pjob);

        void onUploadFailed(String errorMessage);
    }

    private PacJob pacJob;
    private PacJobAttachType pacJobAttachType;
    private int zoneId;
    private String photoPath;
    private OnUploadPhotoListeners onUploadPhotoListeners;

    public UploadPacJobPhotoAsyncTask(Activity activity, PacJob pacJob, PacJobAttachType pacJobAttachType, int zoneId, String photoPath, OnUploadPhotoListeners onUploadPhotoListeners) {
        this.pacJob = pacJob;
        this.pacJobAttachType = pacJobAttachType;
        this.zoneId = zoneId;
        this.photoPath = photoPath;
        this.onUploadPhotoListeners = onUploadPhotoListeners;
    }

    /** Starts the request; returns an error message only when it could not be started. */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            // A null photoPath makes the File constructor throw a NullPointerException, which the
            // catch below turns into a failure.
            File photo = new File(photoPath);
            MultipartBody.Part filePart = ApiRequester.createFormData("photo", photo.getName(), ApiRequester.createRequestBodyImage(photo));
            // IDs travel as text: for example, pacId 42 and zoneId 7 are sent as "42" and "7", and
            // the attach type as its integer value.
            ApiRequester.Request(ApiRequester.getService().uploadPacJobPhoto(
                    ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId())),
                    ApiRequester.createRequestBodyParam(Integer.toString(zoneId)),
                    ApiRequester.createRequestBodyParam(Integer.toString(pacJobAttachType.getValue())),
                    filePart), PacJob.class, responseAsyncListener);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception without a message falls back to toString, so the value returned here is
            // never null and onPostExecute reports failure.
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // A null result means the request started, so the callbacks report the outcome instead.
        if (errorMessage != null) {
            failed(errorMessage);
        }
    }

    private void failed(String errorMessage) {
        DialogUtils.dismissProgressDialog();
        if (onUploadPhotoListeners != null) {
            onUploadPhotoListeners.onUploadFailed(errorMessage);
        }
    }

    /**
     * Initialised during construction, before the constructor body runs, so it is ready when
     * doInBackground passes it on.
     */
    private ResponseAsyncListener<PacJob> responseAsyncListener = new ResponseAsyncListener<PacJob>() {
        @Override
        public void OnSuccess(PacJob data) {
            DialogUtils.dismissProgressDialog();
            if (onUploadPhotoListeners != null) {
                onUploadPhotoListeners.onUploadSuccess(data);
            }
        }

        @Override
        public void OnError(String message) {
            failed(message);
        }

        @Override
        public void OnFailure(String message, Throwable t) {
            failed(message);
        }
    };
}
