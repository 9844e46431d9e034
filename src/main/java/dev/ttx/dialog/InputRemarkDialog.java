/*
 * Wraps an AlertDialog for entering a free-text remark and hands the text to a callback. The
 * constructor inflates and wires the views. setInputRemarkTitle and setExistRemark may set the
 * title and prefill the field before show(). show() opens the dialog and focuses the field after
 * 500 ms, which posts a soft-keyboard request. Save always calls back with the current text and
 * then closes the dialog; Cancel only closes it.
 */
package dev.ttx.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import dev.ttx.R;
import dev.ttx.common.listeners.OnOneClickListener;

public class InputRemarkDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private TextView txtRemarkTitle;
    private EditText edtRemark;
    private Button btnSave;
    private Button btnCancel;

    /**
     * May be null; Save then only closes the dialog.
     */
    InputRemarkCallback inputRemarkCallback;

    public interface InputRemarkCallback {
        void onConfirmed(String remark);
    }

    public InputRemarkDialog(AppCompatActivity activity, InputRemarkCallback inputRemarkCallback) {
        this.activity = activity;
        this.inputRemarkCallback = inputRemarkCallback;
        initialDialog();
    }

    /**
     * Private section
     */
    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_input_remark, null);
        initInstance(dialogView);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // Outside taps are ignored, but the back key can still cancel because setCancelable is
        // left at its default.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View v) {
        txtRemarkTitle = v.findViewById(R.id.inputRemarkTitle);
        edtRemark = v.findViewById(R.id.edtRemark);
        if (edtRemark != null) {
            // Cleared at construction; setExistRemark is the way to show a previous value.
            edtRemark.setText(null);

            // hasFocus is not checked, so the keyboard is requested on gaining and on losing
            // focus. The post defers the request until focus has settled.
            edtRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    edtRemark.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(edtRemark, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        btnSave = v.findViewById(R.id.btnSave);
        btnCancel = v.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // No validation: an empty remark is passed as "", and null is passed only when the
                // field is missing.
                String inputRemark = null;
                if (edtRemark != null) {
                    inputRemark = edtRemark.getText().toString();
                }
                if (inputRemarkCallback != null) {
                    inputRemarkCallback.onConfirmed(inputRemark);
                }
                // The callback runs while the dialog is still showing; the dialog is closed
                // afterwards.
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Ignored when the layout has no title view.
     */
    public void setInputRemarkTitle(String textTitle) {
        if (txtRemarkTitle != null) {
            txtRemarkTitle.setText(textTitle);
        }
    }

    /**
     * Null or "" clears the field. Otherwise the cursor goes to the end, e.g. "ok" puts it at
     * index 2.
     */
    public void setExistRemark(String existRemark) {
        if (edtRemark != null) {
            edtRemark.setText(existRemark);
            if (!TextUtils.isEmpty(existRemark)) {
                edtRemark.setSelection(existRemark.length());
            }
        }
    }

    /**
     * Public section
     */
    public void show() {
        // The dialog is shown before the delayed focus request so the field can take focus.
        alertDialog.show();
        if (edtRemark != null) {
            edtRemark.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A focus failure is printed and sent to Crashlytics instead of crashing
                        // the posted task.
                        edtRemark.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }, 500);

        }
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Runs the dialog's cancel path, which also dismisses it.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
