/*
 * Shows a modal summary of one scanned job and lets the user open its detail screen or phone its
 * contact. The constructor only stores the activity, job and barcode. The first call to show()
 * builds the AlertDialog, inflating the layout and binding views and listeners in initInstance.
 * Each show() then displays the dialog and fills the views from the stored job in displayData. The
 * detail button closes the dialog and starts the detail activity, and a present phone number asks
 * for confirmation before opening a tel: URI.
 */
package dev.ttx.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.ttx.PacJobDetailActivity;
import dev.ttx.R;
import dev.ttx.api.DataUtils;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobStatusCode;

import org.parceler.Parcels;

public class ScanFindProductResultDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private PacJob pacJob;
    private PacJobStatusCode pacJobStatusCode;
    String scannedBarcode = "";

    private Button btnClose, btnDetail;
    private TextView pacjobLocationShipping, pacjobNo, pacjobOrderNo, pacjobStatus, pacjobCustomerAddress, pacjobContract, pacjobTel, pacjobRemark;
    private TextView pacjobCustomer, pacjobShipmentNo, pacjobWorkType, pacjobVendorInv, pacjobVendorSite;

    public ScanFindProductResultDialog(AppCompatActivity activity, PacJob pacJob, String scannedBarcode) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.scannedBarcode = scannedBarcode;

        // The null guard avoids resolving a status for a missing job; displayData resolves it
        // again from the same job whenever the job is not empty.
        if (pacJob != null) {
            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }

    }


    private void initialDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent because the builder's setView attaches it to the
        // dialog.
        final View dialogView = inflater.inflate(R.layout.dialog_scan_find_product_result, null);

        initInstance(dialogView);

        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // A touch outside the dialog is ignored, so the close button or the back key is needed to
        // leave it.
        alertDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Every view field used by displayData is assigned here, so this must run before displayData;
     * show() ensures it by building the dialog first.
     */
    private void initInstance(final View dialogView) {

        // TextView
        pacjobNo = dialogView.findViewById(R.id.pacjobNo);
        pacjobOrderNo = dialogView.findViewById(R.id.pacjobOrderNo);
        pacjobWorkType = dialogView.findViewById(R.id.pacjobWorkType);
        pacjobLocationShipping = dialogView.findViewById(R.id.pacjobLocationShipping);
        pacjobStatus = dialogView.findViewById(R.id.pacjobStatus);
        pacjobShipmentNo = dialogView.findViewById(R.id.pacjobShipmentNo);
        pacjobVendorInv = dialogView.findViewById(R.id.pacjobVendorInv);
        pacjobVendorSite = dialogView.findViewById(R.id.pacjobVendorSite);
        pacjobRemark = dialogView.findViewById(R.id.pacjobRemark);

        pacjobCustomer = dialogView.findViewById(R.id.pacjobCustomer);
        pacjobCustomerAddress = dialogView.findViewById(R.id.pacjobCustomerAddress);
        pacjobContract = dialogView.findViewById(R.id.pacjobContract);
        pacjobTel = dialogView.findViewById(R.id.pacjobTel);


        // Button
        btnClose = dialogView.findViewById(R.id.btnClose);
        btnDetail = dialogView.findViewById(R.id.btnDetail);


        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancel();
            }
        });

        btnDetail.setOnClickListener(onClickDetail);
        
    }


    private void displayData() {


        // When the job is empty nothing is written, and the views keep whatever text the layout
        // gives them.
        if (BeanUtils.isNotEmpty(pacJob)) {

            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
            DataUtils.setPacJobStatusTextViewStyle(activity, pacjobStatus, pacJob);

            // Each optional field falls back to "-" when its value is empty.
            pacjobNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
            pacjobOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getOrderNo()) ? pacJob.getOrderNo() : "-");
            pacjobWorkType.setText(BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-");

            pacjobShipmentNo.setText(BeanUtils.isNotEmpty(pacJob.getShipmentNo()) ? pacJob.getShipmentNo() : "-");
            pacjobVendorInv.setText(BeanUtils.isNotEmpty(pacJob.getVendorInv()) ? pacJob.getVendorInv() : "-");
            pacjobVendorSite.setText(BeanUtils.isNotEmpty(pacJob.getVendorSite()) ? pacJob.getVendorSite() : "-");

            pacjobRemark.setText(BeanUtils.isNotEmpty(pacJob.getRemark()) ? pacJob.getRemark() : "-");


            // The text is reset to "-" first. The loop has no break, so the last zone with type 1
            // wins: zones [1 "A", 2 "B", 1 "C"] show "C".
            pacjobLocationShipping.setText("-");
            if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {

                for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {

                    // zone type 1 is the shipping location
                    if (BeanUtils.isNotEmpty(pacJobZone) && pacJobZone.getZoneType() == 1) {

                        pacjobLocationShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                    }
                }
            }


            // The name comes from the contact name if set, otherwise from the customer's first and
            // last names. The space is added only when both parts are present: first "Ann" with an
            // empty last name gives "Ann".
            String customerName = "-";

            if (BeanUtils.isNotEmpty(pacJob.getContactName())) {
                customerName = pacJob.getContactName();
            } else if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                PacJobCustomer pacjobCustomer = pacJob.getPacjobCustomer();
                StringBuilder stringBuilder = new StringBuilder();
                if (BeanUtils.isNotEmpty(pacjobCustomer.getCustomerFirstName())) {
                    stringBuilder.append(pacjobCustomer.getCustomerFirstName());
                }
                if (BeanUtils.isNotEmpty(pacjobCustomer.getCustomerLastName())) {
                    stringBuilder.append(stringBuilder.length() > 0 ? " " : "").append(pacjobCustomer.getCustomerLastName());
                }
                customerName = stringBuilder.toString();
            }

            // When both customer name parts are empty the builder yields "", which is replaced
            // with "-" here.
            if (BeanUtils.isNotEmpty(customerName)) {
                pacjobCustomer.setText(customerName);
            } else {
                pacjobCustomer.setText("-");
            }


            // This field also shows the contact name, so a set contact name appears both here and
            // as the customer.
            pacjobContract.setText(BeanUtils.isNotEmpty(pacJob.getContactName()) ? pacJob.getContactName() : "-");
            pacjobCustomerAddress.setText(BeanUtils.isNotEmpty(pacJob.getCustomerSendDocs()) ? pacJob.getCustomerSendDocs() : "-");

            // TextUtils.isEmpty treats null and "" alike. The underline marks the number as
            // tappable, and the else branch clears the listener so a number-less job has no tap
            // action.
            if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                SpannableString spannableString = new SpannableString(pacJob.getContactTel());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                pacjobTel.setText(spannableString);
                pacjobTel.setOnClickListener(onClickTel);
            } else {
                pacjobTel.setText("-");
                pacjobTel.setOnClickListener(null);
            }

        }

    }


    /**
     * The dialog is built once and reused, and displayData runs after show() on every call so the
     * views reflect the current job.
     */
    public void show() {
        if (alertDialog == null) {
            initialDialog();
        }
        alertDialog.show();
        displayData();
    }


    /**
     * This does nothing if show() was never called, because no dialog exists yet.
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }


    /**
     * Unlike dismiss(), cancel() goes through the dialog's cancel path; like it, it does nothing
     * before the first show().
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * The summary closes before the detail screen opens. The job is wrapped with Parceler under
     * "PACJOB", FROM_SCAN is set to true, and 98 is passed as the request code.
     */
    private OnOneClickListener onClickDetail = new OnOneClickListener() {

        @Override
        public void onOneClick(View v) {
            dismiss();

            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
            bundle.putBoolean("FROM_SCAN", true);
            AppUtils.startNewActivityWithResult(activity, PacJobDetailActivity.class, bundle, 98);
        }

    };


    private View.OnClickListener onClickTel = new OnOneClickListener() {

        @Override
        public void onOneClick(View v) {

            // The number is checked again at tap time, so a job or number that is now empty shows
            // no confirmation.
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {


                // The confirm_phone_call string is used as a format pattern, with the contact
                // number as its only argument.
                String msg = String.format(activity.getString(R.string.confirm_phone_call), pacJob.getContactTel());

                DialogUtils.showConfirmDialog(activity, msg, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in
                        // rather than placing the call directly.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                        activity.startActivity(intent);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // The cancel choice only closes the confirmation, and the summary dialog
                        // stays as it was.
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.confirm), activity.getString(R.string.cancel));

            }
        }
    };


}
