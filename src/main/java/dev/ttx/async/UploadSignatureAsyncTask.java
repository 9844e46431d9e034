/*
 * Uploads a job signature in stages, much like the trip signature task but for a job and its zone.
 * doInBackground saves the bitmap to a temp PNG, falling back to the cache directory. The image
 * callback runs uploadSignature, which picks a driver or receiver type from the job's status and
 * sends the file through ApiRequester. responseAsyncListener stores the returned job or the error,
 * then calls onPostExecute itself. The null from doInBackground is ignored, and the temp file is
 * deleted on both outcomes.
 */
package dev.ttx.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.AppConstant;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.data.SignatureType;
import dev.ttx.manager.PacJobButtonManager;
import dev.ttx.plugin.gpstracker.LocationTracker;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Writes a job signature bitmap to a temp PNG and uploads it: the driver's signature while the job
 * waits for confirmation, otherwise the receiver's for the given zone. The server's updated job and
 * the zone go to the listener.
 */
public class UploadSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private Activity activity;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private Bitmap signature;
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess;
    private String errorMsg;
    private File signatureFile;

    public UploadSignatureAsyncTask(Activity activity, PacJob pacJob, PacJobZone pacJobZone, Bitmap signature, PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.signature = signature;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    /**
     * For a job signed as a whole: the zone is the job's shipping zone (type 1), so the listener
     * still gets a zone.
     */
    public UploadSignatureAsyncTask(Activity activity, PacJob pacJob, Bitmap signature, PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this(activity, pacJob, findShippingZone(pacJob), signature, onUploadSignatureSuccess);
    }

    /**
     * Returns the first zone of type 1 in list order, skipping null entries. It returns null when
     * the job, its zone list or any such zone is missing, and a receiver upload then sends zone 0.
     */
    private static PacJobZone findShippingZone(PacJob pacJob) {
        if (pacJob != null && pacJob.getPacjobZone() != null) {
            for (PacJobZone zone : pacJob.getPacjobZone()) {
                if (zone != null && zone.getZoneType() == 1) {
                    return zone;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // pacJob must be non-null, because the name is built before either try; for example, pacId
        // 42 gives signature_temp_42.png.
        String fileName = "signature_temp_" + pacJob.getPacId() + ".png";
        ImageUtils.OnImageGeneratedListeners onImageGenerated = new ImageUtils.OnImageGeneratedListeners() {
            @Override
            public void onImageGenerated(String filePath) {
                uploadSignature(filePath);
            }
        };
        try {
            try {
                FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
                // One listener serves both save attempts, so either path ends in uploadSignature.
                ImageUtils.saveImageFile(activity, AppConstant.DIR_APP_TMP + File.separator + fileName, signature, Bitmap.CompressFormat.PNG, onImageGenerated);
            } catch (Exception e) {
                // external storage not writable: use the app's cache dir
                ImageUtils.saveImageFile(activity, new File(activity.getCacheDir(), fileName).getAbsolutePath(), signature, Bitmap.CompressFormat.PNG, onImageGenerated);
            }
            // Null means the outcome is pending; responseAsyncListener calls onPostExecute.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached only if the cache-dir fallback also throws; onPostExecute then shows this
            // message, or the retry text when it is empty.
            errorMsg = ex.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();
            // Deleted on failure as well as on success, unlike in the trip signature task.
            if (signatureFile != null) {
                signatureFile.delete();
            }
            if (!result) {
                // A failure always shows an alert here, using the retry text when no message is
                // known.
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                        !TextUtils.isEmpty(errorMsg) ? errorMsg : activity.getString(R.string.alert_please_try_again));
            } else if (onUploadSignatureSuccess != null) {
                // pacJob is the server's copy by now, while pacJobZone is still the object given
                // at construction.
                onUploadSignatureSuccess.uploadSuccess(pacJob, pacJobZone);
            }
            super.onPostExecute(result);
        }
    }

    private void uploadSignature(String filePath) {
        signatureFile = new File(filePath);
        RequestBody fileBody = ApiRequester.createRequestBodyImage(signatureFile);
        MultipartBody.Part fileToSend = ApiRequester.createFormData("signature", signatureFile.getName(), fileBody);

        // For example, a job in WAIT_CONFIRM sends a DRIVER signature with zone 0. Any other
        // status sends RECEIVER with the zone's id, such as 12, or 0 if no zone was found.
        SignatureType type = DataUtils.getPacJobStatusCode(pacJob) == PacJobStatusCode.WAIT_CONFIRM ?
                SignatureType.DRIVER : SignatureType.RECEIVER;
        int zoneId = pacJobZone != null && type == SignatureType.RECEIVER ? pacJobZone.getZoneId() : 0;
        LocationTracker locationTracker = BaseActivity.getLocationTracker();
        // If the tracker or its location is null, an empty string is used instead, so the location
        // part never gets a null value.
        String latlng = locationTracker != null ? locationTracker.getLocation() : null;

        ApiRequester.Request(ApiRequester.getService().uploadPacJobSignature(
                ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId())),
                ApiRequester.createRequestBodyParam(Integer.toString(zoneId)),
                ApiRequester.createRequestBodyParam(type.getType()),
                ApiRequester.createRequestBodyParam(latlng != null ? latlng : ""),
                fileToSend), PacJob.class, responseAsyncListener);
    }

    /**
     * Every outcome calls onPostExecute with a non-null result, so the progress dialog is always
     * dismissed.
     */
    private ResponseAsyncListener<PacJob> responseAsyncListener = new ResponseAsyncListener<PacJob>() {
        @Override
        public void OnSuccess(PacJob data) {
            // Replaces the job before onPostExecute, so the listener sees the server's version.
            pacJob = data;
            UploadSignatureAsyncTask.this.onPostExecute(true);
        }

        @Override
        public void OnError(String msgError) {
            errorMsg = msgError;
            UploadSignatureAsyncTask.this.onPostExecute(false);
        }

        @Override
        public void OnFailure(String msgError, Throwable throwable) {
            errorMsg = msgError;
            UploadSignatureAsyncTask.this.onPostExecute(false);
        }
    };
}
