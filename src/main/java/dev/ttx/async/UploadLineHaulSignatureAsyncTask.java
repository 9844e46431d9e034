/*
 * Writes a line-haul signature bitmap to a temporary PNG file, uploads it as a multipart request,
 * and hands the server's updated line haul to a listener. The chain runs doInBackground, then
 * ImageUtils.saveImageFile, whose callback calls uploadSignature, which posts through
 * responseAsyncListener. That listener calls onPostExecute with true or false. The framework's own
 * call with null is ignored, so the progress dialog opened in onPreExecute is closed only once the
 * upload finishes or the setup fails.
 */
package dev.ttx.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJobLineHaul;
import dev.ttx.common.AppConstant;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.data.LineHaulSignatureType;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadLineHaulSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private Activity activity;
    private PacJobLineHaul lineHaul;
    private String errorMsg;
    /**
     * Set in uploadSignature and deleted only after a successful upload. After a failure the
     * temporary file stays on disk.
     */
    private File signatureFile;
    private Listener listener;
    private Bitmap signature;

    public interface Listener{
        void onUploaded(PacJobLineHaul lineHaul);
    }

    public UploadLineHaulSignatureAsyncTask(Activity activity, PacJobLineHaul lineHaul, Bitmap signature, Listener listener) {
        this.activity = activity;
        this.signature = signature;
        this.lineHaul = lineHaul;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The file name is keyed by line-haul id. For example, id 42 gives signature_temp_42.png
        // in the temporary directory.
        String signatureFilePath = AppConstant.DIR_APP_TMP + File.separator + "signature_temp_"+lineHaul.getId()+".png";
        try {
            // The root directory is checked and created before the temporary directory.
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
            // Null leaves completion to the upload listener, since the framework's null-result
            // call is ignored.
            return null;

        }catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
        }
        // Reached only after an exception, so the error alert shows that exception's message.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();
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

                if (listener != null) {
                    //call back refresh list
                    listener.onUploaded(lineHaul);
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

        // The form carries the line-haul id as text, the signature type code derived from the line
        // haul, and the image under the part name "signature".
        RequestBody pacJobLineHaulId = ApiRequester.createRequestBodyParam(Integer.toString(this.lineHaul.getId()));
        RequestBody signatureType = ApiRequester.createRequestBodyParam(LineHaulSignatureType.getTypeCodeFromLineHaul(this.lineHaul));

        ApiRequester.Request(ApiRequester.getService().uploadLineHaulSignature(pacJobLineHaulId, signatureType, fileToSend), PacJobLineHaul.class, responseAsyncListener);
    }

    /**
     * Declared after uploadSignature, but field initializers run at construction, so it is set
     * before any task method uses it.
     */
    private ResponseAsyncListener responseAsyncListener = new ResponseAsyncListener<PacJobLineHaul>() {
        @Override
        public void OnSuccess(PacJobLineHaul data) {
            // Replaces the local line haul with the server's copy, so the listener receives the
            // updated record.
            lineHaul = data;
            UploadLineHaulSignatureAsyncTask.this.onPostExecute(true);
        }

        @Override
        public void OnError(String msgError) {
            errorMsg = msgError;
            UploadLineHaulSignatureAsyncTask.this.onPostExecute(false);
        }

        @Override
        public void OnFailure(String errorMsg, Throwable throwable) {
            UploadLineHaulSignatureAsyncTask.this.errorMsg = errorMsg;
            UploadLineHaulSignatureAsyncTask.this.onPostExecute(false);
        }
    };
}
