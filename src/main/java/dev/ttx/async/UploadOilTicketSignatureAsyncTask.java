/*
 * Saves an oil-ticket signature bitmap as a temporary PNG, uploads it with the ticket's job id,
 * ticket id and signer type, and returns the server's updated ticket to a callback. doInBackground
 * prepares the directories and saves the image, and the image callback starts the multipart
 * upload. The shared responseAsyncListener then calls onPostExecute with true or false. The
 * framework's own null result after doInBackground is ignored, so the progress dialog stays open
 * until the upload answers or setup throws.
 */
package dev.ttx.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOilTicket;
import dev.ttx.common.AppConstant;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadOilTicketSignatureAsyncTask  extends AsyncTask<Void, Boolean, Boolean> {
    private Activity activity;
    private PacJobOilTicket pacJobOilTicket;
    private PacJob pacJob;
    private String errorMsg;
    /**
     * Assigned in uploadSignature. It is deleted only on success, so a failed upload leaves the
     * file in the temporary directory.
     */
    private File signatureFile;
    private OnOilTicketSignatureUploaded onOilTicketSignatureUploaded;
    private Bitmap signature;
    /**
     * Expected to be OIL_TICKET_TYPE_DRIVER (1) or OIL_TICKET_TYPE_GAS_STATION_STAFF (2). It is
     * sent to the server as its decimal text.
     */
    private int signatureType;
    public static final int OIL_TICKET_TYPE_DRIVER = 1;
    public static final int OIL_TICKET_TYPE_GAS_STATION_STAFF = 2;

    public interface OnOilTicketSignatureUploaded{
        void uploadSuccess(PacJobOilTicket pacJobOilTicket);
    }

    public UploadOilTicketSignatureAsyncTask(Activity activity, PacJob pacJob, PacJobOilTicket pacJobOilTicket, int signatureType, Bitmap signature, OnOilTicketSignatureUploaded onOilTicketSignatureUploaded) {
        this.activity = activity;
        this.signature = signature;
        this.pacJob = pacJob;
        this.pacJobOilTicket = pacJobOilTicket;
        this.signatureType = signatureType;
        this.onOilTicketSignatureUploaded = onOilTicketSignatureUploaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The file name uses the job's pac id, not the ticket id. For example, pac id 7 gives
        // signature_temp_7.png.
        String signatureFilePath = AppConstant.DIR_APP_TMP + File.separator + "signature_temp_"+pacJob.getPacId()+".png";
        try {
            // The root directory is created first, then the temporary directory, each only if it
            // does not already exist.
            if (!FilesUtils.isExist(AppConstant.DIR_APP_ROOT)) {
                FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            }
            if (!FilesUtils.isExist(AppConstant.DIR_APP_TMP)) {
                FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            }

            //save signature to file
            ImageUtils.saveImageFile(activity, signatureFilePath, signature, Bitmap.CompressFormat.PNG, new ImageUtils.OnImageGeneratedListeners() {
                @Override
                public void onImageGenerated(String filePath) {
                    uploadSignature(filePath);
                }
            });
            // Returning null makes the framework's onPostExecute call a no-op. The upload listener
            // delivers the real outcome.
            return null;

        }catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
        }
        // Only reached after an exception, whose message becomes the alert text.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();
            // When a failure has an empty message, only the dialog is dismissed and no alert is
            // shown.
            if (!result) {
                if (!TextUtils.isEmpty(errorMsg)){
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            }
            else {
                try {
                    if (signatureFile != null) {
                        signatureFile.delete();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (onOilTicketSignatureUploaded != null) {
                    onOilTicketSignatureUploaded.uploadSuccess(pacJobOilTicket);
                }
            }
            super.onPostExecute(result);
        }
    }

    private void uploadSignature(String filePath){
        //upload signature
        signatureFile = new File(filePath);
        RequestBody fileBody = ApiRequester.createRequestBodyImage(signatureFile);
        MultipartBody.Part fileToSend = ApiRequester.createFormData("signature", signatureFile.getName(), fileBody);

        // The job id comes from the ticket's own pac id field, not from the pacJob passed to the
        // constructor.
        RequestBody pacId = ApiRequester.createRequestBodyParam(Integer.toString(this.pacJobOilTicket.getTicketPacId()));
        RequestBody pacOilTicketId = ApiRequester.createRequestBodyParam(Integer.toString(this.pacJobOilTicket.getTicketId()));
        RequestBody signatureTypeBody = ApiRequester.createRequestBodyParam(Integer.toString(signatureType));

        ApiRequester.Request(ApiRequester.getService().uploadPacJobOilTicketSignature(pacId, pacOilTicketId, signatureTypeBody, fileToSend), PacJobOilTicket.class, responseAsyncListener);
    }

    private ResponseAsyncListener responseAsyncListener = new ResponseAsyncListener<PacJobOilTicket>() {
        @Override
        public void OnSuccess(PacJobOilTicket data) {
            // The server's returned ticket replaces the local one before onPostExecute hands it to
            // the callback.
            pacJobOilTicket = data;
            UploadOilTicketSignatureAsyncTask.this.onPostExecute(true);
        }

        @Override
        public void OnError(String msgError) {
            errorMsg = msgError;
            UploadOilTicketSignatureAsyncTask.this.onPostExecute(false);
        }

        // The parameter shadows the errorMsg field, so the assignment is qualified with the outer
        // class.
        @Override
        public void OnFailure(String errorMsg, Throwable throwable) {
            UploadOilTicketSignatureAsyncTask.this.errorMsg = errorMsg;
            UploadOilTicketSignatureAsyncTask.this.onPostExecute(false);
        }
    };
}
