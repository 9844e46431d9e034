/*
 * The constructor builds the dialog's view once, fills it from the current ticket and wires two
 * sign buttons, each of which opens a SignatureDialog for one signer. Accepting a signature starts
 * UploadOilTicketSignatureAsyncTask on the thread pool with the job, the ticket shown at that
 * moment and the drawn bitmap. The task reports to onUploaded, which swaps in the returned ticket,
 * redraws the text and forwards the ticket to the listener set through
 * setSignatureUploadedListener. The signing flow does not dismiss the detail dialog.
 */
package dev.ttx.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOilTicket;
import dev.ttx.async.UploadOilTicketSignatureAsyncTask;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DateUtils;
import dev.ttx.plugin.signature.OnAcceptSignatureListeners;
import dev.ttx.plugin.signature.SignatureDialog;

import java.util.Date;

/**
 * Shows one oil ticket and lets the driver and the gas station staff sign it. After an upload it
 * shows the ticket the server returns and passes it to the listener.
 */
public class OilTicketDetailDialog {

    private Activity activity;
    private PacJob pacJob;
    private PacJobOilTicket pacJobOilTicket;
    /**
     * Optional, and it can be set after show, because onUploaded reads it only when an upload
     * finishes.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded signatureUploadedListener;

    private AlertDialog alertDialog;
    private TextView oilTicketName, oilTicketZoneName, oilTicketDetail,
            oilTicketDriverSignatureDate, oilTicketStaffSignatureDate;

    public OilTicketDetailDialog(Activity activity, PacJob pacJob, PacJobOilTicket pacJobOilTicket) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobOilTicket = pacJobOilTicket;

        // Inflated with a null parent because AlertDialog.setView attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_oil_ticket_detail, null);
        oilTicketName = view.findViewById(R.id.oilTicketName);
        oilTicketZoneName = view.findViewById(R.id.oilTicketZoneName);
        oilTicketDetail = view.findViewById(R.id.oilTicketDetail);
        oilTicketDriverSignatureDate = view.findViewById(R.id.oilTicketDriverSignatureDate);
        oilTicketStaffSignatureDate = view.findViewById(R.id.oilTicketStaffSignatureDate);
        // Each button gets its own OnClickSign, so each has its own double-tap timer.
        view.findViewById(R.id.btnOilTicketSignDriver).setOnClickListener(new OnClickSign(
                UploadOilTicketSignatureAsyncTask.OIL_TICKET_TYPE_DRIVER, R.string.title_oil_ticket_signature_driver));
        view.findViewById(R.id.btnOilTicketSignStaff).setOnClickListener(new OnClickSign(
                UploadOilTicketSignatureAsyncTask.OIL_TICKET_TYPE_GAS_STATION_STAFF, R.string.title_oil_ticket_signature_staff));

        // A positive button with a null listener only closes the dialog.
        alertDialog = new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(activity.getString(R.string.title_oil_ticket_detail))
                .setView(view)
                .setPositiveButton(activity.getString(R.string.btn_close), null)
                .create();
        // Fills the fields before show, so the dialog opens with the ticket's data.
        displayTicket();
    }

    public void setSignatureUploadedListener(UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded signatureUploadedListener) {
        this.signatureUploadedListener = signatureUploadedListener;
    }

    public void show() {
        alertDialog.show();
    }

    private void displayTicket() {
        // Null or empty text is shown as a dash.
        oilTicketName.setText(textOrDash(pacJobOilTicket.getTicketName()));
        oilTicketZoneName.setText(textOrDash(pacJobOilTicket.getTicketZoneName()));
        oilTicketDetail.setText(textOrDash(pacJobOilTicket.getTicketDetail()));
        oilTicketDriverSignatureDate.setText(dateOrDash(pacJobOilTicket.getTicketDriverSignatureDate()));
        oilTicketStaffSignatureDate.setText(dateOrDash(pacJobOilTicket.getTicketStaffSignatureDate()));
    }

    private static String textOrDash(String text) {
        return TextUtils.isEmpty(text) ? "-" : text;
    }

    private static String dateOrDash(Date date) {
        // Shows day/month/year and 24-hour time, with English digits whatever the app locale,
        // because DateUtils formats with Locale.ENGLISH.
        return date == null ? "-" : DateUtils.formatDate(date, "dd/MM/yyyy HH:mm");
    }

    /**
     * Field initialisers run before the constructor body, so this callback exists before any
     * button can be clicked.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded onUploaded = new UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded() {
        @Override
        public void uploadSuccess(PacJobOilTicket uploadedTicket) {
            // A null ticket from the upload leaves the shown ticket in place, but the outer
            // listener is still called, with null.
            if (uploadedTicket != null) {
                // The next signature upload uses this returned ticket.
                pacJobOilTicket = uploadedTicket;
                displayTicket();
            }
            if (signatureUploadedListener != null) {
                signatureUploadedListener.uploadSuccess(uploadedTicket);
            }
        }
    };

    /** Opens the signature pad for one signer type and uploads what is drawn. */
    private class OnClickSign extends OnOneClickListener {
        /**
         * One of the task's OIL_TICKET_TYPE constants, passed to the upload unchanged.
         */
        private int signatureType;
        private int titleRes;

        OnClickSign(int signatureType, int titleRes) {
            this.signatureType = signatureType;
            this.titleRes = titleRes;
        }

        @Override
        public void onOneClick(View v) {
            // A new SignatureDialog is created on each click, so no drawing carries over from an
            // earlier pad.
            SignatureDialog signatureDialog = new SignatureDialog(activity, new OnAcceptSignatureListeners() {
                @Override
                public void onAccept(Bitmap bitmap, String signatureName, Bundle bundle) {
                    // pacJobOilTicket is read when the signature is accepted, not when the button
                    // was clicked, so a ticket returned by an upload that finished in between is
                    // the one sent. THREAD_POOL_EXECUTOR lets this upload run alongside other
                    // AsyncTasks instead of waiting in the serial default queue.
                    new UploadOilTicketSignatureAsyncTask(activity, pacJob, pacJobOilTicket, signatureType, bitmap, onUploaded)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, new Bundle());
            signatureDialog.setCanceledOnTouchOutside(false);
            // No signer name is shown or required, so only the drawn bitmap is uploaded.
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            signatureDialog.setSignatureTitle(activity.getString(titleRes));
            signatureDialog.show();
        }
    }
}
