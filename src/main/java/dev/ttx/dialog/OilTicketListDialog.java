package dev.ttx.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import dev.ttx.R;
import dev.ttx.adapter.OilTicketChoiceAdapter;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobOilTicket;

/**
 * Lists the oil tickets of a job; a tap reports the chosen ticket.
 */
public class OilTicketListDialog {

    public interface OnOilTicketSelected {
        void onSelected(PacJob selectedPacJob, PacJobOilTicket selectedPacJobOilTicket);
    }

    private AlertDialog alertDialog;

    public OilTicketListDialog(Activity activity, final PacJob pacJob, final OnOilTicketSelected onOilTicketSelected) {
        final OilTicketChoiceAdapter adapter = new OilTicketChoiceAdapter(activity, pacJob.getPacjobOilTicketList());
        alertDialog = new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(activity.getString(R.string.title_oil_ticket_list))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOilTicketSelected != null) {
                            onOilTicketSelected.onSelected(pacJob, adapter.getItem(which));
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
    }

    public void show() {
        alertDialog.show();
    }
}
