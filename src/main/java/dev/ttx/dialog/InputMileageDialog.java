/*
 * Wraps an AlertDialog that asks for a mileage and passes it, parsed as an int, to a callback. The
 * constructor inflates the layout and wires every listener before the dialog is created. show()
 * opens the dialog and focuses the field 500 ms later, and that focus change posts a soft-keyboard
 * request. Confirm either calls back and closes the dialog, or shows an error alert when the field
 * is empty. Cancel only closes it.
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

import com.crashlytics.android.Crashlytics;

import dev.ttx.R;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DialogUtils;

public class InputMileageDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private EditText edtMileage;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * May be null; in that case Confirm with text just closes the dialog.
     */
    private InputMileageCallback inputMileageCallback;

    public interface InputMileageCallback {
        void onConfirm(int input);
    }

    /**
     * Builds the whole dialog at construction time, so the activity must already be able to
     * inflate views here; nothing is visible until show().
     */
    public InputMileageDialog(AppCompatActivity activity, InputMileageCallback inputMileageCallback) {
        this.activity = activity;
        this.inputMileageCallback = inputMileageCallback;
        initialDialog();
    }


    /**
     * Private section
     */
    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because setView below makes the dialog the container.
        View dialogView = inflater.inflate(R.layout.dialog_input_mileage, null);
        initInstance(dialogView);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // Only outside taps are blocked; the back key can still cancel the dialog because
        // setCancelable is not called.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View v) {
        edtMileage = v.findViewById(R.id.edtMileage);
        if (edtMileage != null) {
            // The field starts empty each time an instance is built.
            edtMileage.setText(null);

            // hasFocus is not checked, so the keyboard request is posted on both gaining and
            // losing focus.
            edtMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posting defers the keyboard request until the focus change has been applied
                    // on the UI thread.
                    edtMileage.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(edtMileage, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        btnConfirm = v.findViewById(R.id.btnConfirm);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                validateAndCallback();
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
     * Example: text "120" calls onConfirm(120) and then closes the dialog; empty text shows an
     * error alert and leaves this dialog open for another try.
     */
    private void validateAndCallback() {
        String inputText = null;
        if (edtMileage != null) {
            inputText = edtMileage.getText().toString();
        }
        // TextUtils.isEmpty treats both null (no field found) and "" as empty.
        if (!TextUtils.isEmpty(inputText)) {
            //inputted, callback
            if (inputMileageCallback != null) {
                inputMileageCallback.onConfirm(Integer.parseInt(inputText));
            }
            dismiss();
        } else {
            //no text
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.alert_please_input_mileage));
        }
    }

    /**
     * Public section
     */
    public void show() {
        // The dialog must be showing before the field can take focus, hence show first and focus
        // after a 500 ms delay.
        alertDialog.show();
        if (edtMileage != null) {
            edtMileage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A failure while focusing is printed and reported to Crashlytics instead of
                    // being thrown from the posted task.
                    try {
                        edtMileage.requestFocus();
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
     * Goes through the dialog's cancel path, which also dismisses it.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
