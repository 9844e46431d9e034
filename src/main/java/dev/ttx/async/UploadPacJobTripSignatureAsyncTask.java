/*
 * Runs a trip signature upload in stages. The constructor picks the signature type from the trip's
 * status. doInBackground writes the bitmap to a temp PNG, and when ImageUtils reports the file,
 * uploadSignature sends it with Retrofit's enqueue. The callbacks move to the main thread, fill
 * errorMsg or the trip, type and uploaded fields, and call onPostExecute directly. The null from
 * doInBackground is ignored, keeping the dialog open until then; success removes the file and
 * calls the listener, and failure shows any error text.
 */
package dev.ttx.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.http.HttpManager;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.api.model.customresponse.ResultUploadPacJobTripSignature;
import dev.ttx.common.AppConstant;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.data.PacJobTripSignatureType;
import dev.ttx.manager.UserManager;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a trip signature bitmap to a temp PNG and uploads it as the start (WAIT_START_TRIP) or
 * end (WORKING, WAIT_END_TRIP, WAIT_END_BACK_HUB) signature of the trip, with the vehicle, the
 * device's location and an optional remark; the listener gets the server's trip.
 */
public class UploadPacJobTripSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    private AppCompatActivity activity;
    private PacJobTrip pacJobTrip;
    private Bitmap signature;
    private String remark;
    private Listener listener;
    /**
     * Null for any status outside the four in the switch; a successful response may replace it
     * with the server's type.
     */
    private String type;
    /**
     * Copied from the response on success and passed to the listener unchanged.
     */
    private boolean uploaded;
    private String errorMsg;
    private File signatureFile;

    public interface Listener {
        void onUploaded(PacJobTrip pacJobTrip, boolean uploaded, String type);
    }

    public UploadPacJobTripSignatureAsyncTask(AppCompatActivity activity, PacJobTrip pacJobTrip, Bitmap signature, String remark, Listener listener) {
        this.activity = activity;
        this.pacJobTrip = pacJobTrip;
        this.signature = signature;
        this.remark = remark;
        this.listener = listener;

        switch (DataUtils.getPacJobTripStatusCode(pacJobTrip)) {
            case WAIT_START_TRIP:
                this.type = PacJobTripSignatureType.START.getType();
                break;
            case WORKING:
            case WAIT_END_TRIP:
            case WAIT_END_BACK_HUB:
                this.type = PacJobTripSignatureType.END.getType();
                break;
            // Other statuses leave type null, so the upload goes out without a type part.
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // One temp path per trip; for example, rtId 15 gives signature_trip_temp_15.png under
        // DIR_APP_TMP. pacJobTrip must be non-null, because this line runs before the try.
        String signatureFilePath = AppConstant.DIR_APP_TMP + File.separator + "signature_trip_temp_" + pacJobTrip.getRtId() + ".png";
        try {
            FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);

            //save signature to file
            ImageUtils.saveImageFile(activity, signatureFilePath, signature, Bitmap.CompressFormat.PNG, new ImageUtils.OnImageGeneratedListeners() {
                @Override
                public void onImageGenerated(String filePath) {
                    uploadSignature(filePath);
                }
            });
            // Null means the outcome is pending; the upload's callback calls onPostExecute.
            return null;

        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions from creating the directory or from calling saveImageFile land here;
            // problems after the request starts arrive through the callbacks instead.
            errorMsg = ex.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            DialogUtils.dismissProgressDialog();
            // With an empty errorMsg, a failure only closes the dialog: there is no alert and no
            // listener call.
            if (!result) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                // The temp file is removed only on this success branch.
                if (signatureFile != null) {
                    signatureFile.delete();
                }
                if (listener != null) {
                    listener.onUploaded(pacJobTrip, uploaded, type);
                }
            }
            super.onPostExecute(result);
        }
    }

    private void uploadSignature(String filePath) {
        signatureFile = new File(filePath);
        RequestBody fileBody = ApiRequester.createRequestBodyImage(signatureFile);
        MultipartBody.Part fileToSend = ApiRequester.createFormData("signature", signatureFile.getName(), fileBody);

        // The vehicle id sent is the logged-in user's object id, not the trip's objectId; remark
        // may be null.
        Call<ResultUploadPacJobTripSignature> call = ApiRequester.getService().uploadPacJobTripSignature(
                param(Integer.toString(pacJobTrip.getRtId())),
                param(type),
                param(Integer.toString(UserManager.getInstance().getObjectId())),
                param(pacJobTrip.getObjectIMEI()),
                param(BaseActivity.getLocationTracker().getLocation()),
                param(remark),
                fileToSend);

        // Retrofit calls back on its own thread where it does not run on Android's runtime, so the
        // result is handled on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<ResultUploadPacJobTripSignature>() {
            @Override
            public void onResponse(Call<ResultUploadPacJobTripSignature> call, final Response<ResultUploadPacJobTripSignature> response) {
                mainHandler.post(() -> onUploadResponse(response));
            }

            @Override
            public void onFailure(Call<ResultUploadPacJobTripSignature> call, Throwable t) {
                mainHandler.post(() -> {
                    // A throwable with an empty message falls back to its toString.
                    errorMsg = !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : t.toString();
                    onPostExecute(false);
                });
            }
        });
    }

    private void onUploadResponse(Response<ResultUploadPacJobTripSignature> response) {
        ResultUploadPacJobTripSignature body = response.body();
        if (!response.isSuccessful() || body == null) {
            // A non-2xx status or an empty body takes its text from the error body through
            // HttpManager. If there is no error body, the HTTP reason phrase is used; a 204 reply,
            // for example, has neither body.
            errorMsg = response.errorBody() != null ? HttpManager.getResponseError(response.errorBody()) : response.message();
            onPostExecute(false);
        } else if (!TextUtils.isEmpty(body.getError())) {
            errorMsg = body.getError();
            onPostExecute(false);
        } else {
            // The server's trip and type replace the local ones only when present, so a partial
            // answer keeps the values that were sent.
            if (body.getData() != null) pacJobTrip = body.getData();
            if (body.getType() != null) type = body.getType();
            uploaded = body.isUploaded();
            onPostExecute(true);
        }
    }

    /** A text part, or none (Retrofit skips a null part) for a null value. */
    private static RequestBody param(String value) {
        return value != null ? ApiRequester.createRequestBodyParam(value) : null;
    }
}
