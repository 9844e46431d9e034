/*
 * Wraps a dialog that collects a receiver name and hands it, along with the dialog itself, to a
 * callback. The constructor inflates and wires the views. setInputReceiverNameTitle and
 * setExistReceiverName can then set the title and prefill the field before show(). show() opens
 * the dialog and focuses the field after 500 ms, and the field's focus listener posts a
 * soft-keyboard request. Save rejects empty text only when isRequired is set. Otherwise it passes
 * the text on without closing the dialog, so the callback owner must call dismiss() or cancel().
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

public class InputReceiverNameDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private TextView txtInputReceiverNameTitle;
    private EditText edtReceiverName;
    private Button btnSave;

    /**
     * When true, Save refuses empty text. When false, an empty string, or null if the field is
     * missing, reaches the callback.
     */
    private boolean isRequired = false;

    /**
     * May be null; Save then does nothing visible for accepted input.
     */
    InputReceiverNameCallback inputReceiverNameCallback;

    public interface InputReceiverNameCallback {
        /**
         * The dialog is passed so the receiver can close it once it accepts the name.
         */
        void onConfirmed(InputReceiverNameDialog dialog, String receiverName);
    }

    public InputReceiverNameDialog(AppCompatActivity activity, boolean isRequired, InputReceiverNameCallback inputReceiverNameCallback) {
        this.activity = activity;
        this.isRequired = isRequired;
        this.inputReceiverNameCallback = inputReceiverNameCallback;
        initialDialog();
    }

    /**
     * Private section
     */
    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Non-cancelable on both the builder and the dialog, plus no outside-touch dismissal. Back
        // and outside taps therefore do nothing; only dismiss() or cancel() close it.
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_input_receiver_name, null);
        initInstance(dialogView);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    private void initInstance(View v) {
        txtInputReceiverNameTitle = v.findViewById(R.id.inputReceiverNameTitle);
        edtReceiverName = v.findViewById(R.id.edtReceiverName);
        if (edtReceiverName != null) {
            // Clears the field at construction; setExistReceiverName can refill it afterwards.
            edtReceiverName.setText(null);

            // hasFocus is ignored, so a keyboard request is posted on every focus change. The post
            // lets the focus change settle first.
            edtReceiverName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    edtReceiverName.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(edtReceiverName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        btnSave = v.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String inputReceiverName = null;
                if (edtReceiverName != null) {
                    inputReceiverName = edtReceiverName.getText().toString();
                }

                // Example: with isRequired true and empty text, the field shows an error and the
                // callback is skipped. With isRequired false and empty text, the callback receives
                // "".
                if (isRequired && TextUtils.isEmpty(inputReceiverName)) {
                    if (edtReceiverName != null) {
                        edtReceiverName.setError(activity.getString(R.string.alert_please_input_receiver_name));
                    }
                } else {
                    if (inputReceiverNameCallback != null) {
                        // The dialog stays open after this call; closing it is left to the
                        // callback.
                        inputReceiverNameCallback.onConfirmed(InputReceiverNameDialog.this, inputReceiverName);
                    }

                }
            }
        });
    }

    /**
     * No effect if the layout lacks the title view.
     */
    public void setInputReceiverNameTitle(String textTitle) {
        if (txtInputReceiverNameTitle != null) {
            txtInputReceiverNameTitle.setText(textTitle);
        }
    }

    /**
     * Null or "" clears the field. For non-empty text the cursor goes to the end, e.g. "abc" puts
     * it at index 3.
     */
    public void setExistReceiverName(String existReceiverName) {
        if (edtReceiverName != null) {
            edtReceiverName.setText(existReceiverName);
            if (!TextUtils.isEmpty(existReceiverName)) {
                edtReceiverName.setSelection(existReceiverName.length());
            }
        }
    }

    /**
     * Public section
     */
    public void show() {
        // Showing first lets the field accept focus; the 500 ms delay gives the window time to
        // appear.
        alertDialog.show();
        if (edtReceiverName != null) {
            edtReceiverName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Focus failures are printed and reported to Crashlytics rather than
                    // propagated.
                    try {
                        edtReceiverName.requestFocus();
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
     * Works even though the dialog is non-cancelable, since that setting only affects the back key
     * and outside taps.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
