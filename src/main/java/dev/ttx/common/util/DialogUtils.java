/*
 * Tracks one static progress dialog and the latest alert or confirm dialog, so callers can close
 * or query them later without keeping a reference. showProgressDialog always dismisses the
 * previous progress dialog first. Alert and confirm dialogs are built non-cancelable, so the user
 * has to press a button, and their buttons use the nested listener, which drops double taps.
 */
package dev.ttx.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import dev.ttx.R;

/**
 * Shows one progress dialog at a time, plus alert and confirm dialogs.
 */
public class DialogUtils {

    private static ProgressDialog progressDialog;
    /**
     * Every showAlertDialog or showConfirmDialog overwrites this, so it points only at the newest
     * dialog; older dialogs stay on screen but are no longer referenced here.
     */
    private static AlertDialog alertDialog;

    /**
     * Dialog button listener that ignores a second click within 600 ms of the last accepted one.
     */
    public static abstract class OnOneClickListener implements DialogInterface.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;

        /**
         * Starting one interval in the past lets the first click through: at now = 100 the
         * difference is 100 - (-600) = 700, which is at least 600.
         */
        private long lastClickTime = -MIN_CLICK_INTERVAL;

        public abstract void onOneClick(DialogInterface dialog, int which);

        @Override
        public void onClick(DialogInterface dialog, int which) {
            long now = SystemClock.elapsedRealtime();
            // For example, after a click accepted at 1000 ms, a click at 1400 ms gives 400, below
            // 600, and is dropped; a click at 1600 ms gives 600 and is accepted.
            if (now - lastClickTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = now;
            onOneClick(dialog, which);
        }
    }

    /** Replaces any progress dialog already shown. */
    @SuppressWarnings("deprecation")
    public static void showProgressDialog(Context context, String title, String message, boolean cancelable) {
        // Clears the previous dialog so that only one progress dialog is referenced and shown.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /** Does nothing when no progress dialog is shown. */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw if the owning activity's window is already gone; the exception is
            // printed and the reference is still cleared below.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clearing the reference makes a repeated call do nothing.
            progressDialog = null;
        }
    }

    public static boolean isAlertOrConfirmDialogShowing() {
        // Reports only the newest alert or confirm dialog.
        return alertDialog != null && alertDialog.isShowing();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showAlertDialog(context, title, message, context.getString(R.string.ok), null);
    }

    public static void showAlertDialog(Context context, String title, String message, OnOneClickListener onOk) {
        showAlertDialog(context, title, message, context.getString(R.string.ok), onOk);
    }

    /** A null listener just closes the dialog. */
    public static void showAlertDialog(Context context, String title, String message, String buttonText, OnOneClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, onOk);
        // builder.show() creates and shows the dialog; keeping it lets
        // isAlertOrConfirmDialogShowing check it.
        alertDialog = builder.show();
    }

    public static void showConfirmDialog(Context context, String message, OnOneClickListener onConfirm, OnOneClickListener onCancel, String confirmText, String cancelText) {
        // Delegates with a null title, so the dialog shows only the message.
        showConfirmDialog(context, null, message, onConfirm, onCancel, confirmText, cancelText);
    }

    public static void showConfirmDialog(Context context, String title, String message, OnOneClickListener onConfirm, OnOneClickListener onCancel, String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, onConfirm)
                .setNegativeButton(cancelText, onCancel);
        // Both buttons close the dialog after their listener runs; a null listener just closes it.
        alertDialog = builder.show();
    }
}
